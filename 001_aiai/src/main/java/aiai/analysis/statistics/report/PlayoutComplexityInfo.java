/*
 * Times 1000 random playouts of this domain against 1000 of a Connect 4 reference loaded from a
 * fixed rule file, each preceded by an untimed warmup of the same size. The results are stored in
 * config as two-decimal strings: mean time per playout, playouts per second and the ratio of our
 * time to the reference. Progress runs from 0 to 3999 across the four stages, and paragraph and
 * results read the stored values.
 */
package aiai.analysis.statistics.report;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FactoryException;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * <p>Measures the speed of random playouts of this game and compares it to the speed of Connect 4 playouts</p>
 *
 */
public final class PlayoutComplexityInfo extends BaseGameStat
{
    /**
     * Nanoseconds per second, used to turn a mean playout time in ns into playouts per second.
     */
    private static final long NS_PER_S = 1000 * 1000 * 1000;


    //  Parameters that we will provide
    private static final String KEY_OUR_US                   = "ourTimeUS";            // in microseconds

    private static final String KEY_REF_US                   = "referenceTimeUS";

    private static final String KEY_OUR_PPS                  = "ourPPS";               // PPS = playouts per second
    private static final String KEY_REF_PPS                  = "referencePPS";

    private static final String KEY_RATIO                    = "ratio";

    public PlayoutComplexityInfo(final DomainWrapper dw, final GameReport parent) throws IOException, JSONParserException
    {
        super(dw, parent);
    }

    @Override
    protected void doCalculations(final WorkerListener listener)
    {
        try
        {
            DomainWrapper c4dw = DomainWrapper.defaultForTesting("mgl/MakeALine/Connect 4.mgl");
            
            // 4000 is four stages of 1000 playouts; the offsets 0, 1000, 2000 and 3000 passed
            // below keep progress rising across stages.
            listener.startWork(4000);
            
            // The warmup's time is discarded, so one-off startup costs fall outside the measured
            // run.
            doPlayouts(listener, 0, c4dw, "Playout Complexity - Reference warmup");
            
            // Total ns times 0.001 is the mean ns per playout over 1000 playouts: a total of
            // 2,000,000,000 ns gives 2,000,000 ns each.
            double trueC4 = 0.001 * doPlayouts(listener, 1000, c4dw, "Playout Complexity - Reference playouts");

            doPlayouts(listener, 2000, dw, "Playout Complexity - warmup");

            double trueDom = 0.001 * doPlayouts(listener, 3000, dw, "Playout Complexity - playouts");
            
            // Another factor of 0.001 converts ns to µs: 2,000,000 ns is stored as 2000.00.
            config.put(KEY_OUR_US, Definitions.twodp.format(trueDom * 0.001));
            
            config.put(KEY_REF_US,  Definitions.twodp.format(trueC4 * 0.001));
            
            // Playouts per second is 1e9 divided by the mean ns: 2,000,000 ns gives 500.
            config.put(KEY_OUR_PPS,       Definitions.twodp.format(NS_PER_S / trueDom));
            config.put(KEY_REF_PPS,       Definitions.twodp.format(NS_PER_S / trueC4));

            // Above 1 means our playouts are slower than the reference: 2,000,000 ns against
            // 500,000 ns gives 4.00.
            config.put(KEY_RATIO,        Definitions.twodp.format(trueDom / trueC4));
        }
        catch (FactoryException | IOException e)
        {
            // On failure none of the keys is written, so values from any earlier run remain in
            // config.
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the total elapsed ns for 1000 playouts, which includes the progress-report calls
     * made inside the timed loop.
     */
    private static long doPlayouts(final WorkerListener listener, final int offset, final DomainWrapper wrapper, final String stage)
    {
        listener.reportProgress(stage);
        
        final long start = System.nanoTime();
        
        for (int i = 0; i < 1000; ++i)
        {
            listener.reportProgress(offset + i);
            // Each playout copies the wrapper's initial state, so playouts are independent. It
            // then plays uniformly random action indexes until the state is terminal.
            final Domain dom = wrapper.initialState().deepCopy();
            
            //TODO: Consider maximum move length ...
            while (!dom.isTerminal())
                dom.applyNthAction(ThreadLocalRandom.current().nextInt(dom.numActions()));
        }
        
        final long time = System.nanoTime() - start;
        
        return time;
    }
    
    @Override
    public Map<String, Object> params()
    {
        return new HashMap<>();
    }
    
    @Override
    public void setParams(final Map<String, Object> params)
    {
        // Nothing to set
    }
    
    @Override
    public void htmlTableOfContents(final StringBuilder sb)
    {
        sb.append("<li><a href=\"#" + this.getClass().getSimpleName() + "\">"+ "Playout Complexity Estimate" + "</a></li>");
    }

    @Override
    public void paragraph(final StringBuilder report)
    {
        report.append("<div class=\"section\">");
        
        report.append("<h2 id=\"" + this.getClass().getSimpleName() + "\">" + "Playout Complexity Estimate" + "</h2>");

        report.append("<table class = \"compact_report\">");
        
        report.append("<tr>");
        report.append("<th>Playouts per second</th>");
        // &#181; is the HTML entity for the micro sign.
        report.append("<td>").append(config.get(KEY_OUR_PPS)).append(" (").append(config.get(KEY_OUR_US)).append("&#181;s/playout)</td>");
        report.append("</tr>");
        
        report.append("<tr>");
        report.append("<th>Reference Size</th>");
        report.append("<td>").append(config.get(KEY_REF_PPS)).append(" (").append(config.get(KEY_REF_US)).append("&#181;s/playout)</td>");
        report.append("</tr>");

        report.append("<tr>");
        report.append("<th>Ratio (low is good)</th>");
        report.append("<td>").append(config.get(KEY_RATIO)).append("</td>");
        report.append("</tr>");
        
        report.append("</table>");
        
        report.append("<p class=\"footnote\">");
        report.append("Tavener complexity: the heat generated by playing every possible instance of a game with a perfectly efficient programme. ");
        report.append("Since this is not possible to calculate, Ai Ai calculates the number of random playouts per second and compares it to the fastest non-trivial Ai Ai game (Connect 4). ");
        report.append("This ratio gives a practical indication of how complex the game is.  ");
        report.append("Combine this with the computational state space, and you can get an idea of how strong the default (MCTS-based) AI will be.");
        report.append("</p>");
        
        report.append("</div>");
    }

    @Override
    protected boolean updateRequired()
    {
        return true;
    }

    @Override
    protected List<String> results()
    {
        final List<String> results = new ArrayList<>();
        
        // The ratio is the value this statistic contributes to tabular output, matching the single
        // header below.
        results.add(config.get(KEY_RATIO).toString());
        
        return results;    
    }

    @Override
    protected List<String> headers()
    {
        final List<String> headers = new ArrayList<>();
        
        headers.add("Playout Complexity Ratio");
        
        return headers;
    }

    @Override
    public boolean isGameConsumer()
    {
        return false;
    }
}

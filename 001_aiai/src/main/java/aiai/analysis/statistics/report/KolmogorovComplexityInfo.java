/*
 * Estimates a game's implementation complexity by measuring the full size of the domain's class
 * with ReflectionHelper and comparing it to the size of the FillTheBoard class used as a
 * reference. doCalculations stores both sizes and their ratio as strings in config. paragraph
 * renders all three in a small table, while results exposes only the size and the ratio, in the
 * same order as headers. The table-of-contents anchor matches the section heading id.
 */
package aiai.analysis.statistics.report;

import aiai.core.Definitions;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.ReflectionHelper;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONParserException;

import game.misc.FillTheBoard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class estimates the Kolmogorov Complexity by simple byte-counting of
 * the objects that the current domain refers to.
 *
 */
public final class KolmogorovComplexityInfo extends BaseGameStat
{
    /**
     * Values are stored as strings, so paragraph and results can append or toString them without
     * conversion.
     */
    private static final String KEY_OUR_BYTES = "ourComplexity";
    private static final String KEY_REF_BYTES = "referenceComplexity";
    private static final String KEY_RATIO = "ratio";

    public KolmogorovComplexityInfo(final DomainWrapper dw, final GameReport parent) throws IOException, JSONParserException
    {
        super(dw, parent);
    }

    @SuppressWarnings("boxing")
    @Override
    protected void doCalculations(final WorkerListener listener)
    {
        // FillTheBoard serves as the baseline, so a ratio of 1 means the domain class measures the
        // same as that reference game.
        final long ftbSize  = ReflectionHelper.getFullSize(FillTheBoard.class);
        final long ourSize  = ReflectionHelper.getFullSize(dw.domain().getClass());

        config.put(KEY_OUR_BYTES,  Long.toString(ourSize));
        config.put(KEY_REF_BYTES, Long.toString(ftbSize));
        // The cast forces floating-point division, so sizes 3000 and 1200 give 2.5 rather than the
        // integer 2. A zero reference size would give Infinity or NaN instead of an exception.
        config.put(KEY_RATIO, Definitions.twodp.format(ourSize/(double)ftbSize));
    }

    @Override
    public Map<String, Object> params()
    {
        return new HashMap<String, Object>();
    }

    @Override
    public void setParams(final Map<String, Object> params)
    {
        // Nothing to do
    }

    @Override
    public boolean isGameConsumer()
    {
        return false;
    }

    @Override
    protected boolean updateRequired()
    {
        return true;
    }

    @Override
    public void htmlTableOfContents(final StringBuilder sb)
    {
        // The href matches the h2 id written by paragraph, "#KolmogorovComplexityInfo".
        sb.append("<li><a href=\"#" + getClass().getSimpleName() + "\">Kolomogorov Complexity Estimate</a></li>");
    }

    @Override
    public void paragraph(final StringBuilder report)
    {
        report.append("<div class=\"section\">");
        report.append("<h2 id=\"" + getClass().getSimpleName() + "\">Kolomogorov Complexity Estimate</h2>");
        report.append("<table class = \"compact_report\">");
        report.append("<tr>");
        report.append("<th>Size (bytes)</th>");
        report.append("<td>").append(config.get(KEY_OUR_BYTES)).append("</td>");
        report.append("</tr>");

        report.append("<tr>");
        report.append("<th>Reference Size</th>");
        report.append("<td>").append(config.get(KEY_REF_BYTES)).append("</td>");
        report.append("</tr>");

        report.append("<tr>");
        report.append("<th>Ratio</th>");
        report.append("<td>").append(config.get(KEY_RATIO)).append("</td>");
        report.append("</tr>");
        report.append("</table>");

        report.append("<p class=\"footnote\">");
        report.append("Ai Ai calculates the size of the implementation, and compares it to the Ai Ai implementation ");
        report.append("of the simplest possible game (which just fills the board). ");
        report.append("Note that this estimate may include some graphics and heuristics code as well as the game logic. ");
        report.append("See <a href=\"https://en.wikipedia.org/wiki/Kolmogorov_complexity\">" +
                "the wikipedia entry</a> for more details. ");
        report.append("</p>");
        report.append("</div>");
    }



    @Override
    protected List<String> results()
    {
        final List<String> results = new ArrayList<>();
        // Two entries, size then ratio, line up with the two headers; the reference size is left
        // out because it is measured from the same class for every game.
        results.add(config.get(KEY_OUR_BYTES).toString());
        results.add(config.get(KEY_RATIO).toString());
        return results;
    }

    @Override
    protected List<String> headers()
    {
       final List<String> headers = new ArrayList<>();
       headers.add("Implementation Size (bytes)");
       headers.add("Kolmogorov Complexity");
       return headers;
    }
}

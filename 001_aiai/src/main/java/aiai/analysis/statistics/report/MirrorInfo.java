/*
 * Checks whether simple copying strategies can avoid losing against a standard search agent.
 * doCalculations plays one game for each strategy in MIRRORS from each seat: the strategy moves
 * whenever the current owner equals its seat, and the search agent moves otherwise. Every win or
 * draw by a strategy becomes a warning line, and a strategy with neither gets a success line
 * instead. paragraph prints those lines, and results turns them into one OK or Warning column per
 * strategy, matching headers. The games are played only while config holds no warnings.
 */
package aiai.analysis.statistics.report;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.WorkerListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import search.AlphaBeta;
import search.GUCT;
import search.Search;
import search.test.Copy;
import search.test.Mirror;
import search.test.ReflectX;
import search.test.ReflectY;

/**
 * Report on whether or not these simple strategies win against a
 * standard search agent.
 *
 */
public class MirrorInfo extends BaseGameStat
{
    /**
     * results detects success by exact string match on mirror.toString() plus this suffix, so both
     * must stay in step with the message added in doCalculations.
     */
    private static final String SUCCESS_MESSAGE = " lost each game as expected.";
    private static final String WARNINGS = "WARNINGS";
    /**
     * Because the array is static, the same four strategy instances serve every MirrorInfo; array
     * order fixes the column order of headers and results.
     */
    private static final Mirror[] MIRRORS = new Mirror[]
                            {
                                    new Mirror(),
                                    new ReflectX(),
                                    new ReflectY(),
                                    new Copy()
                            };

    /**
     * Constructor
     * @param dw
     * @param parent
     * @throws Exception
     */
    public MirrorInfo(final DomainWrapper dw, final GameReport parent) throws Exception
    {
        super(dw, parent);
    }

    @Override
    public Map<String, Object> params()
    {
        return new HashMap<String, Object>();
    }

    @Override
    public void setParams(final Map<String, Object> params)
    {
        // Nothing to do.
    }

    @Override
    public boolean isGameConsumer()
    {
        return false;
    }

    @Override
    public void htmlTableOfContents(final StringBuilder sb)
    {
        sb.append("<li><a href=\"#" + getClass().getSimpleName() + "\">Mirroring Strategies</a></li>\n");
    }

    @Override
    public void paragraph(final StringBuilder report)
    {
        report.append("<div class=\"section\">\n");
        report.append("<h2 id=\"" + getClass().getSimpleName() + "\">Mirroring Strategies</h2>\n");
        @SuppressWarnings("unchecked")
        final List<String> warnings = (List<String>) config.get(WARNINGS);
        report.append("<p>");
        for (final String s : warnings)
            report.append(s).append("<br/>\n");
        report.append("</p>");
        report.append("<p class=\"footnote\">Mirroring strategies attempt to copy the previous move.  " +
                "On first move, they will attempt to play in the centre. If neither of these are possible, " +
                "they will pick a random move. Each entry represents a different form of copying; direct copy, reflection " +
                "in either the X or Y axis, half-turn rotation.</p>");
        report.append("</div>");
    }

    @Override
    protected List<String> results()
    {
        final List<String> results = new ArrayList<>();
        @SuppressWarnings("unchecked")
        final List<String> warnings = (List<String>) config.get(WARNINGS);
        for (final Mirror mirror : MIRRORS)
        {
            // A strategy counts as OK only when its success line is present, which happens only if
            // it neither won nor drew from any seat.
            final String state = warnings.contains(mirror.toString() + SUCCESS_MESSAGE) ? "OK" : "Warning";
            results.add(state);
        }
        return results;
    }

    @Override
    protected List<String> headers()
    {
       final List<String> headers = new ArrayList<>();
       for(final Mirror mirror : MIRRORS)
       {
           headers.add(mirror.toString());
       }
       return headers;
    }

    @Override
    protected void doCalculations(final WorkerListener listener)
    {
        // The opponent follows the domain: alpha-beta for heuristic domains and GUCT otherwise,
        // limited to one second per move.
        final Search main = dw.domain().isHeuristic() ? new AlphaBeta() : new GUCT();

        final Map<String, Object> params = main.defaults();
        params.put("quietMode", Boolean.TRUE);
        params.put("maxSearchSecs", Double.valueOf(1));
        main.init(params);

        final List<String> warnings = new ArrayList<>();

        // One unit of progress per game, so a two-player game gives four strategies times two,
        // which is 8.
        listener.startWork(MIRRORS.length*dw.domain().numAgents());
        int progress = 0;
        for(final Mirror mirror : MIRRORS)
        {
            listener.reportProgress(mirror.getClass().getSimpleName() + " vs " + main.getClass().getSimpleName());
            int draws = 0;
            int wins = 0;
            for(int who = 1; who <= dw.initialState().numAgents(); who++)
            {
                try
                {
                    // Each game starts from a new wrapper built from dw, so moves are applied to
                    // that wrapper rather than to dw.
                    final DomainWrapper copy = new DomainWrapper(dw);
                    while(!copy.domain().isTerminal())
                    {
                        final String move = copy.domain().getOwner() == who ? mirror.search(copy) : main.search(null, copy.domain(), null);
                        copy.applyAction(move);
                    }

                    // Scores are taken from the strategy's seat. -1 is the expected loss and adds
                    // nothing, while 0 or 1 records a warning with the full move list.
                    switch(copy.domain().mcScore(who))
                    {
                        case -1:
                            // lost
                            break;
                        case 0:
                            warnings.add(mirror.toString() + " drew against " + main.toString() + " playing " + position(who) + ", moves: " + Arrays.toString(copy.movesSoFar()));
                            draws++;
                            break;
                        case 1:
                            warnings.add(mirror.toString() + " won against " + main.toString() +  " playing " + position(who) + ", moves: " + Arrays.toString(copy.movesSoFar()));
                            wins++;
                            break;
                    }
                }
                catch (final Exception e)
                {
                    // A game that throws is printed and counted as neither win nor draw, so it
                    // cannot block the success message.
                    e.printStackTrace();
                }
                listener.reportProgress(progress++);
                }

            // Add a success message if appropriate
            if (wins == 0 && draws == 0)
                warnings.add(mirror.toString() + SUCCESS_MESSAGE);
        }

        config.put(WARNINGS, warnings);
    }

    /**
     * Builds the ordinal for a seat number using who%20: 21 gives 1 and so "21st", while 11 and 13
     * fall through to "11th" and "13th".
     */
    private static final String position(final int who)
    {
        switch(who%20)
        {
            case 1: return "1st";
            case 2: return "2nd";
            case 3: return "3rd";
        }

        return who + "th";
    }

    @Override
    protected boolean updateRequired()
    {
        // Once warnings are stored, no recalculation is requested, so the games are played only
        // once per stored config.
        return !config.containsKey(WARNINGS);
    }
}

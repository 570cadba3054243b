package aiai.analysis.statistics.report;

import aiai.analysis.Play;
import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.statistics.BayesianStats;
import aiai.core.statistics.ConfidenceIntervals;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import search.AlphaBeta;
import search.GUCT;
import search.Search;
import search.test.Random;

/**
 * Calculates 'levels of play' using the built in Random, UCB and Alpha Beta
 * search methods.
 *
 */
public class LevelsOfPlay extends BaseGameStat
{
    private static final String COUNT = "count";
    private static final String DRAWS = "draws";
    private static final String WINS = "strongWins";
    private static final String DESCRIPTION = "description";
    private static final String LEVELS = "levels";
    private static final int ONE_HOUR = 3600;
    private static final String LEVEL_OF_PLAY_TEST_DURATION = "LevelOfPlayTestDuration";
    private static final int MAX_GAMES_PER_LEVEL = 50;
    private static final String LAST_DURATION = "lastDuration";

    /**
     * Constructor.
     * @param dw
     * @param parent
     * @throws IOException
     * @throws JSONParserException
     */
    public LevelsOfPlay(final DomainWrapper dw, final GameReport parent) throws IOException, JSONParserException
    {
        super(dw, parent);
    }

    @SuppressWarnings("boxing")
    @Override
    protected void doCalculations(final WorkerListener listener)
    {
        // Only two-player games are measured.
        if (this.dw.domain().numAgents() != 2)
        {
            config.put(LEVELS, new ArrayList<Map<String, Object>>());
            return;
        }

        // The value is in seconds. It comes from params or setParams, with a default of ONE_HOUR.
        final double  searchTime = ((Number) config.get(LEVEL_OF_PLAY_TEST_DURATION)).doubleValue();

        final long startTime     = System.currentTimeMillis();
        // Seconds are converted to milliseconds: the default 3600 puts the end 3,600,000 ms after
        // the start.
        final long endTime       = (long) (startTime + 1000*searchTime);
        double weakSearchTime    = 0.01;      // initial search time, in seconds
        // Each new level multiplies the strong agent's time by e: 0.01, 0.027, 0.074, 0.20, 0.55,
        // 1.48 seconds and so on.
        final double factor      = Math.E;    // growth factor of the search time per level

        final List<Map<String, Object>> levels = new ArrayList<>();
        // The Random baseline has a count of 0, which paragraph shows as blank cells.
        addLevel(levels, "Random", 0, 0, 0);

        listener.startWork((int)(endTime-startTime)/1000);
        listener.reportProgress("Levels of Play");

        Search weak  = new Random();
        Search strong = initSearch(weakSearchTime);

        // We keep going until the time runs out
        while(System.currentTimeMillis() < endTime)
        {
            int strongWins = 0;
            int draws      = 0;
            int count      = 0;

            // Ensure we play enough games to decide if we've won or lost
            while(true)
            {
                final Domain current = this.dw.initialState().deepCopy();

                // Swap order of play so we get balanced results....
                if (ThreadLocalRandom.current().nextInt(2) == 0)
                {
                    Play.play(0, current, weak, strong);
                    // The score is read from the weak agent's seat (1 here, 2 in the other
                    // branch), so -1 means the strong agent won.
                    switch(current.mcScore(1))
                    {
                        case +1:
                            // the weaker agent won.....
                            break;
                        case -1:
                            strongWins++;
                            break;
                        case 0:
                            draws++;
                            break;
                    }
                }
                else
                {
                    Play.play(0, current, strong, weak);
                    switch(current.mcScore(2))
                    {
                        case +1:
                            // the weaker agent won.....
                            break;
                        case -1:
                            strongWins++;
                            break;
                        case 0:
                            draws++;
                            break;
                    }
                }
                count++;

                // If we've got the required statistical significance, we can stop playing at once...
                if (checkBounds(strongWins, draws, MAX_GAMES_PER_LEVEL))
                {
                    // And we can also stop progressing
                    addLevel(levels, strong.toString(), strongWins, draws, count);
                    // The accepted agent becomes the opponent for the next level.
                    weak = strong;
                    break;
                }

                // Otherwise we'll try to decide whether to carry on or not.
                // If we already can tell we're not good enough, we stop right away
                // to save time.
                if (count <= MAX_GAMES_PER_LEVEL &&
                    checkBounds(strongWins+(MAX_GAMES_PER_LEVEL-count), draws, MAX_GAMES_PER_LEVEL))
                {
                    // too early to stop here, don't know if we've won or not
                    System.out.println("LOP " + levels.size() + ": " + weakSearchTime + ", " + strongWins + ", " + draws + ", " + count);
                    listener.reportProgress((int)(System.currentTimeMillis()-startTime)/1000);
                }
                else
                {
                    break;
                }
            }

            weakSearchTime *= factor;
            strong  = initSearch(weakSearchTime);

            // Report what the main thread is doing
            listener.reportProgress((int)(System.currentTimeMillis()-startTime)/1000);
        }

        // And finally update the config details..
        config.put(LEVELS, levels);
        config.put(LAST_DURATION, config.get(LEVEL_OF_PLAY_TEST_DURATION));
    }

    /**
     * @param levels we append to this
     * @param description e.g. "Random", or playing time
     * @param strongWins
     * @param draws
     * @param count
     */
    private static void addLevel
    (
            final List<Map<String, Object>> levels,
            final String description,
            final int strongWins,
            final int draws,
            final int count
    )
    {
        final Map<String, Object> stats = new HashMap<>();

        stats.put(DESCRIPTION, description);
        stats.put(WINS, Long.valueOf(strongWins));
        stats.put(DRAWS, Long.valueOf(draws));
        stats.put(COUNT, Long.valueOf(count));

        levels.add(stats);
    }

    /**
     * @return true if we are above or below the boundary for a significantly different result
     *              within this number of games.
     */
    private static boolean checkBounds(final int wins, final int draws, final int count)
    {
        // draws count as half a win
        final BayesianStats bs = new BayesianStats((wins+0.5*draws)/count, count);
        return bs.lowerBound(ConfidenceIntervals.Z90) >= 0.6;  // NB this percentage is another 'magic number'.
    }

    /**
     * @param weakSearchTime length of time to run this search, in seconds
     * @return the appropriate search method for the current domain and this search time
     */
    private Search initSearch(final double weakSearchTime)
    {
        final Search search = dw.domain().isHeuristic() ? new AlphaBeta() : new GUCT();
        final Map<String, Object> params = search.defaults();
        params.put("maxSearchSecs", Double.valueOf(weakSearchTime));
        params.put("quietMode", Boolean.TRUE);
        search.init(params);
        return search;
    }

    @Override
    public void paragraph(final StringBuilder report)
    {
        @SuppressWarnings("unchecked")
        final List<Map<String, Object>> levels = (List<Map<String, Object>>) config.get(LEVELS);
        // Nothing found beyond the random level
        if (levels.size() < 2)
            return;

        report.append("<div class=\"section\">");
        report.append("<h2 id=\"" + getClass().getSimpleName() + "\">Levels of Play</h2>");
        report.append("<table class=\"compact_report\">");
        report.append("<tr><th>AI</th><th>Wins vs prev level</th><th>Draws</th><th>Losses</th><th>#Games</th><th>Win%</th>");
        for (final Map<String, Object> stats : levels)
        {
            final String description = stats.get(DESCRIPTION).toString();
            final int wins   = ((Number) stats.get(WINS)).intValue();
            final int draws  = ((Number) stats.get(DRAWS)).intValue();
            final int count  = ((Number) stats.get(COUNT)).intValue();
            // Whatever is neither a win nor a draw counts as a loss.
            final int losses = count-draws-wins;
            // For the Random row this is 0/0, giving NaN, but the count check below keeps it from
            // being printed.
            final double winPct = 100.0*(wins + 0.5*draws)/count;

            report.append("<tr>");
            report.append("<td>").append(description).append("</td>");

            // Missing data gets special treatment
            if (count == 0)
            {
                report.append("<td>&nbsp;</td>");
                report.append("<td>&nbsp;</td>");
                report.append("<td>&nbsp;</td>");
                report.append("<td>&nbsp;</td>");
                report.append("<td>&nbsp;</td>");
            }
            else
            {
                report.append("<td>").append(wins).append("</td>");
                report.append("<td>").append(draws).append("</td>");
                report.append("<td>").append(losses).append("</td>");
                report.append("<td>").append(count).append("</td>");
                report.append("<td>").append(Definitions.twodp.format(winPct)).append("</td>");
            }

            report.append("</tr>");
        }
        report.append("</table>");
        report.append("<p class=\"footnote\">Level of Play: <strong>strong</strong> beats <strong>weak</strong> 60% of the time (lower bound with 90% confidence).</p>");
        report.append("</div>");
    }


    @SuppressWarnings("boxing")
    @Override
    public Map<String, Object> params()
    {
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put(LEVEL_OF_PLAY_TEST_DURATION, Double.valueOf(ONE_HOUR));
        return params;
    }

    @SuppressWarnings("boxing")
    @Override
    public void setParams(final Map<String, Object> params)
    {
        config.putAll(params);
    }

    @Override
    public boolean isGameConsumer()
    {
        return false;
    }

    @SuppressWarnings("boxing")
    @Override
    protected boolean updateRequired()
    {
        // Recalculates only when the duration differs from the one used last time. Both values
        // must be Doubles, as params supplies.
        if (config.containsKey(LAST_DURATION) &&
            (((Double)config.get(LAST_DURATION)).doubleValue() == ((Double)config.get(LEVEL_OF_PLAY_TEST_DURATION)).doubleValue()))
            return false;

        return true;
    }

    @Override
    public void htmlTableOfContents(final StringBuilder sb)
    {
        @SuppressWarnings("unchecked")
        final List<Map<String, Object>> levels = (List<Map<String, Object>>) config.get(LEVELS);

        if (levels.size() < 2)
            return;
        sb.append("<li><a href=\"#" + getClass().getSimpleName() + "\">Levels of Play</a></li>");
    }

    @Override
    protected List<String> results()
    {
        @SuppressWarnings("unchecked")
        final List<Map<String, Object>> levels = (List<Map<String, Object>>) config.get(LEVELS);
        final List<String> results = new ArrayList<>();
        // The size includes the Random row, so "2" means one level above Random.
        results.add(levels.size() <= 1 ? "Not found" : Integer.toString(levels.size()));
        return results;
    }

    @Override
    protected List<String> headers()
    {
        final List<String> headers = new ArrayList<>();
        headers.add("Levels of Play");
        return headers;
    }
}

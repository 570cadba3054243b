/*
 * Counts game outcomes from the shared game log and reports each player's win rate, with draws
 * counted as half a win. It also reports how often games end as all-win ties, all-draws, all-lose
 * fails, single-winner decisive games or none of these. doCalculations walks the log once and
 * stores every tally in config under the key constants and per-player keys. paragraph, results and
 * winPctWithRange later read only those stored numbers, so they need a completed calculation
 * first. updateRequired decides whether that calculation must be redone.
 */
package aiai.analysis.statistics.report;

import aiai.core.Definitions;
import aiai.core.domain.DomainWrapper;
import aiai.core.logging.Fields;
import aiai.core.statistics.BayesianStats;
import aiai.core.statistics.ConfidenceIntervals;
import aiai.core.utility.WorkerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class BiasInfo extends BaseGameStat
{
    /**
     * Keys under which doCalculations stores the tallies in config; per-player score sums sit
     * beside them under playerKey strings.
     */
    private static final String RECORD_COUNT = "recordCount";
    private static final String TIE_COUNT = "tieCount";
    private static final String DRAW_COUNT = "drawCount";
    private static final String FAIL_COUNT = "failCount";
    private static final String UNCLASSIFIABLE_COUNT = "unclassifiableCount";
    private static final String DECISIVE_COUNT = "decisiveCount";

    public BiasInfo(final DomainWrapper dw, GameReport parent) throws Exception 
    {
        super(dw, parent);
    }

    @Override
    public Map<String, Object> params()
    {
        // An empty map means GameReport.params merges nothing from this section.
        return new HashMap<>();
    }

    @Override
    public void setParams(Map<String, Object> params)
    {
        // no params
    }

    @Override
    public void htmlTableOfContents(final StringBuilder sb)
    {
        // The anchor name matches the id given to the section heading in paragraph, so the link
        // jumps to that heading.
        sb.append("<li><a href=\"#").append(getClass().getSimpleName()).append("\">").append("Win % By Player (Bias)").append("</a></li>");
    }

    @Override
    public void paragraph(StringBuilder report)
    {
        report.append("<div class=\"section\">");
        report.append("<h2 id=\"").append(getClass().getSimpleName()).append("\">").append("Win % By Player (Bias)").append("</h2>");

        // Each cast assumes doCalculations has already stored the value; a missing key throws
        // NullPointerException here. With zero records the floating-point divisions below give NaN
        // rather than throwing.
        final int count = ((Number)config.get(RECORD_COUNT)).intValue();
        final int ties = ((Number)config.get(TIE_COUNT)).intValue();
        final int draws = ((Number)config.get(DRAW_COUNT)).intValue();
        final int fails = ((Number)config.get(FAIL_COUNT)).intValue();
        final int unclassifiable = ((Number)config.get(UNCLASSIFIABLE_COUNT)).intValue();
        final int decisive = ((Number)config.get(DECISIVE_COUNT)).intValue();

        report.append("<table class = \"compact_report\">");

        for (int who = 1; who <= dw.domain().numAgents(); ++who)
        {
            final String key = playerKey(who);
            final String winPctWithRange = winPctWithRange(count, who);

            report.append("<tr>");
            report.append("<th>").append(key + " win %").append("</th>");
            report.append("<td>").append(winPctWithRange).append("</td>");
            report.append("<td class=\"footnote\">").append("Includes draws = 50%").append("</td>");
            report.append("</tr>");
        }
        // Tie, fail and unclassifiable rows appear only when nonzero; draw and decisive rows are
        // always shown.
        if (ties > 0)
        {
            addRow(report, (100.0 * ties) / count, "Tie %", "Percentage of games where all players win.");
        }
        addRow(report, (100.0 * draws) / count, "Draw %", "Percentage of games where all players draw.");
        if (fails > 0)
        {
            addRow(report, (100.0 * fails) / count, "Fail %", "Percentage of games where all players lose.");
        }
        if (unclassifiable > 0)
        {
            addRow(report, (100.0 * unclassifiable) / count, "Unclassifiable %", "Percentage of games without a clear result.");
        }
        addRow(report, (100.0 * decisive) / count, "Decisive %", "Percentage of games with a single winner.");
        report.append("<tr><th>Samples</th><td>").append(count).append("</td><td class=\"footnote\">Quantity of logged games played</td></tr>");
        report.append("</table>");
        report.append("<p class=\"footnote\">Note: that win/loss statistics may vary depending on thinking time (horizon effect, etc.), " +
                      "bad heuristics, bugs, and other factors, so should be taken with a pinch of salt. " +
                      "(Given perfect play, any game of pure skill will always end in the same result.)</p>");
        report.append("<p class=\"footnote\">Note: Ai Ai differentiates between states where all players draw or win or lose; this is mostly to support cooperative games.</p>");
        report.append("</div>");
    }

    /**
     * Formats val with Definitions.twodp into one three-cell row: title, value, footnote.
     */
    private static void addRow(StringBuilder report, double val, String title, String footnote)
    {
        report.append("<tr>");
        report.append("<th>").append(title).append("</th>");
        report.append("<td>").append(Definitions.twodp.format(val)).append("</td>");
        report.append("<td class=\"footnote\">").append(footnote).append("</td>");
        report.append("</tr>");
    }

    @Override
    protected List<String> results()
    {
        // Gives one entry per player, in the same order as the labels built by headers().
        final int count = ((Number)config.get(RECORD_COUNT)).intValue();

        List<String> results = new ArrayList<>();
        for (int who = 1; who <= dw.domain().numAgents(); ++who)
        {
            final String winPctWithRange = winPctWithRange(count, who);
            results.add(winPctWithRange);
        }

        return results;
    }

    private String winPctWithRange(int count, int who)
    {
        final String key = playerKey(who);
        int val = ((Number)config.get(key)).intValue();

        // The stored score is the sum of +1 wins, 0 draws and -1 losses, so adding count and
        // halving gives wins plus half the draws. Example: 10 games with 6 wins, 2 draws and 2
        // losses give val 4, and (4 + 10) * 0.5 / 10 = 0.7, shown as 70.00.
        double normalised = (val + count) * 0.5 / count; // wins + half draws
        // The proportion and the sample count go to BayesianStats; its 95% range is scaled to
        // percent and shown after the "±".
        BayesianStats stats = new BayesianStats(normalised, count);
        double pct = 100 * normalised;
        double range = 100 * stats.range(ConfidenceIntervals.Z95);

        final String winPctWithRange = Definitions.twodp.format(pct) + "±" + Definitions.twodp.format(range);
        return winPctWithRange;
    }

    private String playerKey(int who)
    {
        // Gives the player number, a colon and the domain's player name; used both as the config
        // key for that player's score and as the row and column label.
        return who + ": " + dw.domain().getPlayerName(who);
    }

    @Override
    protected List<String> headers()
    {
        List<String> headers = new ArrayList<>();
        for (int who = 1; who <= dw.domain().numAgents(); ++who)
        {
            final String key = playerKey(who);
            headers.add(key + " win %");
        }
        return headers;
    }

    @Override
    protected void doCalculations(WorkerListener listener)
    {
        final int numPlayers = dw.domain().numAgents();
        // Index 0 is left unused so scores[who] lines up with the one-indexed result arrays.
        int[] scores = new int[numPlayers + 1]; // players are one-indexed
        int ties = 0;
        int draws = 0;
        int fails = 0;
        int unclassifiable = 0;
        int decisive = 0;

        for (Map<Fields, Object> gameInfo : parent.getLoglines())
        {
            int[] result = ((int[])gameInfo.get(Fields.Result));
            int winners = 0;
            int drawers = 0;
            int losers = 0;

            // Stops at whichever is shorter, so extra result entries are ignored, a short result
            // array leaves later players uncounted, and result[0] is never read.
            for (int who = 1; who < result.length && who < scores.length; ++who)
            {
                // Any value is summed into the score, but only -1, 0 and 1 count as a loss, draw
                // or win.
                scores[who] += result[who];
                switch (result[who])
                {
                    case -1:
                        ++losers;
                        break;
                    case 0:
                        ++drawers;
                        break;
                    case 1:
                        ++winners;
                        break;
                    default:
                        // do nothing
                }
            }

            // The checks are exclusive and run in order, so each game lands in exactly one of the
            // five groups. In a one-player game a lone win counts as a tie, not as decisive.
            if (winners == numPlayers)
            {
                ++ties;
                continue;
            }

            if (drawers == numPlayers)
            {
                ++draws;
                continue;
            }

            if (losers == numPlayers)
            {
                ++fails;
                continue;
            }

            // Exactly one winner is decisive, such as one win and two draws among three players.
            // Anything else is unclassifiable, such as two winners out of three, or a mix of draws
            // and losses with no winner.
            if (winners == 1)
            {
                ++decisive;
            }
            else
            {
                ++unclassifiable;
            }
        }

        // The record count includes every logged game, so all percentages in paragraph share this
        // denominator.
        config.put(RECORD_COUNT, parent.getLoglines().size());
        config.put(TIE_COUNT, ties);
        config.put(DRAW_COUNT, draws);
        config.put(FAIL_COUNT, fails);
        config.put(UNCLASSIFIABLE_COUNT, unclassifiable);
        config.put(DECISIVE_COUNT, decisive);
        for (int who = 1; who <= numPlayers; ++who)
        {
            final String key = playerKey(who);
            config.put(key, scores[who]);
        }
    }

    @Override
    protected boolean updateRequired()
    {
        // Recalculates when nothing is stored yet or the log has grown since; a log of the same
        // size or smaller keeps the stored tallies.
        if (!config.containsKey(RECORD_COUNT)) return true;
        final int oldCount = ((Number)config.get(RECORD_COUNT)).intValue();
        if (oldCount < parent.getLoglines().size()) return true;
        return false;
    }

    @Override
    public boolean isGameConsumer()
    {
        // Marks this section as needing logged games, so GameReport calculates it only after
        // trying to top up the log.
        return true;
    }
}

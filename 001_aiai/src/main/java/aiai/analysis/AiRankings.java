package aiai.analysis;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FastRandom;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import search.Search;
import search.SearchUtils;

/**
 * Ranks AIs on a game by an all-play-all tournament.
 */
public final class AiRankings
{
    private static final String MAX_SEARCH_SECS = "maxSearchSecs";
    private static final String MAX_ITERATIONS = "maxIterations";
    private static final String NUM_ROUNDS = "NumberOfRounds";
    private static final String RANDOM_MOVES_AT_START = "randomMovesAtStart";

    private AiRankings()
    {
    }

    /**
     * Standing of one AI in the tournament.
     */
    public static final class Standing
    {
        public final String name;
        public int wins, draws, losses;

        Standing(final String name)
        {
            this.name = name;
        }

        /** @return Points, a win counting 1 and a draw a half */
        public double points()
        {
            return wins + 0.5 * draws;
        }
    }

    /**
     * Plays every chosen AI against every other one on the game, NumberOfRounds times, each pair
     * once with each AI moving first, and ranks them by points.
     *
     * @param dw Game to play
     * @param listener Progress channel
     * @param choices maxSearchSecs, maxIterations, NumberOfRounds, randomMovesAtStart, and each
     *            search's class name mapped to true if it takes part
     * @return HTML ranking table (or a message if fewer than two AIs were chosen)
     */
    public static String allPlayAllAis(final DomainWrapper dw, final WorkerListener listener, final Map<String, Object> choices)
    {
        final List<String> names = new ArrayList<>();
        for (final Map.Entry<String, Object> entry : choices.entrySet())
            if (Boolean.TRUE.equals(entry.getValue()))
                names.add(entry.getKey());
        Collections.sort(names);
        if (names.size() < 2)
            return "Choose at least two AIs to rank.";

        final double secs = JSONUtilities.findDouble(choices, MAX_SEARCH_SECS, 1.0);
        final int its = JSONUtilities.findInt(choices, MAX_ITERATIONS, -1);
        final int rounds = JSONUtilities.findInt(choices, NUM_ROUNDS, 1);
        final int randomMoves = JSONUtilities.findInt(choices, RANDOM_MOVES_AT_START, 4);

        final List<Standing> table = tournament(dw, names, secs, its, rounds, randomMoves, listener);

        final StringBuilder sb = new StringBuilder();
        sb.append("<h1>AI rankings for ").append(dw.domain().name()).append("</h1>");
        sb.append("<p>").append(rounds).append(" round(s), ").append(secs).append(" s per move");
        if (its > 0)
            sb.append(", at most ").append(its).append(" iterations");
        sb.append(", ").append(randomMoves).append(" random moves at start.</p>");
        sb.append("<table><tr><th>Rank</th><th>AI</th><th>Points</th><th>W</th><th>D</th><th>L</th><th>Score %</th></tr>");
        int rank = 1;
        for (final Standing s : table)
        {
            final int games = s.wins + s.draws + s.losses;
            sb.append("<tr><td>").append(rank++).append("</td><td>").append(s.name).append("</td><td>")
                .append(s.points()).append("</td><td>").append(s.wins).append("</td><td>").append(s.draws)
                .append("</td><td>").append(s.losses).append("</td><td>")
                .append(games == 0 ? "--" : Definitions.twodp.format(100.0 * s.points() / games)).append("</td></tr>");
        }
        sb.append("</table>");
        return sb.toString();
    }

    /**
     * Plays the tournament and returns the standings, best first.
     *
     * @param dw Game to play
     * @param names Search class names taking part
     * @param secs Seconds per move
     * @param its Iteration limit per move, -1 for none
     * @param rounds Number of rounds
     * @param randomMoves Random moves played at the start of each game
     * @param listener Progress channel, may be null
     * @return Standings sorted by points, highest first
     */
    public static List<Standing> tournament(final DomainWrapper dw, final List<String> names, final double secs,
            final int its, final int rounds, final int randomMoves, final WorkerListener listener)
    {
        final List<Standing> table = new ArrayList<>();
        for (final String name : names)
            table.add(new Standing(name));

        final int n = names.size();
        if (listener != null)
            listener.startWork(rounds * n * (n - 1));
        int played = 0;
        for (int round = 0; round < rounds; round++)
            for (int first = 0; first < n; first++)
                for (int second = 0; second < n; second++)
                {
                    if (first == second)
                        continue;
                    if (listener != null && listener.isStopRequested())
                        return sorted(table);
                    final Search[] s = new Search[]{ create(names.get(first), secs, its), create(names.get(second), secs, its) };
                    final Domain dom = dw.newInstance(FastRandom.seed());
                    final Play.PlayStats stats = Play.play(randomMoves, dom, s);
                    final int winner = stats.winner(dom);
                    if (winner == 1)
                    {
                        table.get(first).wins++;
                        table.get(second).losses++;
                    }
                    else if (winner == 2)
                    {
                        table.get(second).wins++;
                        table.get(first).losses++;
                    }
                    else
                    {
                        table.get(first).draws++;
                        table.get(second).draws++;
                    }
                    if (listener != null)
                    {
                        listener.reportProgress(++played);
                        listener.reportProgress(names.get(first) + " vs " + names.get(second));
                    }
                }
        if (listener != null)
            listener.endWork("");
        return sorted(table);
    }

    private static List<Standing> sorted(final List<Standing> table)
    {
        table.sort((a, b) -> Double.compare(b.points(), a.points()));
        return table;
    }

    private static Search create(final String name, final double secs, final int its)
    {
        final Search s = SearchUtils.namedSearch(name);
        if (s == null)
            throw new IllegalArgumentException("Unknown search " + name);
        final Map<String, Object> params = s.defaults();
        params.put(MAX_SEARCH_SECS, secs);
        params.put(MAX_ITERATIONS, its);
        params.put("quietMode", Boolean.TRUE);
        s.init(params);
        return s;
    }
}

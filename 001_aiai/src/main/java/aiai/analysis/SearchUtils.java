package aiai.analysis;

import aiai.core.domain.Domain;

import java.util.HashMap;
import java.util.Map;

import search.AlphaBeta;
import search.GUCT;
import search.MTDf;
import search.Negamax;
import search.Search;
import search.hash.HashTable;

/**
 * Helpers the analysis jobs use to create searches and to measure them on a game. (The registry
 * of search classes is search.SearchUtils.)
 */
public final class SearchUtils
{
    /** Games played against random play when measuring strength. */
    private static final int STRENGTH_GAMES = 10;

    /** Smallest and largest iteration budgets tried when recommending iterations. */
    private static final int MIN_ITS = 100;
    private static final int MAX_ITS = 1 << 20;

    private SearchUtils()
    {
    }

    /**
     * Creates a search by class name, with its defaults overridden by the given limits and settings.
     *
     * @param className Fully qualified class name of the search
     * @param depth Search depth, -1 for unlimited
     * @param secs Seconds per move, -1 for unlimited
     * @param config Further settings laid over the defaults (may be null)
     * @return The initialised search
     */
    public static Search getInstance(final String className, final int depth, final double secs,
            final Map<String, Object> config)
        throws InstantiationException, IllegalAccessException, ClassNotFoundException
    {
        final Search s = (Search) Class.forName(className).newInstance();
        final Map<String, Object> params = new HashMap<>(s.defaults());
        params.put("searchDepth", depth);
        params.put("maxSearchSecs", secs);
        params.put("quietMode", Boolean.TRUE);
        if (config != null)
            params.putAll(config);
        s.init(params);
        return s;
    }

    /**
     * @return The transposition table of the search, or null if it has none
     */
    public static HashTable getTable(final Search s)
    {
        if (s instanceof GUCT)
            return ((GUCT) s).table;
        if (s instanceof AlphaBeta)
            return ((AlphaBeta) s).positionTable;
        if (s instanceof MTDf)
            return ((MTDf) s).positionTable;
        if (s instanceof Negamax)
            return ((Negamax) s).positionTable;
        return null;
    }

    /**
     * Recommends the fewest iterations that make the search choose, from the given position, the
     * same move as it does with its own (time) limit. Budgets double from MIN_ITS until the choice
     * agrees. The search is re-initialised with its defaults and the found budget afterwards.
     *
     * @param s Search, already initialised
     * @param dom Position to analyse (not changed)
     * @return Recommended iteration count
     */
    public static int recommendIts(final Search s, final Domain dom)
    {
        try
        {
            final String reference = s.search(null, dom.deepCopy(), null);
            final Integer fullIts = (Integer) s.stats().get(Search.ITS_KEY);
            final int limit = (fullIts == null || fullIts <= 0) ? MAX_ITS : Math.min(MAX_ITS, fullIts);
            final Map<String, Object> params = s.defaults();
            params.put("maxSearchSecs", -1.0);
            params.put("quietMode", Boolean.TRUE);
            int its = MIN_ITS;
            for (; its < limit; its *= 2)
            {
                params.put("maxIterations", its);
                s.init(params);
                if (reference.equals(s.search(null, dom.deepCopy(), null)))
                    break;
            }
            its = Math.min(its, limit);
            params.put("maxIterations", its);
            s.init(params);
            return its;
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Plays the search against random play from the given position, swapping sides each game.
     *
     * @param s Search to measure
     * @param dom Starting position (not changed)
     * @return Score of the search, 1 for winning every game, 0.5 per draw, 0 for losing every game
     */
    public static double checkStrength(final Search s, final Domain dom)
    {
        final Search random = new search.test.Random();
        random.init(random.defaults());
        int total = 0;
        for (int game = 0; game < STRENGTH_GAMES; game++)
        {
            final int player = 1 + (game & 1);
            final Search[] searches = player == 1 ? new Search[]{ s, random } : new Search[]{ random, s };
            final Domain d = dom.deepCopy();
            Play.play(0, d, searches);
            // 2 for a win, 1 for a draw, 0 for a loss
            total += Integer.signum(d.mcScore(player)) + 1;
        }
        return total / (2.0 * STRENGTH_GAMES);
    }
}

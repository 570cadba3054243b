/*
 * Plays one game to the end across one or more domain copies kept in step, taking each move from
 * an opening table when one applies and otherwise from the search assigned to the player to move.
 * Forced history moves and then random moves are applied first, with doms[0] always serving as the
 * reference state. Every chosen action is applied to all domains, and per-search statistics are
 * gathered in a PlayStats. A failure in a search or a domain ends the game early with an error
 * flag set. Completed games are logged, and logging errors are ignored.
 */
package aiai.analysis;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.logging.GameLogger;
import aiai.core.logging.StatsLogger;

import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;

import search.Search;
import search.book.openings.OpeningTable;
import search.hash.HashTable;
import search.node.AlphaBetaNode;
import search.node.Node;
import search.node.SolvingNode;

public class Play
{
    /**
     * Per-search arrays are indexed by the slot sidx (player minus one, or 0 as fallback); the
     * move record and evaluations cover the whole game.
     */
    public static final class PlayStats extends StatsLogger.Stats
    {

        public boolean[]   aiFatalError;
        public boolean     domFatalError;
        public long[]        move3its;
        public double[]     move3secs;
        public double[]     sumDepth;
        public int[]         aiEvaluation;

        /**
         * For each search, the depth reported at each searched ply, up to 100 plies; a zero entry
         * means nothing was recorded there.
         */
        public int[][]       depths;

        /**
         * Action indices of every move in order, including history and random moves; moveCount is
         * the number filled.
         */
        public int[]        moves;
        public int          moveCount;
        private static final int MAX_MOVES_TO_TRACK = 100;

        /**
         * Any fatal error makes the game count as no result (0); otherwise the sign of player
         * one's score gives 1, 2 or 0.
         */
        public int winner(Domain endState)
        {
            if( domFatalError ) return 0;
            for( final boolean fatal : aiFatalError ) if( fatal ) return 0;
            final float score = endState.mcScore(1);
            if( score > 0 ) return 1;
            if( score < 0 ) return 2;
            return 0;
        }

        @Override
        public void init(final int count)
        {
            aiFatalError = new boolean[count];
            move3its = new long[count];
            move3secs = new double[count];
            sumDepth = new double[count];
            sumIts = new int[count];
            sumSecs = new double[count];
            aiNames = new String[count];

            tableSize = new int[count];
            misses = new long[count];
            requests = new long[count];
            records = new long[count];
            samples = new int[count];

            // aiEvaluation and moves are per game rather than per search, so they are not sized by
            // count.
            depths = new int[count][MAX_MOVES_TO_TRACK];
            aiEvaluation = new int[MAX_MOVES_TO_TRACK];
            moves = new int[MAX_MOVES_TO_TRACK];
        }

        /**
         * Sorting a copy pushes unfilled zeros to the front and picks from the top. Example:
         * length 100 with 10 nonzero depths gives ignored 90 and midx 99 - 5 = 94, the fifth
         * smallest of the ten.
         */
        public int getMedianDepth(int idx)
        {
            final int[] dlist = depths[idx].clone();
            Arrays.sort(dlist);
            int ignored = 0;
            for( int i = 0 ; i < dlist.length ; i++ )
            {
                if( dlist[i] == 0 )
                {
                    ignored++;
                }
            }
            final int midx = (dlist.length - 1) - ((dlist.length - ignored) / 2);
            return dlist[midx];
        }

        public void storeMove(int idx)
        {
            // Doubles capacity when full, so more than 100 moves can be stored.
            if( moveCount >= moves.length ) moves = Arrays.copyOf(moves, 2 * moves.length);
            moves[moveCount++] = idx;
        }
    }

    /**
     * Plays without opening tables or a preset history, and with non-strict book lookup.
     */
    public static final PlayStats play(int randomMovesAtStart, Domain[] doms, Search[] searches)
    {
        return play(null, randomMovesAtStart, null, doms, searches, false);
    }

    public static final PlayStats play(OpeningTable[] ots, int randomMovesAtStart, int[] history, Domain[] doms,
        Search[] searches, boolean strictBook)
    {
        final PlayStats stats = new PlayStats();
        // Sized to the larger of the two arrays because either may hold a single entry shared by
        // all players.
        stats.init(Math.max(doms.length, searches.length));
        for( int i = 0 ; i < searches.length ; i++ )
            stats.aiNames[i] = searches[i].getClass().getCanonicalName();
        final long startTime = System.nanoTime();
        // Evaluated before history and random moves are applied, so only games starting from an
        // empty history are written to the game log.
        final boolean isFullGame = doms[0].historyCount() == 0;
        try
        {
            applyHistory(history, doms, stats);

            applyRandomMoves(randomMovesAtStart, doms, stats);

            while( !doms[0].isTerminal() )
            {
                final int player = doms[0].getOwner();
                // Owners are 1-based; a player number beyond an array's length falls back to index
                // 0, which lets one search or domain serve every side.
                final int didx = player <= doms.length ? player - 1 : 0;
                final int sidx = player <= searches.length ? player - 1 : 0;
                final Domain d = doms[didx];
                final Search s = searches[sidx];
                final OpeningTable ot = ots == null ? null : ots[player <= ots.length ? player - 1 : 0];

                String action;
                try
                {
                    // The book is consulted first; it yields null when there is no table or no
                    // valid book move, and the search then plays.
                    action = findMove(d, ot, strictBook);
                    if( action == null )
                    {
                        action = s.search(null, d, null);
                    }
                }
                catch( Throwable e )
                {
                    // The failure is charged to this search slot, and the partial stats are
                    // returned without any logging.
                    stats.aiFatalError[sidx] = true;
                    e.printStackTrace();
                    stats.playoutTime = System.nanoTime() - startTime;
                    return stats;
                }
                // Iterations and seconds are captured once per slot, from the first move at game
                // index 2 or later that reports Iterations.
                if( stats.gameLength >= 2 )
                {
                    final Integer its = (Integer)s.stats().get("Iterations");
                    if( its != null && stats.move3its[sidx] == 0 )
                    {
                        stats.move3its[sidx] = its;
                        stats.move3secs[sidx] = (Double)s.stats().get("Seconds");
                    }
                }
                // Table counters accumulate on every move, and samples counts the additions so
                // that averages can be formed later.
                final HashTable te = SearchUtils.getTable(s);
                if( te != null )
                {
                    stats.tableSize[sidx] = te.table.length;
                    stats.misses[sidx] += te.misses;
                    stats.requests[sidx] += te.requests;
                    stats.records[sidx] += te.records;
                    stats.samples[sidx]++;
                }
                boolean isSolved = false;
                final Node root = s.rawRootNode();
                if( root instanceof AlphaBetaNode )
                {
                    final int score = ((AlphaBetaNode)root).value;
                    // A root value past a fixed bound in either direction marks the position as
                    // solved.
                    isSolved = score < -1063741823 || score > 1063741823;
                    if( stats.gameLength < stats.aiEvaluation.length )
                    {
                        final Integer ss = (Integer)s.stats().get("searchScore");
                        if( ss != null )
                        {
                            stats.aiEvaluation[stats.gameLength] = ss;
                        }
                    }
                }
                else if( root instanceof SolvingNode )
                {
                    isSolved = ((SolvingNode)root).isKnown();
                }
                if( !isSolved )
                {
                    // Only count iterations, seconds & depth if the position was not already solved
                    final Integer its = (Integer)s.stats().get("Iterations");
                    if( its != null )
                    {
                        stats.sumIts[sidx] += its;
                        stats.sumSecs[sidx] += (Double)s.stats().get("Seconds");
                    }
                    final Integer depth = (Integer)s.stats().get("Depth");
                    if( depth != null )
                    {
                        stats.sumDepth[sidx] += depth;
                        if( stats.gameLength < stats.depths[sidx].length )
                        {
                            stats.depths[sidx][stats.gameLength] = depth;
                        }
                    }
                }
                // Sums log10 of the branching factor at each searched ply, so positions with a
                // single option add nothing; three plies of 10 actions add 3.
                final int actionCount = d.numActions();
                if( actionCount > 1 ) stats.gameTreeComplexityEstimate += Math.log10(actionCount);
                stats.actionCount += actionCount;

                // The index is taken from doms[0] before the action is applied, while its action
                // list still matches the action.
                stats.storeMove(DomainUtils.actionIndex(doms[0], action));

                for( int idx = 0 ; idx < doms.length ; idx++ )
                {
                    DomainUtils.applyAction(doms[idx], action);
                }
                stats.gameLength++;
            }
        }
        catch( final Exception e )
        {
            e.printStackTrace();
            stats.domFatalError = true;
            stats.playoutTime = System.nanoTime() - startTime;
            return stats;
        }
        stats.playoutTime = System.nanoTime() - startTime;
        try
        {
            if( isFullGame ) GameLogger.addToLog(doms[0], Arrays.copyOf(stats.moves, stats.moveCount));
            StatsLogger.addToStats(doms[0], stats);
        }
        catch( Exception e )
        {
            // Logging failures are ignored
        }
        return stats;
    }

    private static void applyRandomMoves(int randomMovesAtStart, Domain[] doms, PlayStats stats)
    {
        // historyCount includes history moves, so with 4 history moves and a target of 6 only two
        // random moves are added.
        while( doms[0].historyCount() < randomMovesAtStart && !doms[0].isTerminal() )
        {
            // The same nth index is applied to every domain, and generateActions refreshes each
            // domain so the next numActions is valid.
            final int idx = ThreadLocalRandom.current().nextInt(doms[0].numActions());
            for( final Domain d : doms )
            {
                d.applyNthAction(idx);
                d.generateActions();
            }
            stats.storeMove(idx);
        }
    }

    private static void applyHistory(int[] history, Domain[] doms, PlayStats stats)
    {
        if( history == null ) return;
        for( final int mv : history )
        {
            for( final Domain d : doms )
            {
                d.applyNthAction(mv);
                d.generateActions();
            }
            stats.storeMove(mv);
        }
    }

    /**
     * With a strict table the best move is taken, otherwise a good one; an out-of-range id returns
     * null so the search decides.
     */
    private static String findMove(Domain d, OpeningTable ot, boolean strictOpeningTable)
    {
        if( ot == null ) return null;
        final int moveId;
        if( strictOpeningTable )
        {
            moveId = ot.findBestMoveFrom(d);
        }
        else
        {
            moveId = ot.findGoodMoveFrom(d);
        }
        if( moveId < 0 || moveId >= d.numActions() ) return null;
        final String actionDescription = d.actionDescription(moveId);
        System.out.println("Opening at #" + (1 + d.historyCount()) + ": " + actionDescription);
        return actionDescription;
    }

    /**
     * Deep copies keep the caller's domains untouched, and the single search plays every side.
     */
    public static final PlayStats play(Search s, int randomMovesAtStart, Domain... domains)
    {
        final Domain[] copies = new Domain[domains.length];
        for( int d = 0 ; d < domains.length ; d++ )
        {
            copies[d] = domains[d].deepCopy();
        }
        return play(randomMovesAtStart, copies, new Search[]{s});
    }

    /**
     * All searches share this one domain.
     */
    public static final PlayStats play(int randomMovesAtStart, Domain d, Search... searches)
    {
        return play(randomMovesAtStart, new Domain[]{d}, searches);
    }
}

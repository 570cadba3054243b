package search.hash;

import search.Search;

/**
 * Position entry of MTD(f): the bounds proven for the position at the current search depth, the
 * chosen move, the killer and the cached heuristic (0 = not computed).
 */
public class MTDfHashEntry extends BaseEntry {
    private static final int MAX_SCORE = Search.MAX_VAL;

    public int lowerbound = -MAX_SCORE;
    public int upperbound = MAX_SCORE;
    public int chosen = -1;
    public int lastKiller = -1;
    public int heuristicValue;
    private int searchDepth = -1;

    /**
     * Stores what a search of window [alpha, beta] returned: a fail-low value is an upper bound, a
     * fail-high value a lower bound, anything in between the exact value.
     * @return value
     */
    public int update(int value, int alpha, int beta) {
        if (value <= alpha)
            upperbound = value;
        else if (value >= beta)
            lowerbound = value;
        else {
            lowerbound = value;
            upperbound = value;
        }
        return value;
    }

    /** Bounds only hold for the depth they were found at, so a new depth clears them. */
    public void resetIfSearchDepthChanged(int depth) {
        if (depth != searchDepth) {
            searchDepth = depth;
            lowerbound = -MAX_SCORE;
            upperbound = MAX_SCORE;
        }
    }
}

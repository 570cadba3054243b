package search.hash;

/**
 * Position entry of the alpha-beta searches: best move and killer for ordering, the cached
 * heuristic (0 = not computed) and the last value the search returned for the position.
 */
public class ABPosHashEntry extends BaseEntry {
    public int bestMove = -1;
    public int lastKiller = -1;
    public int heuristicValue;
    public int heuristicSelf;

    /** Last value returned for the position, and the pass and window it was found with */
    public int lastV;
    public int lastSearchDepth = -1;
    public int lastDepthFromRoot = -1;
    public int lastMin, lastMax;

    /**
     * Records the value the search returns for this position.
     * @return value, so a search can return through this call
     */
    public int setHistory(int searchDepth, int depthFromRoot, int value, int minV, int maxV) {
        lastV = value;
        lastSearchDepth = searchDepth;
        lastDepthFromRoot = depthFromRoot;
        lastMin = minV;
        lastMax = maxV;
        return value;
    }
}

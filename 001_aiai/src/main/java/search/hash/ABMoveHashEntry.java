package search.hash;

/**
 * Move statistics for alpha-beta ordering, keyed by a move's hash: how often the move was searched
 * without causing a cutoff (butterfly), how often it caused one (history), and the hash of the best
 * reply found to it (counter move).
 */
public class ABMoveHashEntry extends BaseEntry {
    public int butterflyValue;
    public int histValue;
    public long counterMove;
}

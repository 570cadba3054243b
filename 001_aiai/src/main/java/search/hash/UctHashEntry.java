package search.hash;

/**
 * Statistics of a position shared by all GUCT nodes that reach it (see HashNode): visits, sums of
 * results and of squared results with their means, and the proven result if known (winners holds
 * bit 1 << player for each winner; none set is a draw) with its depth in moves.
 */
public class UctHashEntry extends BaseEntry {
    public boolean isKnown;
    public int winners;
    public int visits;
    public int depth = Integer.MAX_VALUE;
    public int score;
    public int scoreSq;
    public float mean;
    public float meanSq;
}

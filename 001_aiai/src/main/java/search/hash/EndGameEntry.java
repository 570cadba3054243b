package search.hash;

/**
 * Endgame table entry: the hash of the position the best move leads to, and the known value.
 */
public class EndGameEntry extends BaseEntry {
    public long best;
    public int knownValue;
}

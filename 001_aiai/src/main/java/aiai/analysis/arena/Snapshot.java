package aiai.analysis.arena;

/**
 * A team's running score after one of its games: the number of games played so far and the
 * score in half-points (2 for a win, 1 for a draw).
 */
final class Snapshot
{
	final int count;
	final double total;

	Snapshot(final int count, final double total)
	{
		this.count = count;
		this.total = total;
	}
}

package search.ab;

import java.util.Arrays;
import java.util.List;

/**
 * A line of play (principal variation): the move indices, the hash of the position each move
 * leads to, and each move's hash delta (the XOR of the positions before and after it).
 * <p>
 * A line made for one move keeps that move as its head; merging a child line replaces everything
 * after the head with the child's moves. The root line of a search pass has no head and records
 * each new principal variation of the pass as the newest entry of the pv history it was made with.
 */
public class Line
{
	public int[] moves;
	public long[] hashes;
	public long[] dhashes;

	/** Number of leading moves that belong to this line itself (1 for a move, 0 for a root). */
	private final int head;
	private final List<int[]> history;
	private int historyIndex = -1;

	public Line(int move, long hash, long dhash)
	{
		moves = new int[] {move};
		hashes = new long[] {hash};
		dhashes = new long[] {dhash};
		head = 1;
		history = null;
	}

	/**
	 * Root line of a search pass. Each principal variation found in the pass replaces this pass's
	 * entry at the end of pvHistory (added on the first one), so the list holds one line per pass.
	 */
	public Line(List<int[]> pvHistory)
	{
		moves = new int[0];
		hashes = new long[0];
		dhashes = new long[0];
		head = 0;
		history = pvHistory;
	}

	/**
	 * This line becomes its own head followed by the child's line. The child's arrays are copied, so
	 * the child may be reused afterwards.
	 */
	public void merge(Line child)
	{
		final int h = Math.min(head, moves.length);
		final int n = h + child.moves.length;

		int[] m = Arrays.copyOf(moves, n);
		long[] hs = Arrays.copyOf(hashes, n);
		long[] ds = Arrays.copyOf(dhashes, n);
		System.arraycopy(child.moves, 0, m, h, child.moves.length);
		System.arraycopy(child.hashes, 0, hs, h, child.hashes.length);
		System.arraycopy(child.dhashes, 0, ds, h, child.dhashes.length);
		moves = m;
		hashes = hs;
		dhashes = ds;

		if (history != null)
		{
			if (historyIndex < 0 || historyIndex >= history.size())
			{
				history.add(moves.clone());
				historyIndex = history.size() - 1;
			}
			else
				history.set(historyIndex, moves.clone());
		}
	}

	@Override
	public String toString()
	{
		return Arrays.toString(moves);
	}
}

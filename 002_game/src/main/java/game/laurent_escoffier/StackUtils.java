package game.laurent_escoffier;

/**
 * Stacks of Twenty-Seven pieces packed in a long, so a board is one long per column. The low
 * HEIGHT_BITS bits hold the height; above them each piece takes PIECE_BITS bits, the bottom piece
 * first. A piece is its colour (0 grey, 1 and 2 the players', 3 red), so a stack of one grey piece
 * is still non-zero and an empty stack is 0.
 */
public final class StackUtils
{
	private static final int HEIGHT_BITS = 5;
	private static final long HEIGHT_MASK = (1L << HEIGHT_BITS) - 1;
	private static final int PIECE_BITS = 2;
	private static final long PIECE_MASK = (1L << PIECE_BITS) - 1;
	/** The most pieces a long holds (all 27 pieces of the game fit). */
	public static final int MAX_HEIGHT = (64 - HEIGHT_BITS) / PIECE_BITS;

	private StackUtils()
	{
	}

	/**
	 * @return the number of pieces in the stack
	 */
	public static int height(long stack)
	{
		return (int) (stack & HEIGHT_MASK);
	}

	/**
	 * @return the piece at level (0 is the bottom)
	 */
	public static int pieceAt(long stack, int level)
	{
		return (int) ((stack >>> (HEIGHT_BITS + PIECE_BITS * level)) & PIECE_MASK);
	}

	/**
	 * @return the colour of the top piece, which owns the stack (0 for an empty stack)
	 */
	public static int owner(long stack)
	{
		int h = height(stack);
		return h == 0 ? 0 : pieceAt(stack, h - 1);
	}

	/**
	 * @return the colour of the bottom piece (0 for an empty stack)
	 */
	public static int bottomPiece(long stack)
	{
		return height(stack) == 0 ? 0 : pieceAt(stack, 0);
	}

	/**
	 * @return the top n pieces of the stack as a stack of their own, in the same order
	 */
	public static long topN(long stack, int n)
	{
		int h = height(stack);
		if (n > h)
			throw new IllegalArgumentException("Can't take " + n + " pieces from a stack of " + h);
		long pieces = (stack >>> (HEIGHT_BITS + PIECE_BITS * (h - n))) & pieceBits(n);
		return (pieces << HEIGHT_BITS) | n;
	}

	/**
	 * Removes the top n pieces of the stack in column cell.
	 */
	public static void truncate(long[] board, int cell, int n)
	{
		long stack = board[cell];
		int h = height(stack);
		if (n > h)
			throw new IllegalArgumentException("Can't take " + n + " pieces from a stack of " + h);
		int left = h - n;
		long pieces = (stack >>> HEIGHT_BITS) & pieceBits(left);
		board[cell] = left == 0 ? 0L : (pieces << HEIGHT_BITS) | left;
	}

	/**
	 * Puts one piece of the given colour on top of the stack in column cell.
	 */
	public static void add(long[] board, int cell, int piece)
	{
		add(board, cell, 1, ((piece & PIECE_MASK) << HEIGHT_BITS) | 1);
	}

	/**
	 * Puts the bottom n pieces of the stack top (as made by topN) on the stack in column cell,
	 * keeping their order.
	 */
	public static void add(long[] board, int cell, int n, long top)
	{
		long stack = board[cell];
		int h = height(stack);
		if (h + n > MAX_HEIGHT)
			throw new IllegalArgumentException("A stack can't hold " + (h + n) + " pieces");
		long pieces = (top >>> HEIGHT_BITS) & pieceBits(n);
		long below = (stack >>> HEIGHT_BITS) & pieceBits(h);
		board[cell] = ((below | (pieces << (PIECE_BITS * h))) << HEIGHT_BITS) | (h + n);
	}

	/**
	 * @return a mask of the bits of n pieces
	 */
	private static long pieceBits(int n)
	{
		return n >= 32 ? -1L : (1L << (PIECE_BITS * n)) - 1;
	}
}

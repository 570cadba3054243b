package game.TixFamily;

/**
 * The pieces of the Tix family (Tix, Tixel and Regatta) and their orientations, as ints.
 * <p>
 * A piece is described by what it shows at the eight compass points of its cell, numbered
 * clockwise from NW: 0 NW, 1 N, 2 NE, 3 E, 4 SE, 5 S, 6 SW, 7 W. At each point it shows nothing
 * (0), a flat side (1) or a corner (2). The int is these eight values as base-3 digits, point 0
 * lowest, so every piece and orientation is a distinct value below 3^8 = 9^4 and 0 is no piece.
 * Turning a piece 45 degrees moves every value to the next point. On a board the values are signed
 * by owner; the functions here ignore the sign, and the rotations keep it.
 * <p>
 * The sides of a cell are the points N, E, S and W, named by the game's directions 0 (N), 1 (E),
 * 2 (S) and 3 (W). Across a shared side the two pieces' values may add up to at most 2: two flat
 * sides meet, or a corner reaches into a neighbour that shows nothing there, but a corner may not
 * reach into a flat side or another corner. A piece standing diagonally (an odd number of 45 degree
 * turns from its square-on orientation) is active: it may slide.
 * <ul>
 * <li>Tix: a square; square-on it shows sides at N, E, S, W and corners between; turned 45 degrees
 * its corners point N, E, S, W. Only these two orientations differ.</li>
 * <li>Tixel: a square with one corner cut off, eight orientations.</li>
 * <li>Regatta: a sail, a triangle with a full-height mast and a half-width boom; left- and
 * right-handed sails, eight orientations each.</li>
 * </ul>
 * The type constants are the orientations the skins draw first: Tix square-on, Tixel and Regatta
 * turned a quarter turn anticlockwise from their images.
 */
public final class TixPiece
{
	private static final int POINTS = 8;
	private static final int NUM_VALUES = 6561; // 3^8
	private static final int[] POW3 = { 1, 3, 9, 27, 81, 243, 729, 2187 };

	/** The Tix square-on, and turned 45 degrees. */
	public static final int TIX_PIECE = fromPoints(2, 1, 2, 1, 2, 1, 2, 1);
	public static final int TIX_PIECE2 = rotateRight(TIX_PIECE);
	/** The Tixel image has its NE corner cut off; this is it turned a quarter turn anticlockwise. */
	public static final int TIXEL_PIECE = rotateLeft(rotateLeft(fromPoints(2, 1, 1, 1, 2, 1, 2, 1)));
	/**
	 * The Regatta image: mast along the W side (corners at NW and SW), boom to the middle of the S
	 * side; the left-handed sail is its mirror image. Both are turned a quarter turn
	 * anticlockwise.
	 */
	public static final int REGATTA_PIECE_R = rotateLeft(rotateLeft(fromPoints(2, 0, 0, 0, 0, 2, 2, 1)));
	public static final int REGATTA_PIECE_L = rotateLeft(rotateLeft(mirror(fromPoints(2, 0, 0, 0, 0, 2, 2, 1))));

	private static final String[] TYPE_LETTERS = { "T", "X", "R" };

	/** Type (0 Tix, 1 Tixel, 2 Regatta) of each value, -1 for no piece. */
	private static final int[] TYPE = new int[NUM_VALUES];
	/** Number of 45 degree turns clockwise from the type's constant. */
	private static final int[] TURNS = new int[NUM_VALUES];
	/** For Regatta: true for the left-handed sail. */
	private static final boolean[] LEFT = new boolean[NUM_VALUES];

	static
	{
		java.util.Arrays.fill(TYPE, -1);
		register(TIX_PIECE, 0, false);
		register(TIXEL_PIECE, 1, false);
		register(REGATTA_PIECE_R, 2, false);
		register(REGATTA_PIECE_L, 2, true);
	}

	private TixPiece()
	{
	}

	private static void register(int base, int type, boolean left)
	{
		int piece = base;
		for (int turns = 0; turns < POINTS; turns++)
		{
			// A symmetric piece comes back to an earlier value; its first turn count is kept.
			if (TYPE[piece] < 0)
			{
				TYPE[piece] = type;
				TURNS[piece] = turns;
				LEFT[piece] = left;
			}
			piece = rotateRight(piece);
		}
	}

	/**
	 * @return the piece with the values at points 0 (NW) to 7 (W)
	 */
	static int fromPoints(int... points)
	{
		int value = 0;
		for (int k = 0; k < POINTS; k++)
			value += points[k] * POW3[k];
		return value;
	}

	/**
	 * @return the values of the piece at points 0 (NW) to 7 (W)
	 */
	public static int[] toPoints(int piece)
	{
		int value = Math.abs(piece);
		int[] points = new int[POINTS];
		for (int k = 0; k < POINTS; k++)
		{
			points[k] = value % 3;
			value /= 3;
		}
		return points;
	}

	/**
	 * @return the value at one point (0 NW ... 7 W)
	 */
	private static int point(int piece, int k)
	{
		return (Math.abs(piece) / POW3[k]) % 3;
	}

	/**
	 * @return the value on the side facing direction d (0 N, 1 E, 2 S, 3 W)
	 */
	private static int side(int piece, int d)
	{
		return point(piece, 2 * d + 1);
	}

	private static int sign(int piece)
	{
		return piece < 0 ? -1 : 1;
	}

	/**
	 * @return the piece turned 45 degrees clockwise
	 */
	public static int rotateRight(int piece)
	{
		int value = Math.abs(piece);
		// Point 7 (W) moves to point 0 (NW); every other value moves one point up.
		int top = value / POW3[POINTS - 1];
		int rest = value % POW3[POINTS - 1];
		return sign(piece) * (rest * 3 + top);
	}

	/**
	 * @return the piece turned 45 degrees anticlockwise
	 */
	public static int rotateLeft(int piece)
	{
		int value = Math.abs(piece);
		// Point 0 (NW) moves to point 7 (W); every other value moves one point down.
		return sign(piece) * (value / 3 + (value % 3) * POW3[POINTS - 1]);
	}

	/**
	 * @return the piece mirrored left to right
	 */
	static int mirror(int piece)
	{
		int[] p = toPoints(piece);
		// NW<->NE, E<->W, SE<->SW; N and S stay.
		return sign(piece) * fromPoints(p[2], p[1], p[0], p[7], p[6], p[5], p[4], p[3]);
	}

	/**
	 * @return 0 for a Tix, 1 for a Tixel, 2 for a Regatta
	 */
	public static int pieceType(int piece)
	{
		int type = TYPE[Math.abs(piece)];
		if (type < 0)
			throw new IllegalArgumentException("Not a Tix piece: " + piece);
		return type;
	}

	/**
	 * @return true if the piece stands diagonally, so it may slide
	 */
	public static boolean isActive(int piece)
	{
		int value = Math.abs(piece);
		return TYPE[value] >= 0 && (TURNS[value] & 1) == 1;
	}

	/**
	 * @return true if the piece has a corner pointing in direction d (false for an empty cell)
	 */
	public static boolean isCorner(int piece, int d)
	{
		return piece != 0 && side(piece, d) == 2;
	}

	/**
	 * @return true if the piece's side d may lie along a solid border: no corner pokes out
	 */
	public static boolean isEdgeFit(int piece, int d)
	{
		return side(piece, d) <= 1;
	}

	/**
	 * @return true if side d of the piece may meet side nd of the neighbouring piece
	 */
	public static boolean isFit(int piece, int d, int neighbour, int nd)
	{
		return side(piece, d) + side(neighbour, nd) <= 2;
	}

	/**
	 * @return the row of the hash table for the owner's piece
	 */
	public static int hashIdx(int player, int piece)
	{
		return (player - 1) * NUM_VALUES + Math.abs(piece);
	}

	/**
	 * @return a name for the orientation unique within the piece's type: the number of 45 degree
	 *         turns from the type's constant, prefixed by L or R for a Regatta
	 */
	public static String describeUnique(int piece)
	{
		int value = Math.abs(piece);
		if (pieceType(value) == 2)
			return (LEFT[value] ? "L" : "R") + TURNS[value];
		return Integer.toString(TURNS[value]);
	}

	/**
	 * @return the piece and orientation for move notation, e.g. "=X3"
	 */
	public static String describe(int piece)
	{
		return "=" + TYPE_LETTERS[pieceType(piece)] + describeUnique(piece);
	}
}

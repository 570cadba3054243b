package game.NaviaDratp2;

/**
 * The kinds of piece: two Naviae and the maseitai an army is drawn from. Each move is {dx, dy,
 * range}, with dy counted towards the enemy (it is flipped for the second player) and range 0
 * meaning a slide of any length; a range-1 move is a step or a leap (never blocked on the way).
 * cost is what entering the board from the keep costs, dratpCost the base of what the piece's
 * power costs (see NaviaDratpGame.calcInvokeCost).
 */
public enum PieceDefinitions
{
	/** A Navia stepping one cell in any direction. */
	KingNavia("King Navia", "KN", true, 0, 0, Moves.ALL_STEPS, Moves.ALL_STEPS),
	/** A Navia stepping one cell orthogonally or leaping like a chess knight. */
	KnightNavia("Knight Navia", "XN", true, 0, 0, Moves.KNIGHT_NAVIA, Moves.KNIGHT_NAVIA),
	/** Steps forward or diagonally forward; its power sends an adjacent piece back to its keep at the cost of its own life. */
	Koma("Koma", "Ko", false, 1, 1, Moves.FORWARD_THREE, Moves.FORWARD_THREE),
	/** Steps forward or sideways; it has no power of its own, but an Odd can bring it back from the dead. */
	BlackGulled("Black Gulled", "BG", false, 1, 0, Moves.FORWARD_SIDEWAYS, Moves.FORWARD_SIDEWAYS),
	/** Steps orthogonally; its power brings dead Black Gulleds back next to it at the cost of its own life. */
	Odd("Odd", "Od", false, 2, 2, Moves.ORTHOGONAL_STEPS, Moves.ORTHOGONAL_STEPS),
	/** Steps diagonally; its power swaps two pieces next to it and dratps it, after which it steps in any direction. */
	Olip("Olip", "Ol", false, 2, 1, Moves.DIAGONAL_STEPS, Moves.ALL_STEPS),
	/** Steps forward or sideways; it may charge straight forward (free), which dratps it, after which it slides orthogonally. */
	Oriondober("Oriondober", "Or", false, 3, 0, Moves.FORWARD_SIDEWAYS, Moves.ORTHOGONAL_SLIDES);

	/**
	 * The move sets used above.
	 */
	static final class Moves
	{
		static final int[][] ALL_STEPS = {{-1, 1, 1}, {0, 1, 1}, {1, 1, 1}, {1, 0, 1}, {1, -1, 1}, {0, -1, 1}, {-1, -1, 1}, {-1, 0, 1}};
		static final int[][] ORTHOGONAL_STEPS = {{0, 1, 1}, {1, 0, 1}, {0, -1, 1}, {-1, 0, 1}};
		static final int[][] DIAGONAL_STEPS = {{-1, 1, 1}, {1, 1, 1}, {1, -1, 1}, {-1, -1, 1}};
		static final int[][] FORWARD_THREE = {{-1, 1, 1}, {0, 1, 1}, {1, 1, 1}};
		static final int[][] FORWARD_SIDEWAYS = {{0, 1, 1}, {1, 0, 1}, {-1, 0, 1}};
		static final int[][] ORTHOGONAL_SLIDES = {{0, 1, 0}, {1, 0, 0}, {0, -1, 0}, {-1, 0, 0}};
		static final int[][] KNIGHT_NAVIA = {{0, 1, 1}, {1, 0, 1}, {0, -1, 1}, {-1, 0, 1},
				{1, 2, 1}, {2, 1, 1}, {2, -1, 1}, {1, -2, 1}, {-1, -2, 1}, {-2, -1, 1}, {-2, 1, 1}, {-1, 2, 1}};
	}

	public final String displayName;
	public final String symbol;
	public final boolean isNavia;
	public final int cost;
	public final int dratpCost;
	public final int[][] moves;
	public final int[][] dratpedMoves;

	PieceDefinitions(String displayName, String symbol, boolean isNavia, int cost, int dratpCost, int[][] moves, int[][] dratpedMoves)
	{
		this.displayName = displayName;
		this.symbol = symbol;
		this.isNavia = isNavia;
		this.cost = cost;
		this.dratpCost = dratpCost;
		this.moves = moves;
		this.dratpedMoves = dratpedMoves;
	}

	/**
	 * Called when the piece pidx makes a plain move, before it leaves its cell. A Navia gathers
	 * gyullas for its controller as it moves; the maseitai do nothing special.
	 */
	public void onMove(NaviaDratpGame game, int pidx)
	{
		if (isNavia)
			game.updateGyullasPool(game.pieceDetails[pidx].controller, Constants.NAVIA_GATHER);
	}

	/**
	 * @return the Naviae a player may choose from
	 */
	public static PieceDefinitions[] naviae()
	{
		return new PieceDefinitions[] {KingNavia, KnightNavia};
	}

	/**
	 * @return the maseitai an army is drawn from
	 */
	public static PieceDefinitions[] maseitai()
	{
		return new PieceDefinitions[] {Koma, BlackGulled, Odd, Olip, Oriondober};
	}
}

package game.Acnos;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Fixed values of the game. Arrows are bit sets over the eight directions of the square board
 * (NW=0, N=1, NE=2, E=3, SE=4, S=5, SW=6, W=7, clockwise, N towards the higher rows).
 */
public final class AcnosConstants
{
	private AcnosConstants()
	{
	}

	public static final int NW = 1 << 0;
	public static final int N = 1 << 1;
	public static final int NE = 1 << 2;
	public static final int E = 1 << 3;
	public static final int SE = 1 << 4;
	public static final int S = 1 << 5;
	public static final int SW = 1 << 6;
	public static final int W = 1 << 7;

	/** Direction names, by direction index. */
	public static final String[] DIRECTION_NAMES = {"NW", "N", "NE", "E", "SE", "S", "SW", "W"};

	/** Column and row step of each direction. */
	public static final int[][] DIRECTION_STEPS = {{-1, 1}, {0, 1}, {1, 1}, {1, 0}, {1, -1}, {0, -1}, {-1, -1}, {-1, 0}};

	/**
	 * The arrows of each player's pieces, one piece of each, as the first player holds them (the
	 * second player's are turned half round). The index is the piece's offboard slot.
	 */
	public static final int[] PIECE_TYPES = {
		N,
		NE,
		N | S,
		N | E,
		NE | SW,
		NW | NE,
		N | NE,
		N | SE | SW,
		N | E | W,
		NW | NE | SE | SW,
		N | E | S | W,
		NW | N | NE,
	};

	/** Pieces each player places in the setup; the rest stay offboard. */
	public static final int START_PIECES = 8;

	/** The offboard slot of the treasure, after the piece slots. */
	public static final int OFFBOARD_TREASURE_LOCATION = PIECE_TYPES.length;

	/** Blockades that may stand on the board at once, placed by either player. */
	public static final int MAX_BLOCKADES = 4;

	/** Rows at each player's own edge where the treasure and new pieces go. */
	public static final int HOME_ROWS = 2;

	/**
	 * The phase that follows each phase when its action is done. START_ADD and MANAGE_QUEUE end by
	 * their own rules, and a turn ends after MOVE_2.
	 */
	public static final Map<AcnosTurnType, AcnosTurnType> TURN_PROGRESSION;
	static
	{
		final Map<AcnosTurnType, AcnosTurnType> m = new EnumMap<>(AcnosTurnType.class);
		m.put(AcnosTurnType.DROP_GOAL, AcnosTurnType.START_ADD);
		m.put(AcnosTurnType.SPECIAL_TURN, AcnosTurnType.MOVE_2);
		m.put(AcnosTurnType.ADD_PIECE, AcnosTurnType.MOVE_2);
		m.put(AcnosTurnType.ADD_BLOCKADE, AcnosTurnType.MOVE_2);
		m.put(AcnosTurnType.MOVE_1, AcnosTurnType.MOVE_2);
		m.put(AcnosTurnType.MOVE_2, AcnosTurnType.SPECIAL_TURN);
		TURN_PROGRESSION = Collections.unmodifiableMap(m);
	}
}

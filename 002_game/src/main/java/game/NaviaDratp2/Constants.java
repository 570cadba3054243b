package game.NaviaDratp2;

import aiai.core.action.standard.Option;

/**
 * The fixed layout of the game. The topology is 7 columns by 9 rows (cell = row*7 + col, row 0
 * at the bottom): rows 1 to 7 are the board, row 0 holds the first player's keep and row 8 the
 * second player's. Piece indices are fixed too: each player has one Navia and ARMY_SIZE maseitai.
 */
public class Constants
{
	public static final int COLS = 7;
	public static final int ROWS = 9;
	public static final int FIRST_BOARD_ROW = 1;
	public static final int LAST_BOARD_ROW = 7;
	public static final int CENTRE_ROW = 4;

	public static final int ARMY_SIZE = 5;
	public static final int NUM_PIECES = 2 * (ARMY_SIZE + 1);

	/**
	 * The home row of each player (index 0 unused); a player's Navia starts in its middle and the
	 * player's maseitai enter the board on it.
	 */
	public static final int[] HOME_ROW = {-1, FIRST_BOARD_ROW, LAST_BOARD_ROW};

	/**
	 * The piece index of each player's Navia (index 0 unused).
	 */
	public static final int[] I_NAVIA = {-1, 0, ARMY_SIZE + 1};

	/**
	 * The piece indices of each player's maseitai (index 0 unused).
	 */
	public static final int[][] I_MASEITAI = {
		{},
		{1, 2, 3, 4, 5},
		{7, 8, 9, 10, 11}
	};

	/**
	 * The keep cells of each player (index 0 unused). Pieces in the keep fill it from the first
	 * cell on, so with k pieces off the board the next one goes to KEEP_CELLS[owner][k].
	 */
	public static final int[][] KEEP_CELLS = {
		{},
		{1, 2, 3, 4, 5},
		{57, 58, 59, 60, 61}
	};

	/**
	 * The option code of each piece's options (such as a Navia's Line Over); every piece has its
	 * own, within Option.MAX_OPTIONS.
	 */
	public static final int[] PIDX_TO_OPTION = new int[NUM_PIECES];
	static
	{
		for (int p = 0; p < NUM_PIECES; p++)
			PIDX_TO_OPTION[p] = p % Option.MAX_OPTIONS;
	}

	/** Gyullas each player holds at the start unless the .mgl says otherwise ("startGyullas"). */
	public static final int START_GYULLAS = 3;

	/** Gyullas a Navia gathers for its controller each time it moves. */
	public static final int NAVIA_GATHER = 1;

	/** Consecutive passes (one by each player) that end the game in a draw. */
	public static final int PASSES_TO_DRAW = 2;
}

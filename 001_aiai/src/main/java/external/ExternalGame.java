package external;

/**
 * A game written outside the framework, loaded by ExternalGameManager from the class named by the
 * .mgl's "extensionClass". Players are numbered from 1, and moves are chosen by their index in the
 * current move list.
 */
public interface ExternalGame {
	/**
	 * Sets up the starting position.
	 *
	 * @param json the whole game configuration as JSON text
	 */
	void init(String json);

	/** @return the number of moves available now */
	int numMoves();

	/** Plays the nth move of the current move list. */
	void applyNthMove(int n);

	/**
	 * @return the notation of the nth move: a cell ("a1"), "a1-b2", "xa1", "a1xb2", "a1->Name",
	 * "Pass" or "Swap". Anything after ";" is ignored by the manager.
	 */
	String actionDescription(int n);

	/** @return the player to move, from 1 */
	int getOwner();

	boolean isTerminal();

	/** @return 1 for a win of the player, -1 for a loss, 0 for a draw or an open game */
	int mcScore(int player);

	ExternalGame deepCopy();

	/**
	 * @param moveIndex negative for the hash of the position; otherwise the index of a move
	 * @return the position hash, the XOR change the move would make to it, or -1 when the game
	 * gives no such change (the manager then plays the move on a copy)
	 */
	long hash(int moveIndex);

	/** @return true if calcHeuristics, isStable and recommendedMoveOrder are worth calling */
	boolean isHeuristic();

	/** @return scores indexed by player (slot 0 unused), or null */
	int[] calcHeuristics();

	/** Passes the turn to the next player without changing the board. */
	void nullMove();

	boolean isStable();

	/** @return move indices in the order a search should try them, or null for no preference */
	int[] recommendedMoveOrder();

	/** @return the pieces to draw, each as "pieceKey#PlayerName#cell" */
	String[] drawables();

	String stateDescription();
}

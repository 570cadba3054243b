package external;

import java.util.Map;

/**
 * Second form of the plug-in game: it is given the parsed configuration, is asked for a move order
 * with the search's context, and its hash is always the hash of the whole position.
 * ExternalGameManager plays it through ExternalGameV2Adapter.
 */
public interface ExternalGameV2 {
	/**
	 * Sets up the starting position.
	 *
	 * @param json the whole game configuration
	 */
	void init(Map<String,Object> json);

	/** @return the number of moves available now */
	int numMoves();

	/** Plays the nth move of the current move list. */
	void applyNthMove(int n);

	/** @return the notation of the nth move, as for ExternalGame */
	String actionDescription(int n);

	/** @return the player to move, from 1 */
	int getOwner();

	boolean isTerminal();

	/** @return 1 for a win of the player, -1 for a loss, 0 for a draw or an open game */
	int mcScore(int player);

	ExternalGameV2 deepCopy();

	/** @return the hash of the current position, whatever the index */
	long hash(int moveIndex);

	boolean isHeuristic();

	/** @return scores indexed by player (slot 0 unused), or null */
	int[] calcHeuristics();

	/** Passes the turn to the next player without changing the board. */
	void nullMove();

	boolean isStable();

	/** @return move indices in the order a search should try them, or null for no preference */
	int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits);

	/** @return the pieces to draw, each as "pieceKey#PlayerName#cell" */
	String[] drawables();

	String stateDescription();
}

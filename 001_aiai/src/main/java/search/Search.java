package search;

import aiai.core.domain.Domain;
import aiai.core.utility.WorkerListener;

import java.util.EnumSet;
import java.util.Map;

import search.book.Book;
import search.node.DisplayNode;
import search.node.Node;

/**
 * 
 * Interface for all search methods
 */
public interface Search {

	int MC_WIN = 1;
	int MC_LOSS = -1;
	int MC_DRAW = 0;
	/**
	 * Returned for states that are not game-ending. MC_FAULT marks a failed evaluation.
	 */
	int MC_UNKNOWN = -2; // not a final state of the game
	int MC_FAULT = -3; // should never get here - out of memory or whatever

	/**
	 * Keys for the map returned by stats().
	 */
	String ITS_KEY = "Iterations";
	String DEPTH_KEY = "Depth";
	String SECS_KEY = "Seconds";
	String SPEED_KEY = "Its/sec";
	String KEY_NODE_STATS = "NodeStats";
	String KEY_SORTED_NODES = "SortedNodeList";
	String KEY_PV = "PV";
	String KEY_EARLY_EXIT_REASON = "earlyExitReason";
	String KEY_SEARCH_SCORE = "searchScore";

	/**
	 * 2^30 − 1 = 1073741823. MIN_VAL is its exact negation, so negamax can flip any score without
	 * overflow.
	 */
	int MAX_VAL = (1 << 30) - 1;			// Win score
	int MIN_VAL = -MAX_VAL;												// Lose score
	/**
	 * For example, a win found at ply 3 scores MAX_VAL − 300000.
	 */
	int WIN_DILUTION_FACTOR = 100000;										// bumps win/loss up/down to prefer early or later

	/**
	 * Scores below this are losses forced within 100 plies (MIN_VAL + 10,000,000). WIN_THRESHOLD
	 * mirrors it.
	 */
	int LOSS_THRESHOLD = MIN_VAL + WIN_DILUTION_FACTOR*100 ;
	int WIN_THRESHOLD = MAX_VAL - WIN_DILUTION_FACTOR*100 ;

	/**
	 * Run a search algorithm
	 * 
	 * @param searchListener Callback object to allow the UI to display search progress
	 * @param domain The domain that is to be searched
	 * @param endings Endgame database (optional)
	 * @return String label of the move that should be returned by the search (if valid)
	 */
	String search(WorkerListener searchListener, Domain domain, Book endings) throws Exception;

	/**
	 * Ponder the current move, i.e. run a search without returning the move selection
	 * 
	 * @param listener Callback object to allow the UI to display search progress
	 * @param d The domain that is to be searched
	 * @param endings Endgame database (optional)
	 * @param initialNode The root node of the search
	 * @param selectedMove The move that was selected
	 */
	void ponder(WorkerListener listener, Domain d, Book endings, Node initialNode, String selectedMove) throws Exception;

	/**
	 * @return true if the search state remains valid and can be continued
	 */
	boolean isSearchValid();

	/**
	 * @return root display node
	 */
	DisplayNode rootNode();

	/**
	 * @return root raw node
	 */
	Node rawRootNode();

	/**
	 * @return search statistics
	 */
	Map<String, Object> stats();

	/**
	 * @return a list of search types
	 */
	EnumSet<SearchTypes> searchTypes();

	/**
	 * Initialise the search algorithm with these parameters
	 * 
	 * @param params Parameter list
	 */
	void init(Map<String, Object> params);

	/**
	 * Set the random seed
	 * 
	 * @param sampleSeed
	 */
	void setRandomSeed(long sampleSeed);

	Map<String,Object> defaults();

	/** Enable extra program debugging (slows execution) */
	void enableDebug();

}

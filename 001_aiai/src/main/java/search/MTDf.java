package search;

import aiai.core.Definitions;
import aiai.core.action.ActionInstance;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.FastMaths;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONUtilities;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import search.ab.TimeoutException;
import search.book.Book;
import search.hash.ABMoveHashEntry;
import search.hash.HashTable;
import search.hash.MTDfHashEntry;
import search.node.AlphaBetaNode;
import search.node.DisplayNode;
import search.node.Node;
import search.util.Formatting;
import search.util.NodeHelper;
import search.util.NodeSorters;

/**
 * <p>MTD-f search with iterative deepening, a position table holding bounds, and move ordering heuristics
 * (hash move, killers, history, counter moves).</p>
 * <p>Terminal positions are scored by terminalState, so wins and losses found within the search horizon end the deepening early.</p>
 */
@ClassDescription(desc = "MTD-f")
public final class MTDf extends MinimaxBase
{
    /**
     * Half of this bound separates proven wins and losses from heuristic scores, and negating any
     * score in the range -MAX_SCORE..MAX_SCORE stays within int. A win at depth 3 scores
     * 1073741823 - 300000 = 1073441823. Scores stay above MAX_SCORE/2 = 536870911 up to depth
     * 5368.
     */
    private static final int MAX_SCORE = MAX_VAL;

    private boolean useGameOrder = true;
    private long startT, stopT;

    private int searchDepth;
    private boolean useHistoryHeuristic = true;
    private boolean useKillers = true;
    private boolean useQuintessence = true;
    private boolean failFast = true;
    public HashTable moveTable, positionTable;
    private int tableSize = 24;
    private final static int MOVE_TABLE_SIZE = 16;
    private int bestMove = -1;
	private boolean useBounds = true;
	private boolean useMoveCounters = true;

	/**
	 * Creates the root node and fresh move and position tables before a new search.
	 * @param newDomain	Domain to solve.
	 */
	@Override
	protected void resetSearch(final MinimaxGame newDomain)
	{
		final int n = newDomain.numActions();
		rootNode = new AlphaBetaNode(newDomain.getOwner(), null, 0, n);
		activePlayer = newDomain.getOwner();
		iterations = 0;
		moveTable = new HashTable(ABMoveHashEntry.class, MOVE_TABLE_SIZE);
		positionTable = new HashTable(MTDfHashEntry.class, tableSize);
		searchDepth = 0;
		bestMove = -1;
        isSearchValid = false;
		newDomain.prepareForSearch();
	}

	@Override
	protected String continueSearch(final WorkerListener searchListener, final MinimaxGame newDomain, final Book endings) throws Exception
	{
		MinimaxGame domain = newDomain.deepCopy();
		listener = searchListener;
        isSearchValid = true;
        startT = System.currentTimeMillis();
        stopT = startT + (long) (searchMaxSeconds*1000.0);
        stats.clear();

		if (listener != null) listener.startWork(1000);		

		// iterative deepening: negamax is called repeatedly with increasing search depth
        startNegamax(domain);
		if (!quietMode) System.out.println("Move table stats: " + moveTable.report());
		if (!quietMode) System.out.println("Position table stats: " + positionTable.report());

		Node bestNode = null;		
		// bestMove is -1 when no depth completed; the else branch then plays a random legal move.
		if (bestMove >= 0) bestNode = rootNode.nthChild(bestMove);// search was successful

		if (bestNode != null)
		{
			final String bestMoveLabel = domain.actionDescription(bestNode.n());			
			if (listener != null) listener.endWork("Selected move " + bestMoveLabel + 
					", depth=" + searchDepth + ", " + Definitions.nodp.format((double) iterations/((System.currentTimeMillis() - startT)/1000.0)) + "its/s");

			final Node[] sortedNodes = NodeSorters.abSort(rootNode, bestNode, domain.getOwner());	// sort the root children for the player to move
		
			// write back sorted list of sorted legal moves to the stats
			stats.put("SortedNodeList", sortedNodes);			
		
			NodeHelper.fillStats(domain, rootNode, stats, iterations, (System.currentTimeMillis() - startT)/1000.0);
			stats.put("Depth", searchDepth);
			return bestMoveLabel;
		}
		else
		{
			Formatting.debugDomain(domain);
			isSearchValid = false;
			return domain.actionDescription(rand.nextInt(domain.numActions())); //pick a move at random
		}
	}

	/**
	 * Deepens the MTD-f search one ply at a time until the depth limit, a timeout or a proven win or loss.
	 * @param domain Domain for negamax search.
	 */
	private void startNegamax(final MinimaxGame domain) throws Exception {

		int bestValue = 0;
		final AlphaBetaNode node = (AlphaBetaNode)rootNode;
		// The root entry is fetched once; its chosen move is the search result after each depth.
		final MTDfHashEntry rootEntry = (MTDfHashEntry)positionTable.getOrCreate(domain.hash());
		while (maxDepth <= 0 || searchDepth <= maxDepth) {
			try {
				MinimaxGame domState = domain.deepCopy();
				domState.reify();
				int alpha = -MAX_SCORE;
				int beta = MAX_SCORE;

				//try to find the true minimax value by searching until lower and upper bounds meet
				while (alpha < beta) {
					// Each probe is a null window (target-1, target). A result below the target
					// (a fail low) becomes the new upper bound; otherwise it raises the lower
					// bound. The loop ends when the two meet. bestValue carries over from the
					// previous depth as the first guess.
					final int target = Math.max(bestValue, alpha + 1);
					bestValue = negamax(node, domState,0, null, target-1, target);
					if (bestValue < target) beta = bestValue;
					else alpha = bestValue;
				}
				node.setValue(bestValue, searchDepth, alpha, beta);
				node.setVisits(iterations);
				// This is read only after a depth finishes its probes. A timeout thrown mid-pass
				// skips it, so bestMove keeps the choice from the last completed depth, or -1 if
				// none finished.
				bestMove = rootEntry.chosen;
				
				// Terminal scores are offset by depth*100000, so anything beyond half of MAX_SCORE
				// can only come from terminalState.
				if ((bestValue < -(MAX_SCORE/2))||(bestValue > (MAX_SCORE/2))) {
					break; // a win or loss was found, deeper searches are not needed
				}
			}
			catch (final TimeoutException e) {
				if (!quietMode) System.out.println("Early exit at depth " + searchDepth + " after " + (System.currentTimeMillis()-startT) + "ms - interrupted mid-pass");
				break;
			}
			searchDepth++;
		}
	}

	/**
	 * Negamax alpha-beta search with a position table storing bounds, used for the null-window probes of MTD-f.
	 * @param parent node to record root children in, or null below the root
	 * @param domState current game state
	 * @param depth current search depth
	 * @param lastMove move table entry of the move leading here, or null at the root
	 * @param minV lower bound of the window
	 * @param maxV upper bound of the window
	 * @return the value of the position for the player to move
	 */
	private int negamax(final AlphaBetaNode parent, final MinimaxGame domState, final int depth, final ABMoveHashEntry lastMove, final int minV, final int maxV) throws Exception
	{
		// check to see if we're timing out
		if ((searchMaxSeconds > 0.0)&&(System.currentTimeMillis() > stopT)) throw new TimeoutException();
		if ((listener != null)&&(listener.isStopRequested())) throw new TimeoutException();

		final long hash = domState.hash(); //relative definition of this state
		final MTDfHashEntry entry = (MTDfHashEntry)positionTable.getOrCreate(hash);
		entry.resetIfSearchDepthChanged(searchDepth);

		int alpha = minV, beta = maxV;
		//try to save some time by checking for updated bounds
		if (useBounds) {
			// A stored bound that already lies outside the window decides this node without
			// searching; otherwise the window is narrowed to the stored bounds.
			if (entry.lowerbound >= maxV) return entry.lowerbound; //fail-high
			else if (entry.upperbound <= minV) return entry.upperbound; //fail-low
			else {
				alpha = Math.max(minV, entry.lowerbound);
				beta = Math.min(maxV, entry.upperbound);
			}
		}

		if (domState.isTerminal())
		{
			return entry.update(terminalState(domState, depth), alpha, beta);
		}
		else if (depth == searchDepth){
			return entry.update(heuristic(domState, entry, depth), alpha, beta);	// evaluate and return the heuristic value from negamax
		}
		// search the previously chosen move first; a cut-off there avoids ordering the other moves
        int bestValue = -MAX_SCORE;
		if (failFast)
		{
			final int bestResponse = entry.chosen;
			// The stored move may be -1 or outside this position's move range, so it is only tried
			// when it is a valid index.
			if (bestResponse >= 0 && bestResponse < domState.numActions()) {
				final long moveHash = domState.relativeActionHash(bestResponse);
				final ABMoveHashEntry mvEntry = (ABMoveHashEntry)moveTable.getOrCreate(moveHash);
				final MinimaxGame nextState = domState.deepCopy();
				final ActionInstance action = domState.generateActions().get(bestResponse);
				nextState.applyActionOrIndex(bestResponse, action);
				final int its = iterations;

				// When the same player moves again, the value is not negated and the window is
				// passed unchanged.
				if (domState.getOwner() == nextState.getOwner())	 // consecutive move by same player - don't swap alpha and beta
				{
					bestValue = negamax(null, nextState, depth + 1, mvEntry, alpha, beta);
				}
				else	// standard zero-sum rule for 2 player domain
				{
					bestValue = -negamax(null, nextState, depth + 1, mvEntry, -beta, -alpha);
				}
				
				// parent is non-null only at the root, so only root children get display nodes.
				// The iteration difference is the number of evaluations made below this move.
				if (parent != null) updateChild(parent, domState.getOwner(), nextState, bestResponse, iterations - its, bestValue, searchDepth, alpha, beta);

				//if we made a cut off, we don't need to sort moves
				if (bestValue >= beta) return entry.update(bestValue, alpha, beta);
			}
		}
		// Without a cut-off the fail-fast move's value still counts towards the best value.
        int searchAlpha = Math.max(alpha, bestValue), searchBeta = beta;

		final int[] moves = getOrder(domState, entry, lastMove, depth);
		for (final int moveIndex : moves) {
			if (bestValue >= beta) return entry.update(bestValue, alpha, beta);

			final long moveHash = domState.relativeActionHash(moveIndex);
			final ABMoveHashEntry mvEntry = (ABMoveHashEntry)moveTable.getOrCreate(moveHash);
			// butterflyValue counts searches of a move and histValue counts its cut-offs. A
			// cut-off also undoes the butterfly increment. Searched 3 times with 2 cut-offs gives
			// butterfly 1 and hist 2, so getOrder ranks it early.
			mvEntry.butterflyValue++;
			final MinimaxGame nextState = domState.deepCopy();
			ActionInstance move = domState.generateActions().get(moveIndex);
			nextState.applyActionOrIndex(moveIndex, move);
			
			final int its = iterations;
			final int childValue;
			if (domState.getOwner() == nextState.getOwner()) //consecutive move by same player - don't swap alpha and beta
			{
				childValue = negamax(null, nextState, depth + 1, mvEntry, searchAlpha, searchBeta);
			}
			else	// standard zero-sum rule for 2 player domain
			{
				childValue = -negamax(null, nextState, depth+1, mvEntry, -searchBeta, -searchAlpha);
			}

			if (parent != null) updateChild(parent, domState.getOwner(), nextState, moveIndex, iterations - its, childValue, searchDepth, alpha, beta);

			if (childValue > bestValue)
			{
				bestValue = childValue;
				entry.chosen = moveIndex;
			}
			// Only the window passed to later children narrows. alpha and beta stay as entered so
			// the table update sees the original window.
			searchAlpha = Math.max(searchAlpha, bestValue);
			if (bestValue >= beta)
			{
				if (useHistoryHeuristic) {
					mvEntry.histValue++;
					mvEntry.butterflyValue--;
				}
				// The killer and counter move are recorded on every cut-off, whatever the flags
				// say.
				entry.lastKiller = moveIndex;
				if (lastMove != null) lastMove.counterMove = moveHash;
			}
		}
		return entry.update(bestValue, alpha, beta);
	}

	/**
	 * Orders the moves: previously chosen move, killer, history moves, counter moves, then the remaining moves in game or random order.
	 * The returned array holds each move at most once and may be shorter than the number of actions.
	 */
	private int[] getOrder(final MinimaxGame domState, final MTDfHashEntry entry, final ABMoveHashEntry lastMove, final int depth)
	{
		final int actionCount = domState.numActions();
		final boolean[] isInList = new boolean[actionCount];
		final int[] results = new int[actionCount];
		int pos = 0;
		final int[] order = useGameOrder ? domState.recommendedMoveOrder(activePlayer, searchDepth, depth, -1) :
											FastMaths.randomPermutation(rand, actionCount);
		// With failFast the chosen move was already searched in negamax. It is still marked, so it
		// is neither repeated nor counted here, and the result is one shorter.
		if (entry.chosen >= 0 && entry.chosen < isInList.length) { //could be -1 if no move was chosen yet
			if (!failFast) results[pos++] = entry.chosen; //with fail-fast this move has already been searched
			isInList[entry.chosen] = true;
		}
		if (useKillers) {
			final int killer = entry.lastKiller;
			if (killer >= 0 && killer < isInList.length) {
				if (!isInList[killer]) {
					results[pos++] = killer;
					isInList[killer] = true;
				}
			}
		}
		if (useHistoryHeuristic) {
			for (int mv = 0; mv < actionCount; mv++) {
				if (!isInList[mv]) {
					final ABMoveHashEntry mvEntry = (ABMoveHashEntry)moveTable.getOrCreate(domState.relativeActionHash(mv));
					// A move qualifies when its cut-offs outnumber its searches without a cut-off.
					// getOrCreate here may add table entries for moves not yet searched.
					if (mvEntry.butterflyValue < mvEntry.histValue) {
						results[pos++] = mv;
						isInList[mv] = true;
					}
				}
			}
		}
		if (useMoveCounters && lastMove != null) {
			for (final int mv : order) {
				if (!isInList[mv]) {
					final long moveHash = domState.relativeActionHash(mv);
					// Counter moves are matched by relative move hash, not by index.
					if (moveHash == lastMove.counterMove) {
						results[pos++] = mv;
						isInList[mv] = true;
					}
				}
			}
		}

		for (final int mv : order) { //remaining moves in the base order
			if (!isInList[mv]) {
				results[pos++] = mv;
				isInList[mv] = true;
			}
		}
		// The array is trimmed when some moves were skipped or the base order did not list every
		// index.
		if (pos == results.length) {return results;}
		else {return Arrays.copyOf(results, pos);}
	}
	
	private static void updateChild(final AlphaBetaNode parent, final int owner, final MinimaxGame state, final int idx, final int its, final int bestCase, final int searchDepth, final int alpha, final int beta)
	{
		AlphaBetaNode child = parent.nthChild(idx);

		if (child == null)
		{
			child = new AlphaBetaNode(owner, parent, idx, state.numActions());
			parent.addChild(child);
		}

		child.setValue(bestCase, searchDepth, alpha, beta);
		child.setVisits(child.visits() + its);
	}

	@Override
	public final void init(final Map<String, Object> paras)
	{
        final Map<String, Object> defaults = defaults();

		// A value of 0 or below disables the time limit, and a searchDepth of 0 or below removes
		// the depth limit.
		searchMaxSeconds = (float)JSONUtilities.findDouble(paras, "maxSearchSecs", defaults);
		quietMode = JSONUtilities.findBoolean(paras, "quietMode", defaults);
		maxDepth = JSONUtilities.findInt(paras, "searchDepth", defaults);
		useGameOrder = JSONUtilities.findBoolean(paras, "useGameOrder", defaults);
	    useMoveCounters = JSONUtilities.findBoolean(paras, "useMoveCounters", defaults);
	    useQuintessence = JSONUtilities.findBoolean(paras, "useQuintessence", defaults);
	    failFast = JSONUtilities.findBoolean(paras, "failFast", defaults);
	    useKillers = JSONUtilities.findBoolean(paras, "useKillers", defaults);
	    useBounds = JSONUtilities.findBoolean(paras, "useBounds", defaults);
        useHistoryHeuristic = JSONUtilities.findBoolean(paras, "useHistory", defaults);
        tableSize = JSONUtilities.findInt(paras, "hashTableSize", defaults());
	}

	@Override
	public final Map<String, Object> defaults()
	{
		final Map<String, Object> p = new HashMap<>();
		p.put("maxSearchSecs", 1.0);
		p.put("quietMode", true);
		p.put("simulationsPerVisit", 100);
 		p.put("searchDepth", -1);
 		p.put("useGameOrder", true);
 		p.put("useMoveCounters", true);
 		p.put("useQuintessence", true);
 		p.put("failFast", true);
 		p.put("useKillers", true);
 		p.put("useBounds", true);
		p.put("useHistory", true);
		p.put("hashTableSize", 24);
		return p;
	}

	private String getFlags()
	{
		final StringBuilder sb = new StringBuilder();
		if (failFast) sb.append("f");
	    if (useGameOrder) sb.append("o");
	    if (useQuintessence) sb.append("q");
	    if (useHistoryHeuristic) sb.append("B");
	    if (useKillers) sb.append("K");
		return sb.toString();
	}

	@Override
	public final String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("MTD-f");
		sb.append(" + ").append(getFlags());
		sb.append(" (");
		if (maxDepth > 0)
		{
			sb.append("depth=").append(maxDepth);
		}
		if (searchMaxSeconds > 0.0)
		{
			if (maxDepth > 0) sb.append(", ");
			sb.append("t=").append(Definitions.twodp.format(searchMaxSeconds)).append("s");
		}
		sb.append(")");
		return sb.toString();
	}

	private int heuristic(final MinimaxGame domState, final MTDfHashEntry entry, final int depth)
	{
		iterations++;
		// Zero marks a value that has not been cached yet, so positions whose score is exactly 0
		// are evaluated again each time. Iterations count cached lookups as well.
		if (entry.heuristicValue != 0) return entry.heuristicValue;
		MinimaxGame copy = domState.deepCopy();
		int dpth = depth;
		if (useQuintessence) { // play the recommended move until the position is stable
			// This loop ends only when the copy becomes stable or terminal. dpth grows with each
			// forced move so that a terminal result is scored at its real depth.
			while (true) {
				if (copy.isStable()) break;
				dpth++;
				copy.applyNthAction(copy.recommendedMoveOrder(activePlayer, searchDepth, depth, -1)[0]);
				if (copy.isTerminal()) {
					final int terminal = terminalState(copy, dpth);
					return (copy.getOwner() == domState.getOwner()) ? terminal : -terminal;
				}
			}
		}
		final int[] scores = copy.calcHeuristics();

		// the owner's heuristic minus those of the other players
		int score = 0;
		// Player indices start at 1, and scores[0] is ignored. For owner 1 and scores {x, 10, 4},
		// the score is 10 - 4 = 6.
		for (int p = 1; p < scores.length; p++) score += (p == domState.getOwner()) ? scores[p] : -scores[p];
		entry.heuristicValue = score;
		return score;
	}

	@Override
	protected int terminalState(final MinimaxGame domState, final int depth)
	{
		iterations++;
		switch (domState.mcScore(domState.getOwner())) {
			// The depth penalty makes nearer wins score higher and distant losses score less
			// badly.
			case MC_LOSS: return -MAX_SCORE + depth*WIN_DILUTION_FACTOR; // player to move has lost so low as possible
			case MC_DRAW: return 0; // draw
			case MC_WIN: return MAX_SCORE - depth*WIN_DILUTION_FACTOR; // player to move has won so as high as possible
			default: return 0; // not a game
		}
	}

	@Override
	public final DisplayNode rootNode()
	{
		return rootNode;
	}

	@Override
	public final Map<String, Object> stats()
	{
		return stats;
	}

	@Override
	public Node rawRootNode()
	{
		return rootNode;
	}
	@Override
	public EnumSet<SearchTypes> searchTypes()
	{
		return EnumSet.of(SearchTypes.HEURISTIC, SearchTypes.TREE, SearchTypes.BASIC);
	}
}

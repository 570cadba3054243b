package search;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.WorkerListener;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import search.ab.TimeoutException;
import search.book.Book;
import search.node.AlphaBetaNode;
import search.node.Node;
import search.node.NodeStats;
import search.util.NodeSorters;

/**
 * A simple (by default) minimax implementation.
 */
@ClassDescription(desc = "Minimax search")
public final class Minimax extends MinimaxBase
{
    private static final int MAX_SCORE = MAX_VAL;

    private int[] pv;

    /**
	 * Initialises the search before a search run; creates the root node.
	 * @param domain Domain to solve
	 */
	@Override
	protected void resetSearch(final MinimaxGame domain)
	{
		final int n = domain.numActions();
		rootNode = new AlphaBetaNode(domain.getOwner(), null, 0, n);
		activePlayer = domain.getOwner();
		iterations = 0;
        isSearchValid = false;
		domain.prepareForSearch();
	}

	@Override
	protected String continueSearch(final WorkerListener searchListener, final MinimaxGame newDomain, final Book endings) throws Exception
	{
        MinimaxGame domain = newDomain.deepCopy();
        final int n = domain.numActions();
        listener = searchListener;
        isSearchValid = true;
        final long start_at = System.currentTimeMillis();
        final long stop_at = start_at + (long) (searchMaxSeconds * 1000.0);
        stats.clear();
        pv = new int[100];
        // With a single legal move, the result is returned before any search or progress
        // reporting.
        if (n == 1 && allowShortcuts) return singleActionChoice(domain); // shortcut for single-action
        if (listener != null) listener.startWork(1000);
        // Test each move to see which resulting position looks most promising
        int searchDepth = 1;
        final int numActions = domain.numActions();
    iterate:
        while ((maxDepth <= 0 || searchDepth <= maxDepth) && (searchMaxSeconds <= 0.0 || System.currentTimeMillis() < stop_at))
        {
            // A timeout only breaks this inner loop. The outer condition then sees the expired
            // time and stops, and root children from moves finished in that pass are kept.
            for (int i = 0; (i < numActions) && (searchMaxSeconds <= 0.0 || System.currentTimeMillis() < stop_at); ++i) try
            {
                final MinimaxGame domState = domain.deepCopy();
                domState.applyNthAction(i);
                // The depth is 1 because the root move has already been applied to domState.
                final int score = minimax(domState, listener, stop_at, searchDepth, 1);
                // Create nodes for moves as they are evaluated
                final AlphaBetaNode child = new AlphaBetaNode(domState.getOwner(), rootNode, i, 0);
                child.setValue(score, searchDepth, -1, -1);
                rootNode.addChild(child);
                if (listener == null) continue;
                // Progress is reported in thousandths to match startWork(1000). 0.5 s into a 1 s
                // search gives 500. The check avoids dividing by zero when no time limit is set.
                if (stop_at > start_at) listener.reportProgress((int) (1000L * (System.currentTimeMillis() - start_at) / (stop_at - start_at)));
                listener.reportProgress(domain.actionDescription(i) + " @depth " + searchDepth + " = " + score);
                if (listener.isStopRequested()) break iterate; // user has asked us to stop
            } catch (final TimeoutException e) {
                break;
            }
            if (listener != null && listener.isStopRequested()) break; // we got told to stop while calculating a node: we need to break out of the loop
            ++searchDepth;
        }
        final Node bestNode = rootChoice(domain);
        final String bestMoveLabel = domain.actionDescription(bestNode.n());
        if (listener != null) listener.endWork("Selected move " + bestMoveLabel + ", depth=" + (searchDepth - 1) + ", " + Definitions.nodp.format((double) iterations / ((System.currentTimeMillis() - start_at) / 1000.0)) + "its/s");
        stats.put("NodeStats", moveValues(domain));
        stats.put("Iterations", iterations);
        stats.put("Seconds", (System.currentTimeMillis() - start_at)/1000.0);
        return bestMoveLabel;
	}

	private int minimax(final MinimaxGame domState, final WorkerListener searchListener, final long stop_at, final int searchDepth, final int depth) throws Exception
	{
        if (searchMaxSeconds > 0.0 && System.currentTimeMillis() > stop_at) throw new TimeoutException(); // time expired
        if (listener != null && listener.isStopRequested()) throw new TimeoutException(); // stop signal

        if (domState.isTerminal()) return terminalState(domState, depth); // base case (game over)
        // recursive case
        if (depth == searchDepth) return heuristic(domState, depth); // heuristic(state)
        // The side is chosen by comparing the owner with the root player rather than by
        // alternating. This means consecutive moves by the same player are still maximised or
        // minimised correctly.
        if (activePlayer == domState.getOwner())
        {
            int v = -MAX_SCORE;
            for (int i = 0; i < domState.numActions(); ++i)
            {
                final MinimaxGame nextState = domState.deepCopy();
                nextState.applyNthAction(i);
                final int score = minimax(nextState, searchListener, stop_at, searchDepth, depth + 1);
                if (score > v) { v = score; addToPV(nextState, depth, i, v); }
            }
            return v;
        }
        else
        {
            int v = MAX_SCORE;
            for (int i = 0; i < domState.numActions(); ++i)
            {
                final MinimaxGame nextState = domState.deepCopy();
                nextState.applyNthAction(i);
                final int score = minimax(nextState, searchListener, stop_at, searchDepth, depth + 1);
                if (score < v) { v = score; addToPV(nextState, depth, i, v); }
            }
            
            return v;
        }
    }

    /**
     * Stores the currently best move at the given depth of the principal variation, growing the array when needed.
     * @param state State reached by the move.
     * @param depth Depth of the move.
     * @param move Index of the move.
     * @param value Value of the move.
     */
    protected void addToPV(final MinimaxGame state, final int depth, final int move, final int value)
    {
        // The array doubles when the depth reaches its length, so depth 100 with length 100 grows
        // it to 200.
        if (depth >= pv.length)
        {
            int[] temp = new int[pv.length * 2];
            System.arraycopy(pv, 0, temp, 0, pv.length);
            pv = temp;
        }
        pv[depth] = move;
    }

    /**
	 * Builds the statistics for the root node children, in sorted order if a sorted list is available.
     * @param domain Domain containing the move list of the current state.
	 * 
	 * @return A list of node statistics for the root children.
	 */
	protected List<NodeStats> moveValues(final MinimaxGame domain)
	{
		final List<NodeStats> nodeStats = new ArrayList<>();
		// rootChoice stores the sorted list. When it is absent, the unsorted children are used,
		// and null entries get a placeholder.
		Node[] sortedNodes = (Node[])stats.get("SortedNodeList");
		if (sortedNodes == null) sortedNodes = rootNode.children();
		for (Node n : sortedNodes)
		{
			if (n != null) nodeStats.add(new NodeStats(n, domain.actionDescription(n.n())));
			else nodeStats.add(new NodeStats(-1, "null")); // placeholder for a missing child
		}
		return nodeStats;
	}

    @Override
    public final Node rootNode()
	{
		return rootNode;
	}

	@Override
	public final String toString()
	{
		return "minimax (maxDepth = " + maxDepth + ", secs=" + Definitions.twodp.format(searchMaxSeconds) + ")";
    }

	@Override
	public final Map<String, Object> stats()
	{
		return stats;
	}

    /**
     * Sorts the root children according to the backed up score,
	 * and copies the reordered array into the stats.
     */
    protected Node rootChoice(final Domain domain)
    {
	    // The first sorted node is taken as the best move for the root owner.
	    final Node[] options = NodeSorters.abSort(rootNode, null, domain.getOwner());
        stats.put("SortedNodeList", options);
        return options[0];
    }

    /**
     * This shortcut for 1 action calculates stats for the 1 result.
     * @param domain Current domain
     * @return The action label
     */
    protected String singleActionChoice(final MinimaxGame domain)
    {
        if (!quietMode) System.out.println("Move " + domain.historyCount() + ": returning only legal move, " + domain.actionDescription(0));
        final Node child = new AlphaBetaNode(domain.getOwner(), rootNode, 0, 0);
        rootNode.addChild(child);
        stats.put("Iterations", 1);
        stats.put("Seconds", 0.0);
        stats.put("Its/sec", 0);
        stats.put("SortedNodeList", rootNode.children());
        return domain.actionDescription(0);
    }

    @Override
    public final EnumSet<SearchTypes> searchTypes()
	{
		return EnumSet.of(SearchTypes.HEURISTIC, SearchTypes.TREE, SearchTypes.EXPERIMENTAL);
	}
    @Override
	public Node rawRootNode()
	{
		return rootNode;
	}
}

package search;

import aiai.core.domain.Domain;
import aiai.core.domain.TurnType;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.FastMaths;
import aiai.core.utility.WorkerListener;

import java.util.EnumSet;

import search.book.Book;
import search.node.DisplayNode;
import search.node.Node;
import search.node.SimpleNode;
import search.util.Feedback;
import search.util.NodeHelper;
import search.util.NodeSorters;

/**
 * Upper Confidence bounds applied to Trees: Monte Carlo tree search that descends by UCB1, adds one
 * node per iteration, scores it by a random playout and backs the result up the path.
 * <p>
 * Each node belongs to the player who made the move into it and holds that player's results, so a
 * node's children are compared from the point of view of the player to move at the node. Chance
 * turns are followed by drawing the move by its weight.
 */
@ClassDescription(desc = "UCT (Monte Carlo tree search with UCB1 selection)")
public class UCT extends BaseSearch
{
	protected Node rootNode;
	protected Feedback feedback;
	protected WorkerListener listener;

	@Override
	void resetSearch(Domain domain)
	{
		int n = domain.numActions();
		rootNode = newNode(domain.getOwner(), null, 0, n, domain);
		isSearchValid = false;
		domain.prepareForSearch();
	}

	@Override
	protected String continueSearch(WorkerListener searchListener, Domain newDomain, Book endings) throws Exception
	{
		final Domain domain = newDomain.deepCopy();
		final int n = domain.numActions();

		listener = searchListener;
		feedback = new Feedback(listener, domain, rootNode, searchMaxIterations, searchMaxSeconds, this.getClass().getSimpleName());
		isSearchValid = true;

		if (n == 1 && allowShortcuts)
			return singleActionChoice(domain);

		Node bestMove = buildTree(domain);
		if (bestMove == null)
		{
			isSearchValid = false;
			throw new UnsupportedOperationException(getClass().getSimpleName() + " did not find any viable moves with " + rootSelectionMode);
		}
		return domain.actionDescription(bestMove.n());
	}

	/**
	 * @param owner the player who made the move into the new node
	 * @param state the state reached, for node types that need it
	 */
	protected Node newNode(int owner, Node parent, int idx, int nChildren, Domain state)
	{
		return new SimpleNode(owner, parent, idx, nChildren);
	}

	/**
	 * Runs iterations until the iteration or time limit, or a stop request.
	 * @return the chosen root child
	 */
	protected Node buildTree(Domain domain) throws Exception
	{
		final long start_at = System.currentTimeMillis();
		final long stop_at = start_at + (long) (searchMaxSeconds * 1000);
		int iterations = 0;
		stats.clear();
		feedback.notifyStart();

		while ((searchMaxIterations < 0 || iterations < searchMaxIterations)
				&& (searchMaxSeconds < 0 || System.currentTimeMillis() <= stop_at))
		{
			final Domain domState = domain.deepCopy();
			domState.reify();
			final Node twig = descendTree(domState, rootNode);
			final Node leaf = expandTree(domState, twig);
			runSimulation(domState, leaf);
			backpropagate(leaf, domState);
			iterations++;
			feedback.heartbeat(iterations, start_at);

			if (listener != null && listener.isStopRequested())
				break;
			if (isFinished())
				break;
		}

		final double seconds = (System.currentTimeMillis() - start_at) / 1000.0;
		final Node bestMove = rootChoice(domain);
		NodeHelper.fillStats(domain, rootNode, stats, iterations, seconds);
		if (bestMove != null)
			feedback.notifyEnd(bestMove, iterations, start_at);
		return bestMove;
	}

	/** @return true when further iterations cannot change the result */
	protected boolean isFinished()
	{
		return false;
	}

	/**
	 * Follows UCB choices through fully expanded nodes, applying each move to domState; on a chance
	 * turn the move is drawn by weight instead. Stops at a node with untried moves, at a chance draw
	 * not yet in the tree, or at the end of the game.
	 */
	protected Node descendTree(Domain domState, Node node)
	{
		Node current = node;
		for (Node next = descendOne(domState, current); next != null; next = descendOne(domState, current))
			current = next;
		return current;
	}

	/**
	 * One step of the descent.
	 * @return the child moved to (its move applied to domState), or null where the descent stops
	 */
	protected Node descendOne(Domain domState, Node current)
	{
		if (domState.isTerminal())
			return null;

		final Node next;
		if (domState.getTurnType() == TurnType.RANDOM)
			next = current.nthChild(FastMaths.selectRandom(rand, domState.randomActionWeights()));
		else if (current.allVisited())
			next = selectChild(current);
		else
			return null;

		if (next != null)
			applyAction(domState, next.n());
		return next;
	}

	/**
	 * Adds one child for an untried move of node (drawn by weight on a chance turn) and applies the
	 * move. A finished game, a chance draw already in the tree, or a node below the root with fewer
	 * than visitsBeforeExpansion visits adds nothing.
	 * @return the new child, or the node where the iteration ends
	 */
	protected Node expandTree(Domain domState, Node node)
	{
		if (domState.isTerminal() || domState.numActions() == 0)
			return node;
		if (node != rootNode && node.visits() < visitsBeforeExpansion)
			return node;

		final boolean chance = domState.getTurnType() == TurnType.RANDOM;
		final int moveIndex = chance ? FastMaths.selectRandom(rand, domState.randomActionWeights()) : node.newChildIndex();
		if (moveIndex < 0)
			return node;

		final int childOwner = domState.getOwner();
		final Node existing = node.nthChild(moveIndex);
		applyAction(domState, moveIndex);
		if (existing != null)
			return existing;

		final Node child = newNode(childOwner, node, moveIndex, domState.numActions(), domState);
		node.addChild(child);
		return child;
	}

	/** Plays the game out at random from the leaf (Domain.evaluate). */
	protected void runSimulation(Domain domState, Node node)
	{
		if (!domState.isTerminal())
			domState.evaluate();
	}

	/** Adds the result to every node from the leaf up to the root. */
	protected void backpropagate(Node node, Domain domState)
	{
		for (Node ptr = node; ptr != null; ptr = ptr.parent())
			ptr.addResult(domState);
	}

	/** @return the child with the highest UCB1 value, unvisited children first */
	protected Node selectChild(Node node)
	{
		final float exploreMultiplier = FastMaths.intRootLog(node.visits()) * expConst;
		Node best = null;
		float bestValue = Float.NEGATIVE_INFINITY;
		for (int i = 0; i < node.numActions(); i++)
		{
			final Node child = node.nthChild(i);
			if (child == null)
				continue;
			if (child.visits() == 0)
				return child;

			final float value = child.meanValue() + FastMaths.intRootRecip(child.visits()) * exploreMultiplier;
			if (value > bestValue)
			{
				bestValue = value;
				best = child;
			}
		}
		return best;
	}

	/** Sorts the root children by the root selection mode, stores the order and returns the first. */
	protected Node rootChoice(Domain domain)
	{
		final Node[] options = NodeSorters.sort(rootNode, domain, rootSelectionMode);
		stats.put(KEY_SORTED_NODES, options);
		return options == null || options.length == 0 ? null : options[0];
	}

	/** With only one legal move there is nothing to search: the move is returned with its stats. */
	protected String singleActionChoice(Domain domain)
	{
		if (!quietMode)
			System.out.println("Move " + domain.historyCount() + ": returning only legal move, " + domain.actionDescription(0));

		final Domain next = domain.deepCopy();
		next.applyNthAction(0);
		if (rootNode.nthChild(0) == null)
			rootNode.addChild(newNode(domain.getOwner(), rootNode, 0, next.numActions(), next));
		stats.clear();
		stats.put(KEY_SORTED_NODES, rootNode.children());
		NodeHelper.fillStats(domain, rootNode, stats, 1, 0.0);
		return domain.actionDescription(0);
	}

	@Override
	public DisplayNode rootNode()
	{
		return rootNode;
	}

	@Override
	public Node rawRootNode()
	{
		return rootNode;
	}

	@Override
	public EnumSet<SearchTypes> searchTypes()
	{
		return EnumSet.of(SearchTypes.MONTE_CARLO, SearchTypes.TREE, SearchTypes.BASIC);
	}
}

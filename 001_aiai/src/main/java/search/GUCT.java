package search;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.TurnType;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.FastMaths;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONUtilities;

import java.util.EnumSet;
import java.util.Map;

import search.book.Book;
import search.hash.HashTable;
import search.hash.UctHashEntry;
import search.node.HashNode;
import search.node.Node;
import search.node.SolvingNode;

/**
 * Graph UCT: UCT whose node statistics live in a transposition table (UctHashEntry, shared by all
 * nodes that reach the same position by the same mover), with MCTS-solver proofs: a finished game
 * is a known result, a node is won once one move wins for the player to move, and decided once all
 * its moves are known. Known results replace sampled means, so proven wins and losses steer both
 * the descent and the final choice. Hashing is left out for domains whose hashes can't be trusted
 * (DomainUtils.isHashSafe, e.g. "useGuctHashing": false).
 */
@ClassDescription(desc = "Graph UCT with a transposition table and solver")
public class GUCT extends UCT
{
	/** How a child is chosen during the descent */
	public enum NodeSelectionMethod
	{
		/** UCB1: mean plus exploration */
		UCB,
		/** UCB1-Tuned: exploration scaled by each child's observed variance */
		UCB_TUNED
	}

	/** Node flag of a chance turn (flags 2 and 4 are HashNode's) */
	private static final int CHANCE_FLAG = 16;

	/** Keeps nodes of different movers apart when they reach the same position */
	private static final long OWNER_KEY = 0x9E3779B97F4A7C15L;

	public HashTable table;
	/** True once any node of the current tree is proven */
	public boolean isPartiallySolved;

	private int tableSize = 20;
	private NodeSelectionMethod selection = NodeSelectionMethod.UCB_TUNED;
	private boolean useHashing = true;

	@Override
	public void init(Map<String, Object> params)
	{
		super.init(params);
		final Map<String, Object> defaults = defaults();
		tableSize = JSONUtilities.findInt(params, "hashTableSize", defaults);
		selection = NodeSelectionMethod.valueOf(JSONUtilities.findString(params, "nodeSelectionMethod", defaults));
		rootNode = null;
	}

	@Override
	public Map<String, Object> defaults()
	{
		final Map<String, Object> defaults = super.defaults();
		defaults.put("hashTableSize", tableSize);
		defaults.put("nodeSelectionMethod", selection.toString());
		return defaults;
	}

	/** Sets up an analysis run limited by iterations (-1 for none) and seconds. */
	public void initForAnalysis(int its, double secs)
	{
		final Map<String, Object> params = defaults();
		params.put("maxIterations", its);
		params.put("maxSearchSecs", secs);
		params.put("quietMode", Boolean.TRUE);
		init(params);
	}

	@Override
	void resetSearch(Domain domain)
	{
		useHashing = domain.numActions() > 0 && DomainUtils.isHashSafe(domain);
		table = new HashTable(UctHashEntry.class, tableSize);
		isPartiallySolved = false;
		super.resetSearch(domain);
	}

	@Override
	protected String continueSearch(WorkerListener searchListener, Domain newDomain, Book endings) throws Exception
	{
		isPartiallySolved = false;
		return super.continueSearch(searchListener, newDomain, endings);
	}

	@Override
	protected Node newNode(int owner, Node parent, int idx, int nChildren, Domain state)
	{
		final UctHashEntry entry = useHashing
				? (UctHashEntry) table.getOrCreate(state.hash() ^ (OWNER_KEY * owner))
				: new UctHashEntry();
		final HashNode node = new HashNode(owner, (SolvingNode) parent, idx, nChildren, entry);
		if (!entry.isKnown && state.isTerminal())
			node.setKnown(state);
		return node;
	}

	@Override
	protected Node expandTree(Domain domState, Node node)
	{
		if (((SolvingNode) node).isKnown())
			return node;
		return super.expandTree(domState, node);
	}

	@Override
	protected Node descendTree(Domain domState, Node node)
	{
		Node current = node;
		// A proven node needs no further search: the iteration ends there and backs up its result.
		while (!((SolvingNode) current).isKnown())
		{
			// A chance turn can't be proven by choosing its best child.
			if (domState.getTurnType() == TurnType.RANDOM)
				((HashNode) current).setFlag(CHANCE_FLAG);
			// Children may have been proven through other paths to the same positions.
			else if (current.allVisited())
			{
				solve((HashNode) current);
				if (((SolvingNode) current).isKnown())
					break;
			}
			final Node next = descendOne(domState, current);
			if (next == null)
				break;
			current = next;
		}
		return current;
	}

	@Override
	protected void runSimulation(Domain domState, Node node)
	{
		if (!((SolvingNode) node).isKnown())
			super.runSimulation(domState, node);
	}

	/**
	 * Adds the result to the path, using the proven result where the leaf is known, and tries to
	 * prove each node on the way up from its children.
	 */
	@Override
	protected void backpropagate(Node node, Domain domState)
	{
		final SolvingNode leaf = (SolvingNode) node;
		final boolean known = leaf.isKnown();
		for (Node ptr = node; ptr != null; ptr = ptr.parent())
		{
			final HashNode h = (HashNode) ptr;
			if (known)
				addScore(h, leaf.knownScore(h.scoreOwner()));
			else
				h.addResult(domState);

			if (ptr != node && !h.isKnown())
				solve(h);
			if (h.isKnown())
				isPartiallySolved = true;
		}
	}

	private static void addScore(HashNode node, int score)
	{
		final UctHashEntry e = node.entry;
		e.visits++;
		e.score += score;
		e.scoreSq += score * score;
		if (!e.isKnown)
		{
			e.mean = FastMaths.divideByInt(e.score, e.visits);
			e.meanSq = FastMaths.divideByInt(e.scoreSq, e.visits);
		}
	}

	/**
	 * Proves node from its children, seen by the player to move at node (the children's owner): one
	 * known win is enough (the quickest is taken); otherwise every move must exist and be known, and
	 * the best of them (a draw before a loss, the longest loss) decides. Chance turns stay unproven.
	 */
	private static void solve(HashNode node)
	{
		if (node.testFlag(CHANCE_FLAG))
			return;
		final SolvingNode[] children = node.children();
		SolvingNode win = null, best = null;
		int bestRank = Integer.MIN_VALUE;
		boolean allKnown = node.numActions() > 0;

		for (SolvingNode child : children)
		{
			if (child == null || !child.isKnown())
			{
				allKnown = false;
				continue;
			}
			final int mover = child.scoreOwner();
			final int score = child.knownScore(mover);
			if (score == 1)
			{
				if (win == null || child.depth() < win.depth())
					win = child;
			}
			else
			{
				// Draws rank above losses; among equals, the longer game is preferred.
				final int rank = (score == 0 ? 1 : 0) * 1000000 + Math.min(child.depth(), 999999);
				if (best == null || rank > bestRank)
				{
					best = child;
					bestRank = rank;
				}
			}
		}

		final SolvingNode decider = win != null ? win : (allKnown ? best : null);
		if (decider != null)
		{
			node.propagateKnown(decider, decider.depth() == Integer.MAX_VALUE ? Integer.MAX_VALUE : decider.depth() + 1);
			node.calcFullySolved();
		}
	}

	@Override
	protected boolean isFinished()
	{
		return ((SolvingNode) rootNode).isKnown();
	}

	/**
	 * UCB1 or UCB1-Tuned over the children; a proven child counts at its exact value, without an
	 * exploration bonus. When a proven child is the choice, every other visit goes to the best open
	 * child instead, so the open moves still get searched and the node can be proven.
	 */
	@Override
	protected Node selectChild(Node node)
	{
		final double logN = Math.log(Math.max(1, node.visits()));
		Node best = null, bestOpen = null;
		double bestValue = Double.NEGATIVE_INFINITY, bestOpenValue = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < node.numActions(); i++)
		{
			final SolvingNode child = (SolvingNode) node.nthChild(i);
			if (child == null)
				continue;
			final int v = child.visits();
			double value = child.meanValue();
			if (!child.isKnown())
			{
				if (v == 0)
					return child;
				if (selection == NodeSelectionMethod.UCB)
					value += expConst * Math.sqrt(logN / v);
				else
				{
					// UCB1-Tuned: the exploration term is limited by the child's variance bound.
					final double varianceBound = child.variance() + Math.sqrt(2 * logN / v);
					value += expConst * Math.sqrt(logN / v * Math.min(1.0, varianceBound));
				}
				if (value > bestOpenValue)
				{
					bestOpenValue = value;
					bestOpen = child;
				}
			}
			if (value > bestValue)
			{
				bestValue = value;
				best = child;
			}
		}
		if (bestOpen != null && best != bestOpen && (node.visits() & 1) == 1)
			return bestOpen;
		return best;
	}

	@Override
	public SolvingNode rootNode()
	{
		return (SolvingNode) rootNode;
	}

	@Override
	public SolvingNode rawRootNode()
	{
		return (SolvingNode) rootNode;
	}

	@Override
	public EnumSet<SearchTypes> searchTypes()
	{
		return EnumSet.of(SearchTypes.MONTE_CARLO, SearchTypes.TREE, SearchTypes.BASIC);
	}
}

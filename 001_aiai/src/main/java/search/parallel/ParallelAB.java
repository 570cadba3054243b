/*
 * Searches a private MinimaxGame copy to growing depths. At each depth every root move is scored:
 * the first one on the calling thread with a full window, the rest as pool tasks whose lower bound
 * is a shared AtomicInteger raised as their results arrive. The stop flag and TimeoutException end
 * every thread at once. The depth then in progress is discarded, and the best move of the last
 * complete depth is returned. Each complete depth is written into a one-level AlphaBetaNode tree,
 * which NodeSorters and NodeHelper then turn into stats.
 */
package search.parallel;

import aiai.core.domain.Domain;
import aiai.core.domain.TurnType;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONUtilities;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import search.Search;
import search.SearchTypes;
import search.ab.TimeoutException;
import search.book.Book;
import search.node.AlphaBetaNode;
import search.node.DisplayNode;
import search.node.Node;
import search.util.NodeHelper;
import search.util.NodeSorters;

/**
 * Parallel alpha-beta by root splitting, with iterative deepening: at each depth the first root
 * move is searched alone to set the bound, then the other root moves are shared out among
 * "searchThreadCount" threads, each running a plain negamax alpha-beta against the best root score
 * found so far. Iterations are the positions evaluated by all threads together.
 */
@ClassDescription(desc = "Parallel αβ (root splitting)")
public class ParallelAB implements Search
{
	/**
	 * init raises values below 1 to 1, because newFixedThreadPool rejects a thread count of zero
	 * or less.
	 */
	private int threadCount = Runtime.getRuntime().availableProcessors();
	/**
	 * Zero or less means no depth limit; the loop then ends only through its breaks.
	 */
	private int maxDepth = -1;
	/**
	 * Zero or less turns off the time check in negamax.
	 */
	private double maxSeconds = 1.0;
	private boolean quietMode = true;

	private AlphaBetaNode rootNode;
	private Map<String, Object> stats = new HashMap<>();
	private boolean isSearchValid;
	private final java.util.Random rand = new java.util.Random();

	/**
	 * Counts terminal and horizon evaluations from all threads together.
	 */
	private final AtomicLong iterations = new AtomicLong();
	/**
	 * Set by whichever thread first notices the deadline or a stop request, so that every other
	 * thread throws on its next negamax call.
	 */
	private final AtomicBoolean stop = new AtomicBoolean();
	private long stopT;
	private WorkerListener listener;

	@Override
	public void init(Map<String, Object> params)
	{
		final Map<String, Object> d = defaults();
		threadCount = Math.max(1, JSONUtilities.findInt(params, "searchThreadCount", d));
		maxDepth = JSONUtilities.findInt(params, "searchDepth", d);
		maxSeconds = JSONUtilities.findDouble(params, "maxSearchSecs", d);
		quietMode = JSONUtilities.findBoolean(params, "quietMode", d);
		rootNode = null;
	}

	@Override
	public Map<String, Object> defaults()
	{
		final Map<String, Object> d = new HashMap<>();
		d.put("searchThreadCount", threadCount);
		d.put("searchDepth", maxDepth);
		d.put("maxSearchSecs", maxSeconds);
		d.put("quietMode", quietMode);
		return d;
	}

	@Override
	public String search(WorkerListener searchListener, Domain newDomain, Book endings) throws Exception
	{
		final MinimaxGame domain = (MinimaxGame) newDomain.deepCopy();
		final int n = domain.numActions();
		final long startT = System.currentTimeMillis();
		listener = searchListener;
		// With maxSeconds 1.0, the deadline is 1000 ms after startT.
		stopT = startT + (long) (1000 * maxSeconds);
		stop.set(false);
		iterations.set(0);
		isSearchValid = false;
		stats = new HashMap<>();
		rootNode = new AlphaBetaNode(domain.getOwner(), null, 0, n);

		// At a chance node the move is drawn by weight without searching, and isSearchValid stays
		// false.
		if (domain.getTurnType() == TurnType.RANDOM)
		{
			final int idx = aiai.core.utility.FastMaths.selectRandom(rand, domain.randomActionWeights());
			NodeHelper.randomActionChoice(stats, domain, idx, domain.actionDescription(idx));
			return domain.actionDescription(idx);
		}

		final int[] rootMoves = domain.recommendedMoveOrder(domain.getOwner(), maxDepth, 0, -1);
		int bestMove = -1, bestScore = 0, completedDepth = 0;
		final ExecutorService pool = Executors.newFixedThreadPool(threadCount, r -> {
			final Thread t = new Thread(r, "ParallelAB");
			t.setDaemon(true);
			return t;
		});
		try
		{
			for (int depth = 1; maxDepth <= 0 || depth <= maxDepth; depth++)
			{
				// Fresh arrays at each depth, so nothing from an aborted depth reaches the next
				// one.
				final int[] scores = new int[n];
				final boolean[] done = new boolean[n];
				// Holds the lower window bound each move was searched with, later passed to
				// setValue together with its score.
				final int[] lows = new int[n];
				// Set when any line was cut off by depth rather than ending in a terminal state.
				// If it stays clear, the game tree was searched to its end and deeper search
				// cannot change the result.
				final AtomicBoolean horizon = new AtomicBoolean();
				final int d = depth;
				try
				{
					// The eldest brother alone sets the bound for the others.
					final int first = rootMoves[0];
					lows[first] = MIN_VAL;
					scores[first] = rootScore(domain, first, d, MIN_VAL, MAX_VAL, horizon);
					done[first] = true;
					final AtomicInteger alpha = new AtomicInteger(scores[first]);

					final List<Future<?>> futures = new ArrayList<>();
					for (int i = 1; i < rootMoves.length; i++)
					{
						final int mv = rootMoves[i];
						futures.add(pool.submit(() -> {
							// Searched against the best score so far: a better move still gets its exact value,
							// since the window has no upper limit.
							final int a = alpha.get();
							// Stored before the search, so that setValue gets the bound this
							// move's score was actually computed against.
							lows[mv] = a;
							final int v = rootScore(domain, mv, d, a, MAX_VAL, horizon);
							scores[mv] = v;
							done[mv] = true;
							// Keeps alpha growing whatever order the tasks finish in. From alpha
							// 10, results 15 and then 7 leave it at 15.
							alpha.accumulateAndGet(v, Math::max);
							return null;
						}));
					}
					// A task's TimeoutException reaches here wrapped in an ExecutionException,
					// hence the check of getCause below.
					for (Future<?> f : futures)
						f.get();
				}
				catch (Exception e)
				{
					if (!(e instanceof TimeoutException) && !(e.getCause() instanceof TimeoutException))
						throw e;
					// The partial depth is dropped. If depth 1 never completes, bestMove stays -1
					// and a random move is played.
					break;
				}

				int best = -1;
				for (int mv : rootMoves)
				{
					if (!done[mv])
						continue;
					AlphaBetaNode child = rootNode.nthChild(mv);
					if (child == null)
					{
						child = new AlphaBetaNode(domain.getOwner(), rootNode, mv, 0);
						rootNode.addChild(child);
					}
					// Children are created at the first completed depth and overwritten at each
					// later one.
					child.setValue(scores[mv], d, lows[mv], MAX_VAL);
					// On equal scores the earlier move in rootMoves wins.
					if (best < 0 || scores[mv] > scores[best])
						best = mv;
				}
				bestMove = best;
				bestScore = scores[best];
				completedDepth = d;
				rootNode.setValue(bestScore, d, MIN_VAL, MAX_VAL);
				if (listener != null)
					listener.reportProgress("depth=" + d + ", best=" + domain.actionDescription(best) + ", its=" + iterations.get());

				// Deepening stops once a proven win or loss is found, or once no line reached the
				// horizon.
				if (bestScore > WIN_THRESHOLD || bestScore < LOSS_THRESHOLD || !horizon.get())
					break;
				if (listener != null && listener.isStopRequested())
					break;
			}
		}
		finally
		{
			// The flag is set before shutdownNow, so tasks still running throw at their next node
			// even if they miss the interrupt.
			stop.set(true);
			pool.shutdownNow();
		}

		final double secs = (System.currentTimeMillis() - startT) / 1e3;
		rootNode.setVisits((int) iterations.get());
		// No depth finished, so any legal move is returned and isSearchValid stays false.
		if (bestMove < 0)
			return domain.actionDescription(rand.nextInt(n));

		final Node[] options = NodeSorters.abSort(rootNode, rootNode.nthChild(bestMove), domain.getOwner());
		stats.put(KEY_SORTED_NODES, options);
		NodeHelper.fillStats(domain, rootNode, stats, (int) iterations.get(), secs);
		stats.put(DEPTH_KEY, completedDepth);
		// NodeStrategy compares this score with WIN_THRESHOLD and LOSS_THRESHOLD to detect a
		// proven result.
		stats.put(KEY_SEARCH_SCORE, bestScore);
		isSearchValid = true;
		if (!quietMode)
			System.out.println("ParallelAB(" + threadCount + "): depth " + completedDepth + ", " + domain.actionDescription(bestMove));
		if (listener != null)
			listener.endWork("Selected move " + domain.actionDescription(bestMove) + ", depth=" + completedDepth);
		return domain.actionDescription(bestMove);
	}

	/** Score of root move mv for the root player, searched to depth plies in window [alpha, beta]. */
	private int rootScore(MinimaxGame domain, int mv, int depth, int alpha, int beta, AtomicBoolean horizon) throws TimeoutException
	{
		// Each root move works on its own copy, because threads must not share game state.
		final MinimaxGame next = domain.deepCopy();
		next.applyNthAction(mv);
		return childScore(domain, next, 1, depth - 1, alpha, beta, horizon);
	}

	private int childScore(MinimaxGame parent, MinimaxGame next, int ply, int remaining, int alpha, int beta, AtomicBoolean horizon) throws TimeoutException
	{
		// When the same player moves again, the score and window pass through unchanged. Otherwise
		// both are negated: a window of [10, 50] becomes [-50, -10], and a child value of 30
		// becomes -30.
		if (parent.getOwner() == next.getOwner())
			return negamax(next, ply, remaining, alpha, beta, horizon);
		return -negamax(next, ply, remaining, -beta, -alpha, horizon);
	}

	/** Plain negamax alpha-beta, scored for the player to move. */
	private int negamax(MinimaxGame state, int ply, int remaining, int alpha, int beta, AtomicBoolean horizon) throws TimeoutException
	{
		// Checked at every node, so each thread notices a stop within one node expansion.
		if (stop.get() || (maxSeconds > 0 && System.currentTimeMillis() > stopT) || (listener != null && listener.isStopRequested()))
		{
			stop.set(true);
			throw new TimeoutException();
		}
		if (state.isTerminal())
		{
			iterations.incrementAndGet();
			// The win or loss value shrinks by WIN_DILUTION_FACTOR for each ply. A win at ply 3
			// therefore outscores one at ply 5 by 2 * WIN_DILUTION_FACTOR, and a later loss costs
			// less than an earlier one.
			return state.mcScore(state.getOwner()) * (MAX_VAL - ply * WIN_DILUTION_FACTOR);
		}
		if (remaining <= 0)
		{
			horizon.set(true);
			iterations.incrementAndGet();
			final int[] h = state.calcHeuristics();
			int v = 0;
			// Own heuristic minus every other player's, starting from index 1. With h = {x, 5, 3},
			// player 1 scores 2 and player 2 scores -2.
			for (int p = 1; p < h.length; p++)
				v += p == state.getOwner() ? h[p] : -h[p];
			return v;
		}
		if (state.getTurnType() == TurnType.RANDOM)
		{
			final double[] w = state.randomActionWeights();
			double sum = 0, total = 0;
			for (int mv = 0; mv < state.numActions(); mv++)
			{
				if (w[mv] <= 0)
					continue;
				final MinimaxGame next = state.deepCopy();
				next.applyNthAction(mv);
				// A weighted average cannot be pruned by bounds, so each outcome is searched with
				// the full window.
				sum += w[mv] * childScore(state, next, ply + 1, remaining - 1, MIN_VAL, MAX_VAL, horizon);
				total += w[mv];
			}
			// If no outcome has positive weight, 0 is returned.
			return total > 0 ? (int) Math.round(sum / total) : 0;
		}

		int best = MIN_VAL;
		for (int mv : state.recommendedMoveOrder(state.getOwner(), remaining, ply, -1))
		{
			final MinimaxGame next = state.deepCopy();
			next.applyNthAction(mv);
			final int v = childScore(state, next, ply + 1, remaining - 1, alpha, beta, horizon);
			if (v > best)
				best = v;
			if (v > alpha)
				alpha = v;
			if (alpha >= beta)
				break;
		}
		// Fail-soft: the value may lie below the alpha passed in. A position with no moves returns
		// MIN_VAL.
		return best;
	}

	@Override
	public void ponder(WorkerListener listener, Domain d, Book endings, Node initialNode, String selectedMove)
	{
		// Pondering is not supported.
	}

	@Override
	public boolean isSearchValid()
	{
		return isSearchValid;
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
	public Map<String, Object> stats()
	{
		return stats;
	}

	@Override
	public EnumSet<SearchTypes> searchTypes()
	{
		return EnumSet.of(SearchTypes.HEURISTIC, SearchTypes.TREE, SearchTypes.EXPERIMENTAL);
	}

	@Override
	public void setRandomSeed(long seed)
	{
		rand.setSeed(seed);
	}

	@Override
	public void enableDebug()
	{
		// No extra checks to enable.
	}

	@Override
	public String toString()
	{
		return "Parallel αβ (" + threadCount + " threads)";
	}
}

/*
 * Picks a move for a MinimaxGame by running negamax passes of growing depth until the time budget,
 * a depth limit, a proven result or a fully searched tree ends the loop. continueSearch drives the
 * passes and calls rootSearch, which scores each root move through childScore and negamax; leaves
 * go to terminal or evaluate, chance turns to chanceValue. All of them share the position table
 * and the move table, whose stored best moves, killers, counters and history counts feed getOrder
 * on later visits and later passes, as does pv, the line of the last completed pass.
 * continueSearch relies on the tables and root node that resetSearch builds.
 */
package search;

import aiai.core.Definitions;
import aiai.core.domain.TurnType;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.FastMaths;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import search.ab.Line;
import search.ab.TimeoutException;
import search.book.Book;
import search.hash.ABMoveHashEntry;
import search.hash.ABPosHashEntry;
import search.hash.HashTable;
import search.node.AlphaBetaNode;
import search.node.DisplayNode;
import search.node.Node;
import search.util.Formatting;
import search.util.NodeHelper;
import search.util.NodeSorters;

/**
 * Graph alpha-beta (negamax over a transposition table) with iterative deepening, where each search
 * enhancement is a flag that can be switched on or off on its own, so their effect can be compared
 * (ArenaCompareABFlagsAll). Scores are from the point of view of the player to move; a move by the
 * same player again keeps the sign and window.
 */
@ClassDescription(desc = "Graph αβ with every enhancement as an option")
public class FullAlphaBeta extends MinimaxBase
{
	/** Half width of the aspiration window of useWindowing */
	private static final int WINDOW = 1000;
	/** Depth reduction of null moves and late moves */
	private static final int REDUCTION = 2;

	/**
	 * Each flag is read by init from the parameters, with its current value as the fallback, and
	 * is written back by defaults().
	 */
	protected boolean
	useGameOrder = true,
	useQuintessence = true,
	useNullMove = false,
	useCountermoves = true,
	failFast = true,
	useKillers = true,
	overkill = false,
	useMoveCounters = true,
	useHistory = true,
	useHistoryOrder = false,
	useAllPv = false,
	prePVpass = false,
	useWindowing = false,
	useLMR = false,
	useBounds = true,
	useScout = false,
	useIID = false,
	useETC = false,
	fullOrdering = false,
	useAbsoluteScoreOrdering = false,
	exitEarlyOnScore = true,
	exitEarlyOnTime = true;

	/**
	 * Size parameter passed to the position table's constructor in resetSearch, set from the
	 * "hashTableSize" key.
	 */
	protected int tableSize = 20;
	/**
	 * Size parameter of the move table; unlike tableSize, no parameter changes it.
	 */
	private static final int MOVE_TABLE_SIZE = 16;

	/**
	 * positionTable is keyed by a state's hash and holds stored results, best move and killer;
	 * moveTable is keyed by a move's relativeActionHash and holds history, butterfly and
	 * counter-move data.
	 */
	public HashTable positionTable, moveTable;
	public List<int[]> pvHistory = new ArrayList<>();

	/**
	 * Line of the deepest completed pass, null until one completes; read by getOrder, seedPV and
	 * report.
	 */
	private Line pv;
	/**
	 * searchDepth is the depth of the running pass; completedDepth is the last depth whose pass
	 * produced a line.
	 */
	private int searchDepth, completedDepth;
	/**
	 * Start time and deadline in milliseconds; stopT stays equal to startT's value plus the budget
	 * for the whole call.
	 */
	private long startT, stopT;
	/**
	 * Call counter so checkForTimeouts reads the clock only every 256th call.
	 */
	private int timeChecks;
	/**
	 * Set whenever a leaf is cut by depth or a stored value below proven range is reused; a pass
	 * that leaves it false searched the whole tree.
	 */
	private boolean horizonReached;
	/**
	 * Score of the last completed pass; it centres the aspiration window of the next pass.
	 */
	private int bestScore;

	@Override
	protected void resetSearch(MinimaxGame domain)
	{
		// Everything is rebuilt here, while continueSearch keeps the tables and root children
		// across its passes.
		rootNode = new AlphaBetaNode(domain.getOwner(), null, 0, domain.numActions());
		activePlayer = domain.getOwner();
		iterations = 0;
		positionTable = new HashTable(ABPosHashEntry.class, tableSize);
		moveTable = new HashTable(ABMoveHashEntry.class, MOVE_TABLE_SIZE);
		pv = null;
		pvHistory = new ArrayList<>();
		isSearchValid = false;
		domain.prepareForSearch();
	}

	@Override
	protected String continueSearch(WorkerListener searchListener, MinimaxGame newDomain, Book endings) throws Exception
	{
		// Every move is applied to a further copy of this copy, so newDomain is not moved by the
		// search.
		final MinimaxGame domain = newDomain.deepCopy();
		final int n = domain.numActions();
		listener = searchListener;
		isSearchValid = false;
		activePlayer = domain.getOwner();
		startT = System.currentTimeMillis();
		// A budget of 2.5 seconds gives stopT = startT + 2500.
		stopT = startT + (long) (1000 * searchMaxSeconds);
		stats.clear();
		iterations = 0;

		// A single legal move needs no search.
		if (allowShortcuts && n == 1)
			return singleActionChoice(domain);

		if (listener != null)
			listener.startWork(1000);

		int bestMove = -1;
		completedDepth = 0;
		String exitReason = "";
		// A maxDepth of zero or less means no depth limit, so only the breaks below end the loop.
		for (int depth = 1; maxDepth <= 0 || depth <= maxDepth; depth++)
		{
			searchDepth = depth;
			horizonReached = false;
			final long passStart = System.currentTimeMillis();
			try
			{
				if (prePVpass)
					seedPV(domain);

				// Each attempt gets a fresh line, so a failed aspiration search leaves nothing in
				// the line of the re-search.
				Line line = new Line(pvHistory);
				int score;
				// The window is used only after a completed pass and when the last score is not a
				// proven win or loss; bestScore 300 gives (-700, 1300).
				if (useWindowing && completedDepth > 0 && Math.abs(bestScore) < WIN_THRESHOLD)
				{
					final int alpha = bestScore - WINDOW, beta = bestScore + WINDOW;
					score = rootSearch(domain, alpha, beta, line);
					// A score on or outside the window is only a bound, so the pass is repeated
					// with the full window.
					if (score <= alpha || score >= beta)
					{
						line = new Line(pvHistory);
						score = rootSearch(domain, MIN_VAL, MAX_VAL, line);
					}
				}
				else
					score = rootSearch(domain, MIN_VAL, MAX_VAL, line);

				// A pass that puts no move in its line leaves the previous depth's move, score and
				// line in place.
				if (line.moves.length > 0)
				{
					pv = line;
					bestMove = line.moves[0];
					bestScore = score;
					completedDepth = depth;
				}
			}
			catch (TimeoutException e)
			{
				// An interrupted pass is dropped; the result of the last completed depth stands.
				exitReason = "Time out during depth " + depth;
				break;
			}
			if (!quietMode)
				System.out.println("PV at depth " + depth + ": " + (pv == null ? "-" : Arrays.toString(pv.moves)) + " = " + Formatting.abValueDescription(bestScore));

			if (exitEarlyOnScore && (bestScore > WIN_THRESHOLD || bestScore < LOSS_THRESHOLD))
			{
				exitReason = "Result proven at depth " + depth;
				break;
			}
			if (!horizonReached)
			{
				exitReason = "Whole game tree searched at depth " + depth;
				break;
			}
			final long passT = System.currentTimeMillis() - passStart;
			// Assumes the next pass takes at least as long as this one: after an 800 ms pass with
			// 500 ms left, the loop stops.
			if (exitEarlyOnTime && searchMaxSeconds > 0 && System.currentTimeMillis() + passT > stopT)
			{
				exitReason = "Not enough time for depth " + (depth + 1);
				break;
			}
		}

		// bestMove stays -1 if no pass completed with a line, and then a random legal move is
		// returned.
		final Node bestNode = bestMove >= 0 ? rootNode.nthChild(bestMove) : null;
		if (bestNode == null)
		{
			Formatting.debugDomain(domain);
			return domain.actionDescription(rand.nextInt(n));
		}

		final String label = domain.actionDescription(bestMove);
		final double secs = (System.currentTimeMillis() - startT) / 1e3;
		final Node[] options = NodeSorters.abSort(rootNode, bestNode, domain.getOwner());
		stats.put(KEY_SORTED_NODES, options);
		NodeHelper.fillStats(domain, rootNode, stats, iterations, secs);
		stats.put(DEPTH_KEY, completedDepth);
		// pv is set here, because bestMove >= 0 only after a pass stored its line.
		stats.put(KEY_PV, pv.moves);
		stats.put(KEY_EARLY_EXIT_REASON, exitReason);
		stats.put(KEY_SEARCH_SCORE, bestScore);
		if (listener != null)
			listener.endWork("Selected move " + label + ", depth=" + completedDepth + ", " + Definitions.nodp.format(iterations / Math.max(secs, 1e-3)) + "its/s");
		isSearchValid = true;
		return label;
	}

	/** Searches the root moves, records them as root children, and returns the best score. */
	private int rootSearch(MinimaxGame domain, int alpha, int beta, Line line) throws Exception
	{
		final AlphaBetaNode root = (AlphaBetaNode) rootNode;
		// The root's own entry supplies the stored best move and killer for the root order; alpha0
		// keeps the window the result was found in.
		final ABPosHashEntry entry = (ABPosHashEntry) positionTable.getOrCreate(domain.hash());
		final int[] order = getOrder(domain, entry, 0, null, -1);
		int best = MIN_VAL, bestMove = -1;
		final int alpha0 = alpha;

		for (int mv : order)
		{
			final MinimaxGame next = domain.deepCopy();
			next.applyNthAction(mv);
			// The line carries the move, the child's hash and the XOR of child and parent hashes,
			// which getOrder later compares with move hashes.
			final Line myLine = new Line(mv, next.hash(), next.hash() ^ domain.hash());
			final ABMoveHashEntry mvEntry = (ABMoveHashEntry) moveTable.getOrCreate(domain.relativeActionHash(mv));
			// Iterations before this move, so the difference credits the child with the nodes its
			// subtree took.
			final int its = iterations;
			// Root children start at ply 1 with one depth less and may use a null move.
			final int score = childScore(domain, next, 1, searchDepth - 1, alpha, beta, myLine, mvEntry, true);

			// Root children are created on first use and reused by later passes, so their visit
			// counts add up across depths.
			AlphaBetaNode child = root.nthChild(mv);
			if (child == null)
			{
				child = new AlphaBetaNode(domain.getOwner(), root, mv, next.numActions());
				root.addChild(child);
			}
			child.setValue(score, searchDepth, alpha, beta);
			child.setVisits(child.visits() + iterations - its);

			// The line takes a move's variation only when it raises alpha, so it follows the best
			// move found so far.
			if (score > best)
			{
				best = score;
				bestMove = mv;
				if (score > alpha)
				{
					alpha = score;
					line.merge(myLine);
				}
			}
			if (alpha >= beta)
				break;
			report(alpha, beta, 0);
		}
		entry.bestMove = bestMove;
		// The root entry and node record the value with the window it was searched in, so a later
		// reader can tell exact values from bounds.
		entry.setHistory(searchDepth, 0, best, alpha0, beta);
		root.setValue(best, searchDepth, alpha0, beta);
		root.setVisits(iterations);
		root.setPV(line.moves, searchDepth);
		return best;
	}

	/** Score of next for the player to move in parent. */
	private int childScore(MinimaxGame parent, MinimaxGame next, int ply, int remaining, int alpha, int beta,
			Line line, ABMoveHashEntry lastMove, boolean allowNull) throws Exception
	{
		// When the same player moves again the score and window keep their sign; otherwise the
		// window is negated and swapped, so (-50, 200) becomes (-200, 50) for the child.
		if (parent.getOwner() == next.getOwner())
			return negamax(next, ply, remaining, alpha, beta, line, lastMove, allowNull);
		return -negamax(next, ply, remaining, -beta, -alpha, line, lastMove, allowNull);
	}

	private int negamax(MinimaxGame state, int ply, int remaining, int alpha, int beta, Line parentLine,
			ABMoveHashEntry lastMove, boolean allowNull) throws Exception
	{
		// Runs at every node, so a timeout can break in anywhere in the tree.
		checkForTimeouts();

		// Finished games are tested before the depth limit, so a game ending at the horizon is
		// scored exactly.
		if (state.isTerminal())
			return terminal(state, ply);

		if (remaining <= 0)
		{
			horizonReached = true;
			return evaluate(state, ply);
		}

		// Chance turns are averaged at once and neither read nor write the position table.
		if (state.getTurnType() == TurnType.RANDOM)
			return chanceValue(state, ply, remaining, lastMove);

		final ABPosHashEntry entry = (ABPosHashEntry) positionTable.getOrCreate(state.hash());
		if (useBounds)
		{
			// A stored result that decides this window ends the node without searching.
			final Integer stored = boundCut(entry, ply, remaining, alpha, beta);
			if (stored != null)
				return stored;
		}

		// Null move: if passing still fails high on a reduced search, the position is good enough.
		if (useNullMove && allowNull && remaining > REDUCTION && beta < WIN_THRESHOLD)
		{
			// The pass is searched with a null window at beta and remaining - 1 - REDUCTION, so
			// remaining 5 gives depth 2; allowNull false below stops two passes in a row, and the
			// guard keeps passes out of proven-score windows.
			final MinimaxGame passed = state.deepCopy();
			passed.nullMove();
			final int v = childScore(state, passed, ply + 1, remaining - 1 - REDUCTION, beta - 1, beta, new Line(-1, 0, 0), null, false);
			if (v >= beta)
				return v;
		}

		// Internal iterative deepening: find a best move to try first with a shallower search.
		if (useIID && remaining >= 3 && entry.bestMove < 0)
			negamax(state, ply, remaining - REDUCTION, alpha, beta, new Line(-1, 0, 0), lastMove, false);

		if (useETC)
		{
			// A child whose stored value already reaches beta ends the node before any move is
			// made.
			final Integer cut = etcCut(state, ply, remaining, beta);
			if (cut != null)
				return cut;
		}

		// Any shallower search just run for internal deepening has left its best move in entry,
		// where failFast tries it first.
		final int alpha0 = alpha;
		int best = MIN_VAL, bestMove = -1;
		// Marks tried moves, so a move listed both in firsts and in the order is searched once.
		final boolean[] searched = new boolean[state.numActions()];
		int count = 0;

		// Fail fast: moves that caused a cutoff before are tried before ordering the rest.
		final int[] early = new int[] {failFast ? entry.bestMove : -1, overkill && useKillers ? entry.lastKiller : -1};
		// Stored indices are checked against the current move count before use, and a killer equal
		// to the best move is taken once.
		final List<Integer> firsts = new ArrayList<>();
		for (int mv : early)
			if (mv >= 0 && mv < searched.length && !searched[mv])
			{
				searched[mv] = true;
				firsts.add(mv);
			}

		// The full order is built only if no early move cut off, since getOrder may copy states to
		// score them.
		int[] order = null;
		for (int i = 0; ; i++)
		{
			final int mv;
			if (i < firsts.size())
				mv = firsts.get(i);
			else
			{
				if (order == null)
					order = getOrder(state, entry, ply, lastMove, -1);
				// j counts through the order after the early moves; moves already searched are
				// skipped.
				final int j = i - firsts.size();
				if (j >= order.length)
					break;
				mv = order[j];
				if (searched[mv])
					continue;
				searched[mv] = true;
			}

			final MinimaxGame next = state.deepCopy();
			next.applyNthAction(mv);
			final Line myLine = new Line(mv, next.hash(), next.hash() ^ state.hash());
			final ABMoveHashEntry mvEntry = (ABMoveHashEntry) moveTable.getOrCreate(state.relativeActionHash(mv));

			int score;
			// Late move reduction: later moves get a reduced null-window search first.
			if (useLMR && count >= 3 && remaining >= 3 && mv != entry.lastKiller)
			{
				// From the fourth move on, at remaining 3 or more, a move other than the killer is
				// first searched at remaining - REDUCTION with window (alpha, alpha + 1); only a
				// score above alpha earns the full search, so remaining 4 searches at 2 and maybe
				// at 3.
				score = childScore(state, next, ply + 1, remaining - REDUCTION, alpha, alpha + 1, myLine, mvEntry, true);
				if (score > alpha)
					score = childScore(state, next, ply + 1, remaining - 1, alpha, beta, myLine, mvEntry, true);
			}
			else
				score = childScore(state, next, ply + 1, remaining - 1, alpha, beta, myLine, mvEntry, true);
			count++;

			if (score > best)
			{
				best = score;
				bestMove = mv;
				if (score > alpha)
				{
					alpha = score;
					// A move that reaches beta is a refutation, not part of the principal line, so
					// its line is not merged.
					if (alpha < beta)
						parentLine.merge(myLine);
				}
			}

			if (alpha >= beta)
			{
				if (useHistory)
				{
					// Moves placed before the cutting move in the order get butterflyValue raised
					// and the cutting move gets histValue raised; getOrder favours moves whose
					// histValue exceeds butterflyValue.
					if (order != null)
						for (int k = 0; k < order.length && order[k] != mv; k++)
							((ABMoveHashEntry) moveTable.getOrCreate(state.relativeActionHash(order[k]))).butterflyValue++;
					mvEntry.histValue++;
				}
				// The killer is the cutting move here; the counter move is stored on the move that
				// led here, as the relative hash of this reply.
				entry.lastKiller = mv;
				if (lastMove != null)
					lastMove.counterMove = state.relativeActionHash(mv);
				break;
			}
		}

		// A node where no move was found keeps its previous best move.
		if (bestMove >= 0)
			entry.bestMove = bestMove;
		// Stored with the window it was found in, and ply + remaining as the depth it holds for.
		entry.setHistory(ply + remaining, ply, best, alpha0, beta);
		return best;
	}

	/**
	 * @return the stored value if it was searched at least as deep and decides this window, else null.
	 *         Proven scores are shifted to this ply.
	 */
	private Integer boundCut(ABPosHashEntry e, int ply, int remaining, int alpha, int beta)
	{
		// Entries with a negative depth, or searched less deep than this node needs, are not
		// reused.
		if (e.lastSearchDepth < 0 || e.lastSearchDepth - e.lastDepthFromRoot < remaining)
			return null;
		final int v = shift(e.lastV, e.lastDepthFromRoot, ply);
		// A value at or above the stored beta is a lower bound, at or below the stored alpha an
		// upper bound, and a value strictly inside is exact and is returned whatever this window
		// is.
		final boolean lower = e.lastV >= e.lastMax, upper = e.lastV <= e.lastMin;
		if ((!lower && !upper) || (lower && v >= beta) || (upper && v <= alpha))
		{
			// The stored search may have been cut by a horizon, so deepening must go on.
			if (v <= WIN_THRESHOLD && v >= LOSS_THRESHOLD)
				horizonReached = true;
			return v;
		}
		return null;
	}

	/**
	 * Proven scores shrink with their ply, so a value moved from one ply to another changes by
	 * WIN_DILUTION_FACTOR per ply: a win stored at ply 3 and read at ply 5 loses two factors.
	 * Other scores are unchanged.
	 */
	private static int shift(int v, int fromPly, int toPly)
	{
		if (v > WIN_THRESHOLD)
			return v - (toPly - fromPly) * WIN_DILUTION_FACTOR;
		if (v < LOSS_THRESHOLD)
			return v + (toPly - fromPly) * WIN_DILUTION_FACTOR;
		return v;
	}

	/** Enhanced transposition cutoff: a child already known to refute this position ends it. */
	private Integer etcCut(MinimaxGame state, int ply, int remaining, int beta)
	{
		// Each child is looked up without creating an entry and must have been searched to
		// remaining - 1. A same-player child needs an exact or lower-bound value at or above beta;
		// otherwise the negated value counts, so beta 100 and a child upper bound of -150 give 150
		// and a cut.
		for (int mv = 0; mv < state.numActions(); mv++)
		{
			final MinimaxGame next = state.deepCopy();
			next.applyNthAction(mv);
			final ABPosHashEntry e = (ABPosHashEntry) positionTable.getNoCreate(next.hash());
			if (e == null || e.lastSearchDepth < 0 || e.lastSearchDepth - e.lastDepthFromRoot < remaining - 1)
				continue;
			final int v = shift(e.lastV, e.lastDepthFromRoot, ply + 1);
			final boolean exact = e.lastV > e.lastMin && e.lastV < e.lastMax;
			if (next.getOwner() == state.getOwner())
			{
				if ((exact || e.lastV >= e.lastMax) && v >= beta)
					return v;
			}
			else if ((exact || e.lastV <= e.lastMin) && -v >= beta)
				return -v;
		}
		return null;
	}

	/** Expected value of a chance turn: the weighted mean of its outcomes. */
	private int chanceValue(MinimaxGame state, int ply, int remaining, ABMoveHashEntry lastMove) throws Exception
	{
		// Outcomes with zero or negative weight are skipped, each is searched with the full window
		// and no null move, and the result is 0 if no weight is positive. Weights 1 and 3 with
		// scores 100 and -20 give (100 - 60) / 4 = 10.
		final double[] weights = state.randomActionWeights();
		double sum = 0, total = 0;
		for (int mv = 0; mv < state.numActions(); mv++)
		{
			if (weights[mv] <= 0)
				continue;
			final MinimaxGame next = state.deepCopy();
			next.applyNthAction(mv);
			sum += weights[mv] * childScore(state, next, ply + 1, remaining - 1, MIN_VAL, MAX_VAL, new Line(mv, 0, 0), lastMove, false);
			total += weights[mv];
		}
		return total > 0 ? (int) Math.round(sum / total) : 0;
	}

	/** A finished game from the point of view of the player to move, quicker wins scoring higher. */
	private int terminal(MinimaxGame state, int ply)
	{
		// Counts as a searched node; the sign of the result comes from mcScore for the player to
		// move.
		iterations++;
		return state.mcScore(state.getOwner()) * (MAX_VAL - ply * WIN_DILUTION_FACTOR);
	}

	/** Heuristic of the player to move over the others, after quiescence and scout if enabled. */
	private int evaluate(MinimaxGame state, int ply)
	{
		// s stays the caller's state until a move must be made, then becomes a copy, so state
		// itself is not moved.
		MinimaxGame s = state;
		int p = ply;
		if (useQuintessence)
		{
			// Follows one line while the position is not stable: the table's best move if valid,
			// else the first recommended move, stopping if neither gives a move.
			while (!s.isStable() && !s.isTerminal() && s.numActions() > 0)
			{
				if (s == state)
					s = state.deepCopy();
				int mv = -1;
				final ABPosHashEntry e = (ABPosHashEntry) positionTable.getNoCreate(s.hash());
				if (e != null && e.bestMove >= 0 && e.bestMove < s.numActions())
					mv = e.bestMove;
				else
				{
					final int[] r = s.recommendedMoveOrder(activePlayer, searchDepth, p, -1);
					if (r != null && r.length > 0)
						mv = r[0];
				}
				if (mv < 0)
					break;
				s.applyNthAction(mv);
				p++;
				if (s.isTerminal())
				{
					final int t = terminal(s, p);
					// The terminal score belongs to the player to move in s, so it is negated if
					// that is not state's player.
					return s.getOwner() == state.getOwner() ? t : -t;
				}
			}
		}

		if (useScout && !s.isTerminal() && s.numActions() > 0)
		{
			// One ply deeper: the best static value among the replies.
			int best = MIN_VAL;
			// Each reply is scored from its own mover's view and negated when the turn passes,
			// then the best is converted back to state's player.
			for (int mv = 0; mv < s.numActions(); mv++)
			{
				final MinimaxGame next = s.deepCopy();
				next.applyNthAction(mv);
				final int v = next.isTerminal() ? terminal(next, p + 1) : staticValue(next);
				best = Math.max(best, next.getOwner() == s.getOwner() ? v : -v);
			}
			return s.getOwner() == state.getOwner() ? best : -best;
		}

		final int v = staticValue(s);
		// Same conversion from the mover in s to the mover in state.
		return s.getOwner() == state.getOwner() ? v : -v;
	}

	/** The heuristic of the player to move minus those of the others. */
	private int staticValue(MinimaxGame s)
	{
		iterations++;
		final int[] h = s.calcHeuristics();
		final int owner = s.getOwner();
		int v = 0;
		// Index 0 is skipped, so players count from 1: owner 1 with heuristics [x, 50, 30] gives
		// 50 - 30 = 20.
		for (int p = 1; p < h.length; p++)
			v += p == owner ? h[p] : -h[p];
		return v;
	}

	/**
	 * Move order: the stored best move, moves of the last principal variation, the killer, the counter
	 * to the last move, history moves, then the rest, sorted by the enabled ordering scores.
	 */
	private int[] getOrder(MinimaxGame state, ABPosHashEntry entry, int ply, ABMoveHashEntry lastMove, int skip)
	{
		final int n = state.numActions();
		// base is either the game's recommended order or a random permutation; each section below
		// appends moves from it, and in[] keeps any move from being added twice.
		final int[] base = useGameOrder ? state.recommendedMoveOrder(activePlayer, searchDepth, ply, -1) : FastMaths.randomPermutation(rand, n);
		final boolean[] in = new boolean[n];
		final int[] result = new int[n];
		int pos = 0;

		if ((useCountermoves || prePVpass) && entry.bestMove >= 0 && entry.bestMove < n)
		{
			result[pos++] = entry.bestMove;
			in[entry.bestMove] = true;
		}

		if (pv != null)
		{
			final long hash = state.hash();
			for (int mv = 0; mv < n; mv++)
			{
				if (in[mv])
					continue;
				final long delta = state.relativeActionHash(mv);
				// A move matches the line at this ply if its relative hash equals the stored
				// delta, or the stored child hash equals that delta XOR this state's hash;
				// useAllPv also accepts a delta stored at any ply.
				boolean match = ply < pv.moves.length && (pv.dhashes[ply] == delta || pv.hashes[ply] == (delta ^ hash));
				if (!match && useAllPv)
					for (int k = 0; k < pv.moves.length && !match; k++)
						match = pv.dhashes[k] == delta;
				if (match)
				{
					result[pos++] = mv;
					in[mv] = true;
				}
			}
		}

		if (useKillers && entry.lastKiller >= 0 && entry.lastKiller < n && !in[entry.lastKiller])
		{
			result[pos++] = entry.lastKiller;
			in[entry.lastKiller] = true;
		}

		if (useMoveCounters && lastMove != null)
			for (int mv : base)
				if (!in[mv] && state.relativeActionHash(mv) == lastMove.counterMove)
				{
					result[pos++] = mv;
					in[mv] = true;
				}

		if (useHistory && !useHistoryOrder)
			for (int mv : base)
				if (!in[mv])
				{
					final ABMoveHashEntry e = (ABMoveHashEntry) moveTable.getOrCreate(state.relativeActionHash(mv));
					// Moves that caused more cutoffs than they were passed over are moved ahead,
					// in base order.
					if (e.butterflyValue < e.histValue)
					{
						result[pos++] = mv;
						in[mv] = true;
					}
				}

		// Only the moves from here on are sorted, so the prioritised front keeps its order.
		final int start = pos;
		for (int mv : base)
			if (!in[mv])
			{
				result[pos++] = mv;
				in[mv] = true;
			}

		if ((useHistory && useHistoryOrder) || fullOrdering || useAbsoluteScoreOrdering)
			sortByScores(state, result, start, pos);

		// The array is shortened only if base did not cover every move.
		return pos == n ? result : Arrays.copyOf(result, pos);
	}

	/** Sorts moves [from, to) best first by history ratio, child heuristic and/or stored child score. */
	private void sortByScores(MinimaxGame state, int[] moves, int from, int to)
	{
		// Keys are indexed by move number, not by position in the array.
		final double[] key = new double[state.numActions()];
		for (int i = from; i < to; i++)
		{
			final int mv = moves[i];
			double k = 0;
			if (useHistory && useHistoryOrder)
			{
				final ABMoveHashEntry e = (ABMoveHashEntry) moveTable.getOrCreate(state.relativeActionHash(mv));
				// Adding 1 to both counts avoids division by zero, and the 1e6 scale lets the
				// ratio outweigh score terms of smaller size: 3 cutoffs over 1 pass-over gives
				// 2e6.
				k += (e.histValue + 1.0) / (e.butterflyValue + 1.0) * 1e6;
			}
			if (fullOrdering || useAbsoluteScoreOrdering)
			{
				final MinimaxGame next = state.deepCopy();
				next.applyNthAction(mv);
				// Child values are from the child's mover, so they are negated when the turn
				// passes to another player.
				final int sign = next.getOwner() == state.getOwner() ? 1 : -1;
				if (fullOrdering)
					k += next.isTerminal() ? sign * terminal(next, 1) : sign * staticValue(next);
				if (useAbsoluteScoreOrdering)
				{
					final ABPosHashEntry e = (ABPosHashEntry) positionTable.getNoCreate(next.hash());
					if (e != null && e.lastSearchDepth >= 0)
						k += sign * (double) e.lastV;
				}
			}
			key[mv] = k;
		}
		final Integer[] boxed = new Integer[to - from];
		for (int i = from; i < to; i++)
			boxed[i - from] = moves[i];
		// Sorts best first; the sort of objects is stable, so equal keys keep their earlier order.
		Arrays.sort(boxed, (a, b) -> Double.compare(key[b], key[a]));
		for (int i = from; i < to; i++)
			moves[i] = boxed[i - from];
	}

	/** Makes the last principal variation the stored best move of each position along it. */
	private void seedPV(MinimaxGame domain)
	{
		if (pv == null)
			return;
		// Replays the line from the root on a copy, stopping at a finished game or a move index
		// out of range.
		final MinimaxGame d = domain.deepCopy();
		for (int mv : pv.moves)
		{
			if (d.isTerminal() || mv < 0 || mv >= d.numActions())
				break;
			((ABPosHashEntry) positionTable.getOrCreate(d.hash())).bestMove = mv;
			d.applyNthAction(mv);
		}
	}

	private void checkForTimeouts() throws TimeoutException
	{
		// The mask lets only every 256th call through to the clock and stop checks.
		if ((++timeChecks & 0xff) != 0)
			return;
		if (searchMaxSeconds > 0 && System.currentTimeMillis() > stopT)
			throw new TimeoutException();
		// A stop request uses the same exception as a timeout, so both abandon the pass the same
		// way.
		if (listener != null && listener.isStopRequested())
			throw new TimeoutException();
	}

	/**
	 * Time of the last progress report, -1 before the first.
	 */
	private long reportT = -1;

	private void report(int vMin, int vMax, int depth)
	{
		// Reports at most once every 100 ms.
		if (listener != null && (reportT == -1 || System.currentTimeMillis() - reportT >= 100))
		{
			reportT = System.currentTimeMillis();
			listener.reportProgress("its=" + Formatting.itsDescription(iterations)
					+ ", score=[" + Formatting.abValueDescription(vMin) + "<=v<=" + Formatting.abValueDescription(vMax) + "]"
					+ ", depth=" + searchDepth, pv == null ? new int[0] : pv.moves.clone(), depth);
			if (searchMaxSeconds > 0)
				listener.reportProgress((int) ((System.currentTimeMillis() - startT) / searchMaxSeconds));
		}
	}

	private String singleActionChoice(MinimaxGame domain)
	{
		if (!quietMode)
			System.out.println("Move " + domain.historyCount() + ": returning only legal move, " + domain.actionDescription(0));
		// A single child lets the statistics and sorted nodes describe the move without a search.
		rootNode.addChild(new AlphaBetaNode(activePlayer, rootNode, 0, 1));
		stats.put(KEY_SORTED_NODES, rootNode.children());
		NodeHelper.fillStats(domain, rootNode, stats, 1, 0.0);
		isSearchValid = true;
		return domain.actionDescription(0);
	}

	@Override
	public void init(Map<String, Object> params)
	{
		// Taken before any field changes, so it holds the current values as the fallback map for
		// each lookup.
		final Map<String, Object> d = defaults();
		super.init(params);
		useGameOrder = JSONUtilities.findBoolean(params, "useGameOrder", d);
		useQuintessence = JSONUtilities.findBoolean(params, "useQuintessence", d);
		useNullMove = JSONUtilities.findBoolean(params, "useNullMove", d);
		useCountermoves = JSONUtilities.findBoolean(params, "useCountermoves", d);
		failFast = JSONUtilities.findBoolean(params, "failFast", d);
		useKillers = JSONUtilities.findBoolean(params, "useKillers", d);
		overkill = JSONUtilities.findBoolean(params, "overkill", d);
		useMoveCounters = JSONUtilities.findBoolean(params, "useMoveCounters", d);
		useHistory = JSONUtilities.findBoolean(params, "useHistory", d);
		useHistoryOrder = JSONUtilities.findBoolean(params, "useHistoryOrder", d);
		useAllPv = JSONUtilities.findBoolean(params, "useAllPv", d);
		prePVpass = JSONUtilities.findBoolean(params, "prePVpass", d);
		useWindowing = JSONUtilities.findBoolean(params, "useWindowing", d);
		useLMR = JSONUtilities.findBoolean(params, "useLMR", d);
		useBounds = JSONUtilities.findBoolean(params, "useBounds", d);
		useScout = JSONUtilities.findBoolean(params, "useScout", d);
		useIID = JSONUtilities.findBoolean(params, "useIID", d);
		useETC = JSONUtilities.findBoolean(params, "useETC", d);
		fullOrdering = JSONUtilities.findBoolean(params, "fullOrdering", d);
		useAbsoluteScoreOrdering = JSONUtilities.findBoolean(params, "useAbsoluteScoreOrdering", d);
		exitEarlyOnScore = JSONUtilities.findBoolean(params, "exitEarlyOnScore", d);
		exitEarlyOnTime = JSONUtilities.findBoolean(params, "exitEarlyOnTime", d);
		tableSize = JSONUtilities.findInt(params, "hashTableSize", d);
	}

	@Override
	public Map<String, Object> defaults()
	{
		final Map<String, Object> d = super.defaults();
		d.put("useGameOrder", useGameOrder);
		d.put("useQuintessence", useQuintessence);
		d.put("useNullMove", useNullMove);
		d.put("useCountermoves", useCountermoves);
		d.put("failFast", failFast);
		d.put("useKillers", useKillers);
		d.put("overkill", overkill);
		d.put("useMoveCounters", useMoveCounters);
		d.put("useHistory", useHistory);
		d.put("useHistoryOrder", useHistoryOrder);
		d.put("useAllPv", useAllPv);
		d.put("prePVpass", prePVpass);
		d.put("useWindowing", useWindowing);
		d.put("useLMR", useLMR);
		d.put("useBounds", useBounds);
		d.put("useScout", useScout);
		d.put("useIID", useIID);
		d.put("useETC", useETC);
		d.put("fullOrdering", fullOrdering);
		d.put("useAbsoluteScoreOrdering", useAbsoluteScoreOrdering);
		d.put("exitEarlyOnScore", exitEarlyOnScore);
		d.put("exitEarlyOnTime", exitEarlyOnTime);
		d.put("hashTableSize", tableSize);
		return d;
	}

	@Override
	public String toString()
	{
		// The depth part is left out when maxDepth is zero or less, that is, when depth is not
		// limited.
		return displayName() + " (" + (maxDepth > 0 ? "depth=" + maxDepth + ", " : "") + "t=" + Definitions.twodp.format(searchMaxSeconds) + "s)";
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
		return EnumSet.of(SearchTypes.HEURISTIC, SearchTypes.TREE, SearchTypes.RANDOM_AWARE, SearchTypes.EXPERIMENTAL);
	}
}

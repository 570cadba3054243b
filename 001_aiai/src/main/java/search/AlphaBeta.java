/*
 * Runs an iterative-deepening alpha-beta search over a MinimaxGame and returns the description of
 * the move it picks for the domain's owner. continueSearch works on a copy of the domain and calls
 * startAlphaBeta, which repeats full-window passes and raises searchDepth by one after each pass.
 * Each pass recurses through alphabeta and checkPosition, using weightedAverage on chance turns
 * and heuristic or terminalState at the leaves. The passes share a position table of best moves,
 * killers and cached heuristics, a move table of history counts, and the previous pass's principal
 * variation, which getOrder uses to order moves. A clock or stop check throws TimeoutException,
 * which ends the current pass and keeps the result of the last completed one.
 */
package search;

import aiai.core.Definitions;
import aiai.core.action.ActionInstance;
import aiai.core.domain.TimeManagingDomain;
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
import search.ab.Range;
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

@ClassDescription(desc = "αβ")
public final class AlphaBeta extends MinimaxBase {

	/**
	 * -1 means no progress report has been sent yet; report sends at most one every 100 ms.
	 */
	private long reportT = -1;

	/**
	 * Deepest ply seen by report since resetSearch, shown as the denominator of "ply=".
	 */
	private int greatestDepth;

	/**
	 * Wall-clock milliseconds; stopT is startT plus the time budget, and both checkForTimeouts and
	 * the between-pass test in startAlphaBeta compare against it.
	 */
	private long 
	startT,
	stopT;

	/**
	 * Depth limit of the current pass: alphabeta scores a position with heuristic once
	 * depthFromRoot reaches it.
	 */
	private int searchDepth;

	public List<int[]> pvHistory;

	/**
	 * Read by setSearchFlags under different config keys: useBestMoves comes from
	 * "useCountermoves" and useButterflies from "useHistory".
	 */
	private boolean
	useGameOrder = true,
	useButterflies = true,
	useBestMoves = true,
	useKillers = true,
	useQuintessence = true;

	/**
	 * A value below Integer.MAX_VALUE turns on the per-child extra search and the lossHorizon
	 * sort; a negative config value is mapped back to Integer.MAX_VALUE.
	 */
	private int lossHorizon = Integer.MAX_VALUE;

	private boolean
	useShortcuts = true,
	recommendedMovesOnly = false,
	recoveryWiderSearch = false,
	testing = false,
	nullMove,
	allowDomainTimeManagement = true;

	/**
	 * moveTable is keyed by relative action hash and holds history counts; positionTable is keyed
	 * by position hash and holds best move, killer and heuristic. Both are rebuilt in resetSearch.
	 */
	public HashTable 
	moveTable,
	positionTable;

	private int tableSize = 20;

	private static final int

	MOVE_TABLE_SIZE = 16;

	/**
	 * Line from the last completed pass; getOrder compares its per-depth hashes to each candidate
	 * move to put the PV move early.
	 */
	private Line pv;
	/**
	 * One Range and one Line per depth, reused across calls; when depth reaches the length the
	 * array grows to twice the depth, e.g. depth 20 with length 20 gives length 40.
	 */
	private Range[] ranges = new Range[20];
	private Line[] lines = new Line[20];

	private String earlyExitReason = "";

	/**
	 * passScore is the root score of the latest completed pass, read by the loss-recovery test.
	 */
	private int 
	passScore,
	cacheHits,
	cacheMisses;

	private int bcount = 0, bdouble = 0, bnone = 0;

	/**
	 * searchDepth of the last completed pass, reported as the "Depth" stat.
	 */
	private int completedDepth = 0;

	/**
	 * Set by alphabeta just before each checkPosition call and cleared at that call's start, so it
	 * only deepens the one child about to be searched.
	 */
	private int nullMoveReduction = 0;

	/**
	 * Base budget from config; searchMaxSeconds is recomputed from it on each search, so domain
	 * time multipliers do not compound across moves.
	 */
	private double savedMaxSeconds;

	/**
	 * Resets the shared Range for this depth to the given bounds; checkPosition later reads the
	 * same object as ranges[depth], which is how its bound changes reach alphabeta's cutoff test.
	 */
	private final Range getRangeForDepth(int depth, int min, int max) {
		if(ranges.length <= depth)
			ranges = Arrays.copyOf(ranges, depth << 1);

		if(ranges[depth] == null)
			ranges[depth] = new Range(min, max);
		else {
			ranges[depth].minValue = min;
			ranges[depth].maxValue = max;
		}
		return ranges[depth];
	}

	/**
	 * Resets the shared Line for this depth to a single move with its position hash and hash
	 * difference; checkPosition merges it into the parent's line when the move becomes best.
	 */
	private final Line getLineForDepth(int depth, int move, long hash, long dhash) {
		if(lines.length <= depth)
			lines = Arrays.copyOf(lines, depth << 1);

		if(lines[depth] == null)
			lines[depth] = new Line(move, hash, dhash);
		else {
			lines[depth].moves = new int[]{move};
			lines[depth].hashes = new long[]{hash};
			lines[depth].dhashes = new long[]{dhash};
		}
		return lines[depth];
	}

	/**
	 * Prepares state that continueSearch reuses: flags from the domain config, a root node with
	 * one slot per action, empty tables, no PV and depth 0.
	 */
	@Override
	protected void resetSearch(MinimaxGame domain) {
		setSearchFlags(domain.config());

		final int n = domain.numActions();

		rootNode = new AlphaBetaNode(domain.getOwner(), null, 0, n);
		activePlayer = domain.getOwner();
		iterations = 0;

		moveTable = new HashTable(ABMoveHashEntry.class, MOVE_TABLE_SIZE);
		positionTable = new HashTable(ABPosHashEntry.class, tableSize);

		searchDepth = 0;
		pv = null;
		pvHistory = new ArrayList<int[]>();
		isSearchValid = false;

		cacheHits = 0;
		cacheMisses = 0;
		greatestDepth = 0;
		domain.prepareForSearch();
	}

	@Override
	protected String continueSearch(WorkerListener searchListener, MinimaxGame newDomain, Book endings) throws Exception {
		// Searching works on a copy so the caller's domain is never advanced.
		final MinimaxGame domain = newDomain.deepCopy();
		final int n = domain.numActions();

		// Example: 2.0 saved seconds with a multiplier of 1.5 gives a 3.0 s budget.
		if(allowDomainTimeManagement && domain instanceof TimeManagingDomain) {
			searchMaxSeconds = savedMaxSeconds * ((TimeManagingDomain) domain).getTimeMultiplier();
			System.out.println("allowDomainTimeManagement: " + savedMaxSeconds + " -> " + searchMaxSeconds);
		}
		listener = searchListener;
		isSearchValid = false;
		activePlayer = domain.getOwner();
		startT = System.currentTimeMillis();
		stopT = startT + (long)(1e3 * searchMaxSeconds);
		stats.clear();

		// With one legal action and shortcuts on, no search runs and action 0 is returned.
		if(useShortcuts && n == 1)
			return singleActionChoice(domain);

		if(listener != null)
			listener.startWork(1000);

		// Cleared so a score from an earlier move cannot trigger the loss-recovery search.
		passScore = 0;
		startAlphaBeta(domain, (AlphaBetaNode)rootNode, 0);

		boolean extraContext = false;
		// The extra phases run only when the main search finished before the deadline.
		if(System.currentTimeMillis() < stopT)
			extraContext = useExtraTimeToImproveSearchQuality(domain);

		Node bestNode = null;
		// The chosen move is the first move of the last completed PV; with no completed pass, pv
		// stays null and the random fallback below is used.
		if(pv != null && pv.moves.length > 0)
			bestNode = rootNode.nthChild(pv.moves[0]);

		if(bestNode != null) {
			// With extra context the sort ranks children using lossHorizon; otherwise it ranks
			// them for the domain owner.
			final Node[] options = 
					extraContext? NodeSorters.abSort(rootNode, bestNode, lossHorizon) : NodeSorters.abSort(rootNode, bestNode, domain.getOwner());

					if(extraContext) {
						if(options[0].n() != bestNode.n())
							System.out.println("Overriding search recommendation. [" + bestNode.n() + "]:"+ 
									domain.actionDescription(bestNode.n()) + " <- [" + options[0].n() + "]:" + domain.actionDescription(options[0].n()));
						else
							System.out.println("Not overriding search recommendation - sort and search agree.");
					}

					// The returned label follows the sorted list's head when extra context was
					// added, otherwise the PV move.
					final String bestMoveLabel = domain.actionDescription(extraContext? options[0].n() : bestNode.n());

					if(listener != null)
						listener.endWork("Selected move "+ bestMoveLabel + ", depth=" + pv.moves.length + 
								", " + 			
								Definitions.nodp.format(iterations / ((System.currentTimeMillis() - startT) / 1e3)) + "its/s");

					NodeHelper.fillStats(domain, rootNode, stats, iterations, (System.currentTimeMillis() - startT) / 1e3);
					stats.put("Depth", completedDepth);
					stats.put("PV", pv.moves);
					stats.put("earlyExitReason", earlyExitReason);
					stats.put("SortedNodeList", options);
					stats.put("searchScore", ((AlphaBetaNode)bestNode).value);
					isSearchValid = true;
					if(!quietMode){
						if(cacheHits > 0 || cacheMisses > 0)
							System.out.println("Cache efficiency (h:m): " + cacheHits + ":" + cacheMisses + ", hit%=" + (100*cacheHits/(cacheHits+cacheMisses)));
						if(bnone + bcount + bdouble > 0)
							System.out.println("Butterfly/history (0/1/2+): "+ 
									+ bnone+ "/" + bcount + "/"+ bdouble + " " + 
									100*bnone/(bnone+bcount+bdouble) + "%/" + 
									100*bcount/(bnone+bcount+bdouble) + "%/" + 
									100*bdouble/(bnone+bcount+bdouble) + "%");
					}

					return bestMoveLabel;
		}
		// Reached only when no pass completed; dumps the domain and returns a uniformly random
		// action.
		Formatting.debugDomain(domain);
		return domain.actionDescription(rand.nextInt(domain.numActions()));
	}

	@SuppressWarnings("unused")
	private boolean useExtraTimeToImproveSearchQuality(MinimaxGame domain) throws Exception {
		boolean
		extraContext = false;

		// On a detected loss with game ordering on, ordering switches to random permutations and
		// the search restarts from depth 0. setSearchFlags later keeps it false unless the config
		// supplies the key again.
		if(recoveryWiderSearch && passScore < LOSS_THRESHOLD && useGameOrder) {
			if(!quietMode)
				System.out.println("Detected loss at depth " + searchDepth + ": re-searching with wider remit");
			useGameOrder = false;
			searchDepth = 0;
			startAlphaBeta(domain, (AlphaBetaNode)rootNode, 0);
			if(!quietMode)
				System.out.println("Second chance returned " + passScore + " at depth " + searchDepth);
		}

		// Searches each root child separately, with depthOffset 1 so child nodes are labelled one
		// ply deeper. pv and completedDepth are saved and restored so the root PV still comes from
		// the main search; running out of time before every child returns false.
		if(lossHorizon < Integer.MAX_VALUE) {
			System.out.println("Still have " + (stopT - System.currentTimeMillis()) + "ms left");

			final Line save = pv;
			final int saveDepth = completedDepth;
			extraContext = true;

			for(int i = 0; i < domain.numActions(); i++) {
				if(System.currentTimeMillis() >= stopT) {
					extraContext = false;
					break;
				}

				final MinimaxGame domCopy = domain.deepCopy();
				domCopy.applyNthAction(i);
				// Each child gets its own iterative deepening starting from depth 0.
				searchDepth = 0;
				final  AlphaBetaNode child = (AlphaBetaNode) rootNode.nthChild(i);

				startAlphaBeta(domCopy, child, 1);
			}
			pv = save;
			completedDepth = saveDepth;

			if(extraContext)
				System.out.println("Successfully added extra context. Still have " + (stopT - System.currentTimeMillis()) + "ms left");
			if(!extraContext)
				System.out.println("Failed to add extra contex; out of time.");

			return extraContext;
		}
		return extraContext;
	}

	/**
	 * Iterative deepening: maxDepth of zero or less means no depth limit. Results are stored only
	 * after a pass completes, so a timeout mid-pass keeps the previous pass's PV. An early exit
	 * returns before the increment, leaving searchDepth at the last completed pass.
	 */
	private void startAlphaBeta(final MinimaxGame domain, final AlphaBetaNode rawRoot, final int depthOffset) throws Exception {

		iterations = 0;
		lastCheckIts = -1;
		earlyExitReason = "";
		completedDepth = 0;

		Line passV = null;
		int score = 0;
		while(maxDepth <= 0 || searchDepth <= maxDepth ) {
			try {
				final MinimaxGame domState = domain.deepCopy();
				final Range range = new Range(MIN_VAL, MAX_VAL);

				// Fresh root line for this pass; child lines are merged into it as best moves are
				// found.
				lines[0] = new Line(pvHistory);
				long 
				start = System.currentTimeMillis(),
				lastSearchT = 0;

				score = alphabeta(rawRoot, domState, 0, range.minValue, range.maxValue);
				passV = lines[0];
				lastSearchT = System.currentTimeMillis() - start;

				// The root value is labelled searchDepth + depthOffset, so children searched in
				// the extra phase carry depths one greater.
				rawRoot.setValue(score, searchDepth + depthOffset, range.minValue, range.maxValue);
				rawRoot.setVisits(iterations);
				rawRoot.setPV(passV.moves, searchDepth + depthOffset);

				pv = passV;
				completedDepth = searchDepth;

				passScore = score;

				if(!quietMode)
					System.out.println("PV at depth " + searchDepth + ": " + Arrays.toString(pv.moves));
				// The depth-0 pass never exits early. Later passes stop on a loss, on a win, or
				// when another pass as long as the last one would end past stopT, e.g. a 400 ms
				// pass with 300 ms left.
				if(searchDepth > 0) {

					//Early exit on a detected loss or win, or when another pass won't fit in the time left:
					if(score < LOSS_THRESHOLD) {
						earlyExitReason = "Taking early  exit at depth " + searchDepth + 
								" after " + (System.currentTimeMillis() - startT) + 
								"ms - loss detected :("
								+"    " + range.minValue + " <= " + score + " <= " + range.maxValue;
						if(!quietMode)
							System.out.println(earlyExitReason);
						return;
					} else if(score > WIN_THRESHOLD) {
						earlyExitReason = "Taking early exit at depth " + searchDepth + 
								" after " + (System.currentTimeMillis() - startT) + 
								"ms - win detected :)" 
								+"    " + range.minValue + " <= " + score + " <= " + range.maxValue;
						if(!quietMode)
							System.out.println(earlyExitReason);
						return;
					} else if(searchMaxSeconds > 0e0 && System.currentTimeMillis() + lastSearchT > stopT) {
						earlyExitReason = "Taking early exit at depth " + searchDepth + 
								" after " + (System.currentTimeMillis() - startT) + 
								"ms - not enough time for another pass (~" + lastSearchT + "ms) " 
								+ range.minValue + " <= " + score + " <= " + range.maxValue;
						if(!quietMode)
							System.out.println(earlyExitReason);
						return;
					}
				}
			} catch(TimeoutException e) {
				return;
			}
			++searchDepth;
		}
	}

	/**
	 * Returns a value from activePlayer's view: the friend maximizes and raises the minimum bound,
	 * the opponent minimizes and lowers the maximum bound. Every exit passes through
	 * entry.setHistory, whose result is returned. It tries the stored best move first, then an
	 * optional null-move probe, then the ordered moves until the bounds cross.
	 */
	private final int alphabeta(final AlphaBetaNode parent, final MinimaxGame domState, final int depthFromRoot, int minV, int maxV) throws Exception {

		final boolean isFriend = activePlayer == domState.getOwner();
		checkForTimeouts();

		// The entry is fetched before the terminal and horizon tests so those results are recorded
		// too.
		ABPosHashEntry entry = (ABPosHashEntry) positionTable.getOrCreate(domState.hash());

		if(domState.isTerminal())
			return entry.setHistory(searchDepth, depthFromRoot, terminalState(domState, depthFromRoot), minV, maxV);

		if(depthFromRoot >= searchDepth)
			return entry.setHistory(searchDepth, depthFromRoot, heuristic(domState, entry, depthFromRoot), minV, maxV);

		if(domState.getTurnType() == TurnType.RANDOM) {
			return entry.setHistory(searchDepth, depthFromRoot, weightedAverage(parent, domState, depthFromRoot, minV, maxV), minV, maxV);
		}

		final Range range = getRangeForDepth(depthFromRoot, minV, maxV);

		// v starts at the worst value for the side to move.
		int v = isFriend ? MIN_VAL : MAX_VAL;
		int bestResponse = entry.bestMove;

		// The stored best move is an index from an earlier visit, so it is range-checked against
		// this position's action count.
		if(bestResponse >= 0 && bestResponse < domState.numActions()) {
			v = checkPosition(parent, domState, entry, depthFromRoot, isFriend, v, bestResponse);
			// A cutoff from the stored best move skips move ordering entirely.
			if(range.maxValue <= range.minValue) {
				return entry.setHistory(searchDepth, depthFromRoot, v, minV, maxV);
			}
		}

		int depthModifier = 0;
		// Null-move probe: if passing already reaches the bound the side cares about, every move
		// below is searched with depthFromRoot raised by an extra 2, so it reaches the horizon two
		// plies sooner.
		if(nullMove) {
			// Index -1 makes checkPosition play a null move and return the raw score.
			final int tempV = checkPosition(parent, domState, entry, depthFromRoot, isFriend, v, -1);
			if(isFriend ? tempV >= range.maxValue : tempV <= range.minValue) {
				depthModifier = 2;
			}
		}

		final int[] order = getOrder(parent, domState, entry, depthFromRoot);

		// The list can contain the stored best move again; in testing mode it is skipped instead
		// of searched twice.
		for(int moveIndex : order) {
			if(testing) {
				if(moveIndex == entry.bestMove)
					continue;
			}
			nullMoveReduction = depthModifier;
			v = checkPosition(parent, domState, entry, depthFromRoot, isFriend, v, moveIndex);
			// The bounds have crossed, so the remaining moves cannot change the result.
			if(range.maxValue <= range.minValue) {

				// Every move tried before the cutoff move gains a butterfly count and the cutoff
				// move gains a history count; getOrder promotes moves whose history exceeds their
				// butterfly count.
				if(useButterflies) {
					for(int mv : order) {
						if(mv == moveIndex) break;

						long hash = domState.relativeActionHash(mv);
						ABMoveHashEntry mvEntry = (ABMoveHashEntry) moveTable.getOrCreate(hash);
						mvEntry.butterflyValue++;
					}
					long hash = domState.relativeActionHash(moveIndex);
					ABMoveHashEntry mvEntry = (ABMoveHashEntry) moveTable.getOrCreate(hash);
					mvEntry.histValue++;

				}

				entry.lastKiller = moveIndex;
				return entry.setHistory(searchDepth, depthFromRoot, v, minV, maxV);
			}
		}

		// Reached only when all moves were searched without a cutoff.
		report(range.minValue, range.maxValue, depthFromRoot);

		return entry.setHistory(searchDepth, depthFromRoot, v, minV, maxV);
	}

	/**
	 * Iterations at the last clock check; -1 forces a check on the next call. With lastCheckIts at
	 * 500, the next check happens at 601 iterations, since only leaves increment the count.
	 */
	int lastCheckIts = -1;
	private final void checkForTimeouts() throws TimeoutException {
		if(
				lastCheckIts < 0
				|| (iterations > lastCheckIts + 100) 
				) {
			if(searchMaxSeconds > 0e0 && System.currentTimeMillis() > stopT)
				throw new TimeoutException();

			if(listener != null && listener.isStopRequested())
				throw new TimeoutException();

			lastCheckIts = iterations;
		}
	}

	/**
	 * Chance node: each move with positive weight is searched with the current window, and the
	 * weight-times-score sum is rounded and returned. Weights of 0.5 and 0.5 with scores 10 and 20
	 * give 15. Moves absent from the recommended order are not searched even if weighted.
	 */
	private final int weightedAverage(final AlphaBetaNode parent, final MinimaxGame domState, final int depth, int minV, final int maxV) throws Exception {

		double combined = 0.0;
		final Range range = getRangeForDepth(depth, minV, maxV);
		final Line
		parentLine = lines[depth],
		savedLine = getLineForDepth(depth + 1, -1, -1, -1);

		final double[] weights = domState.randomActionWeights();
		int
		its,
		score;

		final int[] order = domState.recommendedMoveOrder(activePlayer, searchDepth, depth, -1);

		for(int mv : order) {
			if(weights[mv] <= 0)
				continue;

			final MinimaxGame nextState = domState.deepCopy();
			ActionInstance ai = domState.generateActions().get(mv);

			nextState.applyActionOrIndex(mv, ai);

			its = iterations;
			AlphaBetaNode child = null;

			// Tree nodes for chance children are created here only in debug mode; updateChild
			// below still records scores when a parent exists.
			if(debug && parent != null) {
				child = parent.nthChild(mv);

				if(child == null) {
					child = new AlphaBetaNode(domState.getOwner(), parent, mv, nextState.numActions());
					parent.addChild(child);
				}
			}

			score = alphabeta(child, nextState, depth + 1, range.minValue, range.maxValue);

			if(parent != null)
				updateChild(parent, domState.getOwner(), nextState, mv, iterations - its, score, searchDepth, range);
			combined += weights[mv] * score;
		}
		// Starting at maxV, the maximum bound is lowered only when the average falls below it.
		int v = maxV;
		score = (int)Math.round(combined);
		if(parent != null)
			parent.meanRandomScore = score;

		boolean newLine = score < v;

		if(newLine)
			v = score;
		if(v < range.maxValue)
			range.maxValue = v;
		parentLine.merge(savedLine);

		return score;
	}

	/**
	 * Builds the move order: the stored best move is left out, since alphabeta already tried it,
	 * then come the PV move, the killer, history-promoted moves and the rest in base order. A base
	 * list shorter than 3 is returned unchanged.
	 */
	private final int[] getOrder(final AlphaBetaNode parent, final MinimaxGame domState, final ABPosHashEntry entry, final int depth) {

		final int actionCount = domState.numActions();
		int pos = 0;

		final int[] order = useGameOrder ? domState.recommendedMoveOrder(activePlayer, searchDepth, depth, -1) : FastMaths.randomPermutation(rand, actionCount);
		if(order.length < 3)
			return order;

		final boolean[] isInList = new boolean[actionCount];
		final int[] results = new int[actionCount];

		// Moves missing from the recommended list are marked as already placed, so the PV, killer
		// and history steps cannot add them.
		if(recommendedMovesOnly && order.length != actionCount) {
			Arrays.fill(isInList, true);
			for(int mv : order)
				isInList[mv] = false;
		}

		final int bestResponse = entry.bestMove;

		if(bestResponse >= 0 && bestResponse < domState.numActions()) {
			isInList[bestResponse] = true;
		}

		final long currentHash = domState.hash();
		if(pv != null && depth < pv.moves.length) {
			for(int mv = 0; mv < actionCount; mv++) {
				if(isInList[mv])
					continue;

				long mvHash = domState.relativeActionHash(mv);
				// A move matches the PV when its relative hash equals the stored hash difference,
				// or when that hash XOR the current hash equals the stored next-position hash,
				// mirroring what checkPosition records.
				if(pv.dhashes[depth] == mvHash || pv.hashes[depth] == (mvHash ^ currentHash)) {
					results[pos++] = mv;
					isInList[mv] = true;
				}
			}
		}

		if(useKillers) {
			int k = entry.lastKiller;
			if(k >= 0 && k < isInList.length && !isInList[k]) {
				results[pos++] = k;
				isInList[k] = true;
			}
		}

		if(useButterflies) {
			for(int mv : order) {
				if(isInList[mv])
					continue;

				long mvHash = domState.relativeActionHash(mv);
				ABMoveHashEntry mvEntry = (ABMoveHashEntry) moveTable.getOrCreate(mvHash);

				if(mvEntry.butterflyValue < mvEntry.histValue) {
					results[pos++] = mv;
					isInList[mv] = true;
				}
			}
		}

		// Stops once every action has been placed.
		for(int i = 0; i < order.length && pos < actionCount; i++) {
			final int mv = order[i];
			if(isInList[mv])
				continue;
			else {
				results[pos++] = mv;
				isInList[mv] = true;
			}
		}
		// Trimmed when moves were left out, e.g. the stored best move.
		if(pos == results.length)
			return results;
		else
			return Arrays.copyOf(results, pos);
	}

	/**
	 * Progress is the elapsed milliseconds divided by the budget in seconds, i.e. thousandths of
	 * the budget, matching startWork(1000); 1500 ms of a 3 s budget reports 500.
	 */
	private final void report(int vMin, int vMax, int depth) {

		if(listener != null && (reportT == -1 || System.currentTimeMillis() - reportT >= 100)) {
			reportT = System.currentTimeMillis();
			greatestDepth = Math.max(greatestDepth, depth);

			listener.reportProgress("its=" + Formatting.itsDescription(iterations)  
					+ ", score=[" + Formatting.abValueDescription(vMin)+ "<=v<=" + Formatting.abValueDescription(vMax) + "]"
					+ ", ply=" + depth + "/" + greatestDepth,
					Arrays.copyOf(pv.moves, pv.moves.length),
					depth);

			if(searchMaxSeconds > 0e0)
				listener.reportProgress((int)((System.currentTimeMillis() - startT) / searchMaxSeconds));
		}
	}

	/**
	 * Plays moveIndex, or a null move for -1, on a copy and searches it one ply deeper plus any
	 * reduction, using the depth's current window. It then updates v, the entry's best move and
	 * the bounds, and merges the child's line into the parent's only for a new best move without a
	 * cutoff.
	 */
	private final int checkPosition(final AlphaBetaNode parent, final MinimaxGame domState, final ABPosHashEntry entry, final int depth, final boolean isFriend, final int parentV, final int moveIndex) throws Exception {

		int v = parentV;
		// The depth reduction applies to this call only, so it is cleared before the child is searched.
		final int reduction = nullMoveReduction;
		nullMoveReduction = 0;

		final MinimaxGame nextState = domState.deepCopy();

		if(moveIndex >= 0) {
			final ActionInstance ai = domState.generateActions().get(moveIndex);
			nextState.applyActionOrIndex(moveIndex, ai);
		} else
			nextState.nullMove();

		AlphaBetaNode child = null;

		if(debug)  {
			child = parent.nthChild(moveIndex);
			if(child == null) {
				child = new AlphaBetaNode(domState.getOwner(), parent, moveIndex, nextState.numActions());
				parent.addChild(child);
			}
		}

		// This is the Range that alphabeta set with getRangeForDepth at the same depth.
		final Range range = ranges[depth];
		final int its = iterations;
		// Made before the child is searched, so the child's best line is merged into it.
		final Line myLine = getLineForDepth(depth + 1 + reduction, moveIndex, nextState.hash(), nextState.hash() ^ domState.hash());

		final int score = alphabeta(child, nextState, depth + 1 + reduction, range.minValue, range.maxValue);

		// The null-move probe only searches. Its score is returned without updating the caller's
		// value, so no best move or line is recorded for index -1.
		if(moveIndex < 0)
			return score;

		if(parent != null)
			updateChild(parent, domState.getOwner(), nextState, moveIndex, iterations - its, score, searchDepth, range);

		// For the friend a higher score is better, e.g. v 10 and score 25 gives a new line.
		boolean newLine = (isFriend && score > v) || (!isFriend && score < v);

		if(newLine) {
			v = score;
			entry.bestMove = moveIndex;
		}
		// Example: a minimum bound of -100 and a friend value of 30 raise the minimum bound to 30.
		if(isFriend && v > range.minValue)
			range.minValue = v;
		if(!isFriend && v < range.maxValue)
			range.maxValue = v;

		// On a cutoff the parent's line is not updated, so it keeps the previous best
		// continuation.
		if(range.maxValue <= range.minValue)
			return v;

		if(newLine) {
			final Line parentLine = lines[depth];
			parentLine.merge(myLine);
		}

		return v;
	}

	/**
	 * Creates the tree node if missing, stores its score with the window used, and adds the
	 * iterations spent below it to its visits.
	 */
	private final static void updateChild(final AlphaBetaNode parent, final int owner, final MinimaxGame state, final int idx, final int its, final int score, final int searchDepth, final Range range) {
		AlphaBetaNode child = (AlphaBetaNode) parent.nthChild(idx);
		if(child == null) {
			child = new AlphaBetaNode(owner, parent, idx, state.numActions());
			parent.addChild(child);
		}
		child.setValue(score, searchDepth, range.minValue, range.maxValue);
		child.setVisits(child.visits() + its);
	}

	/**
	 * Reads the base settings first, then the search flags, the position-table size and the base
	 * time budget.
	 */
	@Override
	public void init(Map<String, Object> params) {
		final Map<String, Object> defaults = defaults();
		super.init(params);

		setSearchFlags(params);

		tableSize = JSONUtilities.findInt(params, "hashTableSize", defaults());

		savedMaxSeconds = JSONUtilities.findDouble(params, "maxSearchSecs", defaults);
	}

	/**
	 * Each current value serves as the default, so keys missing from params keep the existing
	 * setting; the method is called with both the init map and the domain config.
	 */
	private void setSearchFlags(Object params) {
		useGameOrder = JSONUtilities.findBoolean(params, "useGameOrder", useGameOrder);
		useBestMoves = JSONUtilities.findBoolean(params, "useCountermoves", useBestMoves);
		useQuintessence = JSONUtilities.findBoolean(params, "useQuintessence", useQuintessence);
		useKillers = JSONUtilities.findBoolean(params, "useKillers", useKillers);
		useButterflies = JSONUtilities.findBoolean(params, "useHistory", useButterflies);
		useShortcuts = JSONUtilities.findBoolean(params, "shortcutMode", useShortcuts);
		recommendedMovesOnly = JSONUtilities.findBoolean(params, "recommendedMovesOnly", recommendedMovesOnly);
		recoveryWiderSearch = JSONUtilities.findBoolean(params, "recoveryWiderSearch", recoveryWiderSearch);
		allowDomainTimeManagement = JSONUtilities.findBoolean(params, "allowDomainTimeManagement", allowDomainTimeManagement);
		testing = JSONUtilities.findBoolean(params, "testing", testing);
		nullMove = JSONUtilities.findBoolean(params, "nullMove", nullMove);
		lossHorizon = JSONUtilities.findInt(params, "lossHorizon", lossHorizon);
		if(lossHorizon < 0)
			lossHorizon = Integer.MAX_VALUE;
	}

	/**
	 * Reports current values, so after init it reflects the configured settings rather than the
	 * built-in ones.
	 */
	@Override
	public Map<String, Object> defaults() {
		final Map<String, Object> defaults = super.defaults();

		defaults.put("useGameOrder", useGameOrder);
		defaults.put("useCountermoves", useBestMoves);
		defaults.put("useQuintessence", useQuintessence);
		defaults.put("useKillers", useKillers);
		defaults.put("useHistory", useButterflies);
		defaults.put("testing", testing);
		defaults.put("nullMove", nullMove);
		defaults.put("hashTableSize", tableSize);
		defaults.put("shortcutMode", useShortcuts);
		defaults.put("recommendedMovesOnly", recommendedMovesOnly);
		defaults.put("recoveryWiderSearch", recoveryWiderSearch);
		defaults.put("allowDomainTimeManagement", allowDomainTimeManagement);
		defaults.put("lossHorizon", lossHorizon);
		return defaults;
	}

	/**
	 * One character per enabled flag in a fixed order; the default flags give "ocqBKs".
	 */
	private String getFlags() {
		final StringBuilder sb = new StringBuilder();
		
		if(useGameOrder)
			sb.append("o");
		if(useBestMoves)
			sb.append("c");
		if(useQuintessence)
			sb.append("q");
		if(useButterflies)
			sb.append("B");
		if(useKillers)
			sb.append("K");
		if(useShortcuts)
			sb.append("s");
		if(recommendedMovesOnly)
			sb.append("r");
		if(recoveryWiderSearch)
			sb.append("W");
		if(testing)
			sb.append("?");
		if(nullMove)
			sb.append("-");

		return sb.toString();
	}

	/**
	 * Example: default flags, maxDepth 6 and no time limit give "Rαβ + ocqBKs (depth=6)"; "v"
	 * before the seconds marks domain time management.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		
		sb.append("Rαβ");
		sb.append(" + ");
		sb.append(getFlags());

		sb.append(" (");
		if(maxDepth > 0)
			sb.append("depth=").append(maxDepth);
		if(searchMaxSeconds > 0e0) {
			if(maxDepth > 0)
				sb.append(", ");
			sb.append("t=")
			.append(allowDomainTimeManagement ? "v" : "")
			.append(Definitions.twodp.format(searchMaxSeconds))
			.append("s");
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Counts one iteration per leaf and returns a cached nonzero value; a cached zero is treated
	 * as absent and recomputed. With quiescence on, an unstable position is extended on a copy by
	 * the stored best move, or else the first recommended move, until it is stable or terminal.
	 */
	private final int heuristic(final MinimaxGame domState, final ABPosHashEntry entry, final int depth) {
		iterations++;

		if(entry.heuristicValue != 0)
			return entry.heuristicValue;

		if(useQuintessence && !domState.isStable()) {
			final MinimaxGame d = domState.deepCopy();
			int dpth = depth;
			while(!d.isStable()) {
				int bestMove = -1;

				ABPosHashEntry e = (ABPosHashEntry) positionTable.getNoCreate(d.hash());
				if(e != null && e.bestMove >= 0 && e.bestMove < d.numActions()) {
					bestMove = e.bestMove;
				}
				if(bestMove < 0) {
					int[] r = d.recommendedMoveOrder(activePlayer, searchDepth, depth, -1);
					if(r != null && r.length > 0)
						bestMove = r[0];
				}
				// With no move to play, the extension stops and the position reached is scored.
				if(bestMove < 0)
					break;

				dpth++;
				d.applyNthAction(bestMove);
				if(d.isTerminal())
					return terminalState(d, dpth);
			}
			int[] scores = d.calcHeuristics();
			// The active player's score counts twice, and every entry from index 1 on is
			// subtracted. For scores {0, 5, 3} with activePlayer 1 the result is 10 - 5 - 3 = 2.
			int score = scores[activePlayer] << 1;
			for(int p = 1; p < scores.length; p++)
				score -= scores[p];

			// heuristicSelf keeps the active player's raw score alongside the combined value.
			entry.heuristicValue = score;
			entry.heuristicSelf = scores[activePlayer];

			return score;
		} else {//Calculate over the current position
			int[] scores = domState.calcHeuristics();
			int score = scores[activePlayer] << 1;
			for(int p = 1; p < scores.length; p++)
				score -= scores[p];

			entry.heuristicValue = score;
			entry.heuristicSelf = scores[activePlayer];

			return score;
		}
	}

	@Override
	protected final int terminalState(final MinimaxGame domState, final int depth) {
		iterations++;
		return domState.mcScore(activePlayer) * (MAX_VAL - depth * WIN_DILUTION_FACTOR);
	}

	/**
	 * Adds a single child for action 0 so the stats and sorted node list have a node to show.
	 */
	private final String singleActionChoice(final MinimaxGame domain) {
		if(!quietMode)
			System.out.println("Move " + domain.historyCount() + ": returning only legal move, "+domain.actionDescription(0));

		rootNode.addChild(new AlphaBetaNode(activePlayer,rootNode,0,1));
		NodeHelper.fillStats(domain, rootNode, stats, 1, 0.0);
		stats.put("SortedNodeList", rootNode.children());

		return domain.actionDescription(0);
	}	

	@Override 	public DisplayNode rootNode() {return rootNode;}
	@Override	public Map<String, Object> stats() {return stats;}
	@Override	public Node rawRootNode() {
		return rootNode;
	}

	@Override
	public EnumSet<SearchTypes> searchTypes() {
		return EnumSet.of(SearchTypes.HEURISTIC, SearchTypes.TREE, SearchTypes.BASIC, SearchTypes.RANDOM_AWARE);
	}
}

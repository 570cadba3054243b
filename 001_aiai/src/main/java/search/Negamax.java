/*
 * Chooses a move for a MinimaxGame by iterative-deepening negamax alpha-beta search. resetSearch
 * builds the root node and the two hash tables, and clears the principal variation. continueSearch
 * copies the game and runs startNegamax, which calls negamax once per depth until maxDepth or the
 * time limit is reached. negamax and checkPosition recurse on deep copies of the game and narrow a
 * Range window as they go. getOrder sorts each node's moves using the last pass's principal
 * variation and the best-move, killer and history data kept in the tables.
 */
package search;

import aiai.core.Definitions;
import aiai.core.action.ActionInstance;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.FastMaths;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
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

/**
 * Caching alpha-beta plus more
 * Alpha-beta search
 * 
 * gives holes in the search tree
 * which breaks MCTS type algorithm
 */
@ClassDescription(desc = "Negamax")

public final class Negamax extends MinimaxBase
{

	// Use game specific heuristic move ordering
	private boolean useGameOrder = true;

	/**
	 * Time of the last progress report, or -1 before the first one; report uses it to send at most
	 * one report every 100 ms.
	 */
	private long	reportT		   = -1;
	private int		greatestDepth;

	private long	startT;		// search start time
	private long	stopT;		// maximum search end time

	/**
	 * Leaf depth of the current pass: negamax calls heuristic once depth reaches this value, and
	 * startNegamax increments it after each full pass.
	 */
	private int searchDepth;	// current depth of search
	
	/**
	 * Seeds the Line that startNegamax builds for each pass; resetSearch sets it to an empty list.
	 */
	public List<int[]> pvHistory;				// PV moves from all previous games/search

	// switch on move & pos hashtable
	private boolean useHistoryHeuristic = true;
	/**
	 * These switches keep their initial values only until init runs; init replaces each one from
	 * the params or from defaults, where every switch is false.
	 */
	private boolean useBestMoves		= true;
	private boolean useKillers			= true;
	private boolean useQuintessence		= true;
	private boolean failFast			= true;

	/**
	 * The move table is keyed by relativeActionHash and holds history and butterfly counts. The
	 * position table is keyed by the game hash and holds the best move, the killer and the cached
	 * heuristic.
	 */
	public HashTable moveTable, positionTable;
	private int tableSize = 24;
	private static final int MOVE_TABLE_SIZE = 16;			

	/**
	 * Principal variation from the last full pass, null before the first one. The first pass has
	 * searchDepth 0, so it returns through heuristic before getOrder or report read this field.
	 */
	private Line	pv;					// current pv

	// Set up new search by preparing domain and setting up root node
	@Override
	public void resetSearch(MinimaxGame domain) {
		int n = domain.numActions();
		rootNode = new AlphaBetaNode(domain.getOwner(), null, 0, n);
		activePlayer = domain.getOwner();
		iterations = 0;
		moveTable = new HashTable(ABMoveHashEntry.class,MOVE_TABLE_SIZE);
		positionTable = new HashTable(ABPosHashEntry.class,tableSize);
		searchDepth=0;
		pv=null;
		pvHistory = new ArrayList<>();
		// Becomes true only when continueSearch starts.
		isSearchValid=false;

		// Ask domain to configure itself for search if necessary
		// Default imp. does nothing but domain can override.
		domain.prepareForSearch();
	}

	@Override
	public String continueSearch(WorkerListener searchListener, MinimaxGame newDomain, Book endings)
			throws Exception
	{
		// copy domain so we can safely modify it
		MinimaxGame domain = newDomain.deepCopy();

		listener = searchListener;

		isSearchValid = true;
		startT = System.currentTimeMillis();
		// A 1.0 second limit gives stopT = startT + 1000 ms. When searchMaxSeconds is zero or
		// negative, negamax never checks stopT.
		stopT = startT + (long) (searchMaxSeconds * 1000);
		stats.clear();
		// Starts 1000 work units, which matches the per-mille values that report sends.
		if (listener != null) listener.startWork(1000);
		startNegamax(domain);

		if (!quietMode) System.out.println("Move table stats: "+moveTable.report());
		if (!quietMode) System.out.println("Position table stats: "+positionTable.report());
		Node bestNode = null;
		// The first PV move is the root move that gets played. pv is null or empty only when no
		// pass has finished.
		if (pv!=null && pv.moves.length>0) {
			bestNode = rootNode.nthChild(pv.moves[0]);
		}

		if (bestNode != null) {
			// TODO Perhaps choose node type nearest to average?

			String bestMoveLabel = domain.actionDescription(bestNode.n());

			if (listener != null)
				listener.endWork("Selected move " + bestMoveLabel + ", depth=" + pv.moves.length +
						", " + Definitions.nodp.format(iterations / ((System.currentTimeMillis() - startT) / 1000.0)) + 
						"its/s" );

			Node[] options = NodeSorters.abSort(rootNode, bestNode, domain.getOwner());
			stats.put(Search.KEY_SORTED_NODES, options);
			NodeHelper.fillStats(domain, rootNode, stats, iterations, (System.currentTimeMillis() - startT) / 1000.0);
			// The depth recorded here is the PV length, not searchDepth.
			stats.put(Search.DEPTH_KEY, pv.moves.length);
			return bestMoveLabel;
		}
		
		Formatting.debugDomain(domain);
		// Search failed - just return random move rather than error out
		isSearchValid = false;
		return domain.actionDescription(rand.nextInt(domain.numActions()));
	}

	// Iterative deepening: search one ply deeper each pass until maxDepth (if set) or the time limit is reached

	private void startNegamax(MinimaxGame domain) throws Exception
	{

		// Only the root is passed as a parent node, so only root children get tree nodes. Deeper
		// results live only in the hash tables.
		AlphaBetaNode rawRoot = (AlphaBetaNode) rootNode;

		// A maxDepth of zero or less sets no depth limit, so only the time check or a timeout ends
		// the loop.
		while (maxDepth <= 0 || searchDepth <= maxDepth) {				// keep increasing depth until we hit maxDepth (if set), or stopT

			try {
				// Each pass searches a fresh copy, so an interrupted pass leaves domain untouched.
				MinimaxGame domState = domain.deepCopy();

				Range range = new Range(Search.MIN_VAL, Search.MAX_VAL);
				Line passV = new Line(pvHistory);			// apply previous game moves to each line
				
				long start = System.currentTimeMillis();

				long lastSearchT = 0;
				// The root is searched with the full window, so score is exact for this depth.
				int score = negamax(rawRoot, domState, 0, passV, null, range.minValue, range.maxValue);
				lastSearchT = System.currentTimeMillis() - start;
				rawRoot.setValue(score, searchDepth, range.minValue, range.maxValue);
				rawRoot.setVisits(iterations);
				rawRoot.setPV(passV.moves, searchDepth);
				pv=passV;

				// A score outside this band stops deepening. Inside it, the next pass starts only
				// if a pass as long as the last one would still end by stopT: a 300 ms pass with
				// 500 ms left goes on, with 200 ms left it stops.
				if (score >= -536870911 && score <= 536870911) {
					// Calculate how long the last pass took and don't start another if we know we'll run over the designated time
					if (searchMaxSeconds <= 0 || System.currentTimeMillis()+lastSearchT <= stopT)
						searchDepth++;
					else
						break;
				} else
					break;

			} catch (TimeoutException e) {
				 if (!quietMode) System.out.println("Early exit at depth " + searchDepth + " after "
							+ (System.currentTimeMillis() - startT) + "ms - interrupted mid-pass");
				// After a timeout, pv and the root values still come from the last full pass, and
				// continueSearch uses them.
				return;
			}
		}
	}

	

	// Negamax is a different representation of MinimaxBase (max each move)
	private int negamax(AlphaBetaNode parent, MinimaxGame domState, int depth, Line parentLine,
			ABMoveHashEntry lastMove,
			int minV, int maxV) throws Exception
	{

		// The time check runs at every node, so a pass can stop anywhere; the TimeoutException
		// unwinds up to startNegamax.
		if (searchMaxSeconds > 0 && (System.currentTimeMillis() > stopT))
			throw new TimeoutException();
		 else
		if (listener!=null && listener.isStopRequested())	{
			throw new TimeoutException();

		}

		if (domState.isTerminal()) {
			return terminalState(domState, depth);
		}
		
		// An entry is created even at leaves, so that heuristic can cache its value in it.
		ABPosHashEntry entry = (ABPosHashEntry)positionTable.getOrCreate(domState.hash());
		if (depth == searchDepth) return heuristic(domState,entry,depth);


		Range range = new Range(minV, maxV);
		int v = MIN_VAL;

		// check best move from last time
        if (failFast) {
	        // failFast tries the stored best move before any others; if that move alone causes a
	        // cutoff, the move list is never built.
	        int bestResponse = entry.bestMove;
	        if (bestResponse>=0 && bestResponse<domState.numActions()) {
                v = checkPosition(parent, domState, entry, null, depth, range, parentLine, v, bestResponse);

                // A cutoff happens once alpha reaches beta.
                if (range.maxValue<=range.minValue) {
                    return v;
                }

            }

        }


    	// getOrder leaves out the move that failFast has already searched.
    	int[] order = getOrder(domState,entry,depth);
        for (final int moveIndex : order) {
            v = checkPosition(parent, domState, entry, null, depth, range, parentLine, v, moveIndex);

            if (range.maxValue<=range.minValue) {
            	// On a cutoff, each move tried before the cutoff move gets one butterfly count and
            	// the cutoff move gets one history count. With order {4,1,7} and a cutoff at 7,
            	// moves 4 and 1 gain butterfly and move 7 gains history.
            	if (useHistoryHeuristic) {
            		// moves tried before the cutoff move count against their history
            		for (int mv:order) {
            			if (mv==moveIndex) break;
            			
        				long hash = domState.relativeActionHash(mv);
        				ABMoveHashEntry mvEntry = (ABMoveHashEntry)moveTable.getOrCreate(hash);
        				mvEntry.butterflyValue++;
            		}

                    long hash = domState.relativeActionHash(moveIndex);
                    ABMoveHashEntry mvEntry = (ABMoveHashEntry) moveTable.getOrCreate(hash);
                    mvEntry.histValue++;					// good move
                }
                // Records the cutoff move as this position's killer; getOrder tries it early next
                // time.
                entry.lastKiller = moveIndex;
            	return entry.setHistory(searchDepth,depth,v,range.minValue, range.maxValue);
            }

        }


        // Reached only when every move was searched with no cutoff.
        report(range.minValue, range.maxValue, depth);

		return entry.setHistory(searchDepth,depth,v,range.minValue, range.maxValue);
	}

	// Apply the nth move in the list and recursively search it
	private int checkPosition(AlphaBetaNode parent, MinimaxGame domState, ABPosHashEntry entry, ABMoveHashEntry lastMove,
			int depth, Range range, Line parentLine, int v, int moveIndex) throws Exception
	{
		// copy domain

		MinimaxGame nextState = domState.deepCopy();

		// get applicable actions and apply one
		ActionInstance ai = domState.generateActions().get(moveIndex);
		nextState.applyActionOrIndex(moveIndex, ai);
		int its = iterations;

		// XORing the two hashes gives the change this move makes. getOrder compares such values,
		// stored in the Line, against relativeActionHash on the next pass.
		long deltaHash = nextState.hash() ^ domState.hash();

		Line myLine = new Line(moveIndex,nextState.hash(),deltaHash);

		 int score;
		 // When the same player moves again, the child's window and score are used unchanged.
		 // Otherwise both are negated and swapped: the window [-10, 40] becomes [-40, 10], and a
		 // child score of 25 becomes -25.
		 if (domState.getOwner() == nextState.getOwner()) {
			 score = negamax(null, nextState, depth + 1,myLine,lastMove, range.minValue, range.maxValue);
		 } else {
			 score = -negamax(null, nextState, depth + 1,myLine,lastMove, -range.maxValue, -range.minValue);
		 }
		// Only calls from the root pass a parent, so this updates root children only.
		if (parent!=null) updateChild(parent, domState.getOwner(), nextState, moveIndex, iterations - its, score,searchDepth, range);

		// A new best score raises alpha and stores this move as the best move. Its line is merged
		// into the parent's only when no cutoff follows.
		if (score>v) {
			entry.bestMove=moveIndex;
			range.minValue = Math.max(range.minValue, score);
			if (range.maxValue<=range.minValue) {
				return score;
			}

			parentLine.merge(myLine);
			return score;
		}

		return v;
	}
	
	// Order moves by PV, then best move, then killer, then history table, then game (or random) order
	
	private int[] getOrder(MinimaxGame domState,ABPosHashEntry entry,int depth) {
    	int actionCount = domState.numActions();
    	boolean[] isInList = new boolean[actionCount];

    	int[] results = new int[actionCount];
    	int pos = 0;
    	int [] order = (useGameOrder ?
    			domState.recommendedMoveOrder(activePlayer,searchDepth,depth,-1) :
    				FastMaths.randomPermutation(rand, actionCount));

        // The failFast move was already searched in negamax, so it is marked as listed and never
        // searched twice.
        if (failFast) {		        // didn't find cut before
            int bestResponse = entry.bestMove;
            if (bestResponse>=0 && bestResponse<domState.numActions()) {
                isInList[bestResponse]=true;
            }
        }

        long currentHash = domState.hash();
    	// Within PV depth, every move whose hash matches the PV entry goes first. All actions are
    	// scanned because the same move may sit at a different index here.
    	if (depth<pv.moves.length) {				// still in PV moves from previous games
    	    for (int mv=0;mv<actionCount;mv++) {    // check all moves in case PV moves are in more than one order
    	        if (!isInList[mv]) {
                    long mvHash = domState.relativeActionHash(mv);
                    if (pv.dhashes[depth]==mvHash || pv.hashes[depth]==(mvHash^currentHash)) {
                        results[pos++] = mv;
                        isInList[mv] = true;
                    }
                }
            }
        }

	    if (useBestMoves) {
            int bestReponse = entry.bestMove;
	        if (bestReponse>=0&&bestReponse<isInList.length && !isInList[bestReponse]) {
                results[pos++] = bestReponse;
	            isInList[bestReponse] = true;
            }

        }
	    if (useKillers) {
            int k = entry.lastKiller;
	        if (k>=0&&k<isInList.length && !isInList[k]) {
                results[pos++] = k;
	            isInList[k] = true;
            }
        }

        if (useHistoryHeuristic) {
            for (int mv=0;mv<actionCount;mv++) {
                if (!isInList[mv]) {
                    long mvHash = domState.relativeActionHash(mv);
                    ABMoveHashEntry mvEntry = (ABMoveHashEntry)moveTable.getOrCreate(mvHash);
                    // A move goes early only if its history count is greater than its butterfly
                    // count, e.g. history 3 against butterfly 1.
                    if (mvEntry.butterflyValue < mvEntry.histValue) {
                        results[pos++]=mv;
                        isInList[mv]=true;
                    }
                }
            }
            }


		// The remaining moves follow the game's recommended order or a random permutation. Moves
		// in none of these groups are not searched, and the array is trimmed to pos.
		for (final int mv : order) {
            if (!isInList[mv]) {
				results[pos++] = mv;
				isInList[mv] = true;
			}
        }

		if (pos==results.length) return results;
		return Arrays.copyOf(results, pos);
	}


	private void report(int vMin, int vMax, int depth) {
		// Sends at most one report per 100 ms.
		if (listener!=null && (reportT == -1 || (System.currentTimeMillis() - reportT) >= 100)) {
			reportT = System.currentTimeMillis();
			greatestDepth = Math.max(greatestDepth, depth);
			listener.reportProgress("its=" + Formatting.itsDescription(this.iterations) + ", " + "score=["
					+ Formatting.abValueDescription(vMin) + "<=v<=" + Formatting.abValueDescription(vMax) + ", ply="
					+ depth + "/" + greatestDepth,Arrays.copyOf(pv.moves,pv.moves.length),depth);
			if (searchMaxSeconds > 0.0) {
				// Elapsed milliseconds divided by the limit in seconds gives per-mille of the time
				// used: 500 ms of a 1 s limit is 500 of the 1000 units.
				listener.reportProgress((int) ((System.currentTimeMillis() - startT) / searchMaxSeconds));
			}
		}
	}

	/**
	 * Creates the root child on its first visit, then overwrites its value and adds the iterations
	 * spent below it.
	 */
	private static void updateChild(AlphaBetaNode parent, int owner, MinimaxGame state, int idx, int its, int score,
									int searchDepth,
									Range range) {
		AlphaBetaNode child = parent.nthChild(idx);
		if (child == null) {
			child = new AlphaBetaNode(owner, parent, idx, state.numActions());
			parent.addChild(child);
		}
		child.setValue(score, searchDepth, range.minValue, range.maxValue);
		child.setVisits(child.visits() + its);
	}

	@Override
	public void init(Map<String, Object> params) {
		// Some keys differ from the fields they set: searchDepth sets maxDepth, useCountermoves
		// sets useBestMoves, and useHistory sets useHistoryHeuristic.
		Map<String,Object> defaults = defaults();
		searchMaxSeconds = (float) JSONUtilities.findDouble(params, "maxSearchSecs",defaults);
		quietMode = JSONUtilities.findBoolean(params, "quietMode",defaults);
		maxDepth = JSONUtilities.findInt(params, "searchDepth",defaults);
		useGameOrder = JSONUtilities.findBoolean(params, "useGameOrder",defaults);
		useBestMoves = JSONUtilities.findBoolean(params, "useCountermoves",defaults);
		useQuintessence = JSONUtilities.findBoolean(params, "useQuintessence",defaults);
		failFast = JSONUtilities.findBoolean(params, "failFast",defaults);
		useKillers = JSONUtilities.findBoolean(params, "useKillers",defaults);
		useHistoryHeuristic = JSONUtilities.findBoolean(params, "useHistory",defaults);
		// The new table size takes effect only at the next resetSearch.
		tableSize = JSONUtilities.findInt(params, "hashTableSize", defaults());
	}

	@Override
	public Map<String,Object> defaults() {
		// Builds a new map on each call, so callers such as SearchUtils.setParams can change it.
		Map<String,Object> defaults = new HashMap<>();
		defaults.put("maxSearchSecs",1.0);
		defaults.put("quietMode",true);
		defaults.put("searchDepth",-1);
		defaults.put("useGameOrder",false);
		defaults.put("useCountermoves",false);
		defaults.put("useQuintessence",false);
		defaults.put("failFast",false);
		defaults.put("useKillers",false);
		defaults.put("useHistory",false);
		defaults.put("hashTableSize",20);
		return defaults;
	}

	/*
	 * Short letter codes for the enabled search options
	 */
	private String getFlags() {
		StringBuilder sb = new StringBuilder();

		if (failFast) sb.append("f");
		if (useGameOrder) sb.append("o");
		if (useBestMoves) sb.append("c");
		if (useQuintessence) sb.append("q");
		if (useHistoryHeuristic) sb.append("B");
		if (useKillers) sb.append("K");

		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		// With maxDepth 6, no time limit, and failFast and useKillers on, the result is "Negamax +
		// fK (depth=6)".
		sb.append("Negamax + ");
		sb.append(getFlags());
		sb.append(" (");
		if (maxDepth > 0)
			sb.append("depth=").append(maxDepth);
		if (searchMaxSeconds > 0) {
			if (maxDepth> 0)
				sb.append(", ");
			sb.append("t=").append(Definitions.twodp.format(searchMaxSeconds)).append("s");
		}
		sb.append(")");

		return sb.toString();
	}

	private int heuristic(MinimaxGame domState,ABPosHashEntry entry,int depth) {
	    // Each evaluated leaf counts here, and terminalState counts too, so iterations is the
	    // number of leaves.
	    iterations++;

	    // Zero marks a value that is not cached yet, so a position whose heuristic is exactly 0 is
	    // computed again on each visit.
	    if (entry.heuristicValue!=0) {
	    	return entry.heuristicValue;
        }

        MinimaxGame d = domState.deepCopy();
        int dpth = depth;

        if (useQuintessence) {
			// play out the best known move until the position is stable
			while (!d.isStable()) {
				int bestMove = -1;
				ABPosHashEntry e = (ABPosHashEntry) positionTable.getNoCreate(d.hash());
				if (e!=null && e.bestMove>=0 && e.bestMove<d.numActions()) {
					bestMove=e.bestMove;
				}
				if (bestMove<0) {
					int [] r = d.recommendedMoveOrder(activePlayer,searchDepth,depth,-1);
					if (r!=null && r.length>0) {
						bestMove = r[0];
					}
				}
				if (bestMove >= 0) {
					dpth++;
					d.applyNthAction(bestMove);
					if (d.isTerminal()) {
						int t = terminalState(d, dpth);
						// terminalState scores from d's owner's view; the value is negated when
						// that owner differs from the player at this node.
						return d.getOwner() == domState.getOwner() ? t : -t;
					}
				} else {
					break;
				}
			}
		}

		int[] scores = d.calcHeuristics();
		int score = 0;
		// Index 0 is skipped. The owner's score counts as positive and every other player's as
		// negative: scores {_,10,4} give 6 for owner 1 and -6 for owner 2.
		for (int p = 1; p < scores.length; p++) {
			score += p == domState.getOwner() ? scores[p] : -scores[p];
		}
		entry.heuristicValue = score;
		entry.heuristicSelf = scores[domState.getOwner()];
		return score;
	}


	/**
	 * If a node is terminal (i.e. neither side can move), return this value
	 * 
	 * @param domState Domain state reached in search
	 * @param depth
	 *            Depth of state from search start
	 */
	@Override
	public int terminalState(MinimaxGame domState, int depth) {
		iterations++;

		// Depth shifts decisive scores: a loss at depth 3 is MIN_VAL + 300000 and a win at depth 2
		// is MAX_VAL - 200000, so faster wins and slower losses score higher. Any other mcScore
		// gives 0.
		switch (domState.mcScore(domState.getOwner())) {
			case MC_LOSS :
				return MIN_VAL + depth * WIN_DILUTION_FACTOR;
			case MC_WIN :
				return MAX_VAL - depth * WIN_DILUTION_FACTOR;
			case MC_DRAW :
				return 0;
		}
		return 0;
	}

	@Override
	public DisplayNode rootNode() {
		return rootNode;
	}

    @Override
    public Map<String, Object> stats() {
        return stats;
    }

    @Override
    public Node rawRootNode()
    {
        return rootNode;
    }

	@Override
	public EnumSet<SearchTypes> searchTypes() {
		// HEURISTIC in this set is what SearchUtils.listABSearches filters on.
		return EnumSet.of(SearchTypes.HEURISTIC,SearchTypes.TREE,SearchTypes.BASIC);
	}
}

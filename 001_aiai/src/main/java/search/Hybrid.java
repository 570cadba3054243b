/*
 * Picks a move by running a GUCT tree search and, when the domain offers a heuristic, an
 * alpha-beta search side by side on a thread pool, then consulting a fixed, ordered list of node
 * strategies that can also draw on an endgame book. init must run before search, since it builds
 * the two sub-searches that ponder, setRandomSeed and enableDebug forward to. Turns of type RANDOM
 * skip the sub-searches and sample a weighted action instead. The root node, statistics and
 * validity flag reported afterwards are those left by the strategy that chose the last searched
 * move.
 */
package search;

import aiai.core.domain.Domain;
import aiai.core.domain.TurnType;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.FastMaths;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONUtilities;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import search.book.Book;
import search.hybrid.NodeStrategy;
import search.hybrid.SearchTask;
import search.node.Node;
import search.util.NodeHelper;

@ClassDescription(desc = "Hybrid(GUCT/αβ/Opening and endgame libraries)")
public class Hybrid implements Search {

    /**
     * Slots in searches; GUCT sits first so that dropping the last slot in search leaves only GUCT
     * running.
     */
    private static final int GUCT_IDX = 0;
    private static final int AB_IDX = 1;

    private Node rootNode;
    private boolean quietMode = false;
    private Map<String, Object> stats = new HashMap<>();
    private Random rand = new Random();

    /**
     * Pool threads are daemons, so leftover search threads never keep the JVM alive; they run one
     * step above normal priority.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setDaemon(true);
            t.setName("Hybrid");
            t.setPriority(Thread.NORM_PRIORITY + 1);
            return t;
        }
    };  
    boolean debug=false;
    
    /**
     * Created per search call with one count per launched sub-search, handed to each SearchTask
     * and awaited before any strategy is consulted.
     */
    protected CountDownLatch latch;
    
    private boolean isSearchValid;

    // Tried in order; the first strategy that applies picks the move
    private static final NodeStrategy[] strategies = new NodeStrategy[] {
            NodeStrategy.ONLY_MOVE,
            NodeStrategy.SOLVED_AB_WIN,
            NodeStrategy.SOLVED_GUCT,
            NodeStrategy.SOLVED_AB_LOSS,
            NodeStrategy.ENDGAME,
            NodeStrategy.AB,
            NodeStrategy.GUCT,
            NodeStrategy.RANDOM,
    };

    @Override
    public void init(Map<String, Object> params)
    {
        // Replaces any earlier sub-searches; both receive the same params map.
        searches = new Search[2];
        searches[GUCT_IDX] = new GUCT();
        searches[GUCT_IDX].init(params);

        // With lowMemory true the alpha-beta slot gets MobileAlphaBeta instead of AlphaBeta; the
        // flag defaults to false.
        final boolean useMobile = JSONUtilities.findBoolean(params, IS_LOW_MEMORY, false);
        if (useMobile) System.out.println("Hybrid is switching to low-memory mode");
        searches[AB_IDX] = useMobile ? new MobileAlphaBeta() : new AlphaBeta();
        searches[AB_IDX].init(params);
    }

    @Override
    public void ponder(WorkerListener ponderListener, Domain domain, Book endings, Node lastRoot, String oppMoveDescription) throws Exception {
        for(int sidx=0;sidx<searches.length;sidx++) {
            final Search s = searches[sidx];
            s.ponder(ponderListener, domain, endings, lastRoot, oppMoveDescription);
        }
    }

    @Override
    public String search(WorkerListener searchListener, Domain newDomain, Book endings) throws Exception
    {
        // Chance turns are sampled from the domain's action weights rather than searched; the
        // choice is recorded through NodeHelper, while rootNode and isSearchValid keep their
        // previous values.
        if (newDomain.getTurnType() == TurnType.RANDOM) {
            final int idx = FastMaths.selectRandom(rand, newDomain.randomActionWeights());
            final String move = newDomain.actionDescription(idx);
            NodeHelper.randomActionChoice(stats, newDomain, idx, move);
            return move;
        }

        // Alpha-beta (the last search) only runs when the domain has a heuristic
        final int numSearches = (newDomain.isHeuristic()) ? searches.length : searches.length - 1;

        // Example: a heuristic domain gives numSearches 2 and a pool of two threads; otherwise it
        // is 1, running only GUCT from slot 0.
        this.latch = new CountDownLatch(numSearches);
        ExecutorService exec = Executors.newFixedThreadPool(numSearches, threadFactory);
        try {
            List<Callable<String>> tasks = new ArrayList<>();

            for(int sidx=0;sidx<numSearches;sidx++)
            {
                final Search s = searches[sidx];
                // Every task gets its own deep copy, so the concurrent sub-searches never share a
                // mutable domain.
                tasks.add(new SearchTask(s, searchListener, latch, newDomain.deepCopy(), endings));
            }

            // invokeAll blocks until every task has finished or failed; any failure stays inside
            // its Future, which the strategies read.
            List<Future<String>> results = exec.invokeAll(tasks);
            // With no book the endgame move is -1; the strategies receive it alongside the
            // sub-search results.
            final int endgameMove = endings == null ? -1 : endings.getBestMoveFromPosition(newDomain.deepCopy(), -1.0);
            this.isSearchValid = true;


            latch.await();

            // A fresh copy per strategy keeps changes one strategy makes from reaching the next
            // one or the caller's domain; the first strategy that applies sets stats, rootNode and
            // the returned move description.
            for(NodeStrategy ns : strategies)
            {
                Domain copy = newDomain.deepCopy();
                if (ns.doesStrategyApply(copy, searches, results, endings, endgameMove))
                {
                    stats = ns.stats(copy, searches, results, endings, endgameMove);
                    int bestIdx = ns.bestMoveIndex(copy, searches, results, endings, endgameMove);
                    rootNode = ns.getRoot(copy, searches, results, endings, endgameMove);
                    String description = copy.actionDescription(bestIdx);
                    if (!quietMode) System.out.println("Hybrid strategy " + ns + " successful.  Selected move #" + bestIdx + " (" + description + ")");
                    return description;
                }
            }

            // Reached only if no strategy in the list applies.
            throw new IllegalStateException("Unreachable code - the RANDOM strategy should always return before this point");
        } finally {
            // Interrupts any sub-search still running and releases this call's pool, including
            // when a strategy or the wait throws.
            exec.shutdownNow();
        }
    }

    @Override
    public Map<String, Object> defaults() {
        // AlphaBeta entries are merged last, so they win on any key that both searches define.
        Map<String,Object> defaults = new HashMap<>();
        defaults.putAll(new GUCT().defaults());
        defaults.putAll(new AlphaBeta().defaults());
        return defaults;
    }

    @Override
    public String toString() {
        return "Hybrid(GUCT/αβ/Opening and endgame libraries)";
    }

    public Search[] searches;

    @Override public EnumSet<SearchTypes> searchTypes() {
        return EnumSet.of(SearchTypes.TREE, SearchTypes.MONTE_CARLO, SearchTypes.ALGORITHMIC, SearchTypes.HEURISTIC, SearchTypes.RANDOM_AWARE, SearchTypes.META);
    }

    /**
     * Null until a non-random search has completed; both accessors return the same node.
     */
    public Node rootNode() {
        return rootNode;
    }
    public Node rawRootNode() {
        return rootNode;
    }

    @Override
    public Map<String, Object> stats() { return stats; }

    @Override
    public boolean isSearchValid() {
        return isSearchValid;
    }
    

    @Override
    public void setRandomSeed(long seed) {
        rand.setSeed(seed);
        // The null checks let seeding and debug calls work before init and with an unfilled slot.
        for(int sidx=0;sidx<(searches == null ? 0 : searches.length);sidx++)
        {
            final Search s = searches[sidx];
            if (s == null) continue;
            s.setRandomSeed(seed);
        }
    }

    @Override
    public void enableDebug() {
        debug = true;
        for(int sidx=0;sidx<(searches == null ? 0 : searches.length);sidx++)
        {
            final Search s = searches[sidx];
            if (s == null) continue;
            s.enableDebug();
        }
    }

    public static final String IS_LOW_MEMORY = "lowMemory";
}

/*
 * Holds the settings shared by search components, read from a parameter map with fallback
 * defaults, and the move-choice flow built on them. search() either resets the tree or keeps a
 * pondered one, then picks a weighted random action on random turns or delegates to
 * continueSearch. After choosing, it predicts the opponent's reply from the tree and stores it in
 * moveToPonder, which a later ponder() call uses to search from that expected position. Subclasses
 * supply resetSearch, continueSearch and rawRootNode; the pondering fields tie search() and
 * ponder() together.
 */
package search;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.TurnType;
import aiai.core.utility.FastMaths;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONUtilities;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import search.book.Book;
import search.node.Node;
import search.node.SimpleNode;
import search.util.NodeHelper;
import search.util.NodeSorters;

/**
 * Base implementation of some search functionality for search components
 */
public abstract class BaseSearch implements Search {

    protected final static float DEFAULT_EXPLORATION_CONSTANT = (float) Math.sqrt(2);
    protected float expConst;
    protected int searchMaxIterations;
    protected double searchMaxSeconds; // Search terminates on the minimum of the two
    protected boolean quietMode = false, debug = false, allowShortcuts = false;
    protected String rootSelectionMode;
    protected int visitsBeforeExpansion;
    protected boolean ponderingDisabled = true;
    protected boolean isSearchValid = false;
    protected Map<String, Object> stats = new HashMap<>();
    /**
     * Used only for choosing actions on random turns; setRandomSeed reseeds it so those choices
     * can be repeated.
     */
    final Random rand = new Random();

    @Override
    public void init(Map<String, Object> params) {
        // Every setting is looked up in params with this map passed as the fallback source, so
        // keys absent from params take the values built by defaults().
        Map<String, Object> defaults = defaults();
        quietMode = JSONUtilities.findBoolean(params, "quietMode", defaults);
        expConst = (float) JSONUtilities.findDouble(params, "explore", defaults);
        searchMaxIterations = JSONUtilities.findInt(params, "maxIterations", defaults);
        searchMaxSeconds = (float) JSONUtilities.findDouble(params, "maxSearchSecs", defaults);
        // Only a warning is printed; initialisation still completes with both limits non-positive.
        if (searchMaxIterations <= 0 && searchMaxSeconds <= 0)
            System.out.println("Search may not terminate!");
        allowShortcuts = JSONUtilities.findBoolean(params, "shortcutMode", defaults);
        visitsBeforeExpansion = JSONUtilities.findInt(params, "visitsBeforeExpansion", defaults);
        rootSelectionMode = JSONUtilities.findString(params, "rootSelection", defaults);

        if (!quietMode) System.out.println("Initialised with " + JSONUtilities.objectToString(params));
    }

    @Override
    public Map<String, Object> defaults() {
        Map<String, Object> defaults = new HashMap<>();
        // Stored as a double because init reads it back with findDouble; the value is about 1.414.
        defaults.put("explore", (double) DEFAULT_EXPLORATION_CONSTANT);
        // A negative iteration count means no iteration cap, so by default only the one-second
        // limit ends a search.
        defaults.put("maxIterations", -1);
        defaults.put("maxSearchSecs", 1.0D);
        defaults.put("quietMode", Boolean.FALSE);
        defaults.put("shortcutMode", Boolean.FALSE);
        defaults.put("rootSelection", "score");
        defaults.put("visitsBeforeExpansion", 1);
        return defaults;
    }


    protected void applyAction(Domain domState, int moveIndex) {
        domState.applyNthAction(moveIndex);
    }

    @Override
    public Map<String, Object> stats() {
        return stats;
    }

    @Override
    public String toString() {
        return displayName() + "(" +
                "rootSelection=" + rootSelectionMode +
                ", " +
                "exp=" + Definitions.twodp.format(expConst) +
                ", " +
                "its=" + searchMaxIterations +
                ", " +
                "secs=" + Definitions.twodp.format(searchMaxSeconds) +
                ")"
                ;
    }

    /**
     * Index of the opponent's predicted reply, or -1 when none was found; set by search() and read
     * by ponder().
     */
    int moveToPonder = -1;
    boolean isPondering = false;
    WorkerListener ponderListener = null;

    public final String search(WorkerListener listener, Domain domain, Book endings) throws Exception {
        // A ponder still running is told through its listener to stop before the real position is
        // searched.
        if (isPondering) ponderListener.stop();
        // The tree is rebuilt when pondering is off, at the start of a game, or on a random turn;
        // otherwise the tree ponder() built from the predicted position is kept and continueSearch
        // extends it.
        boolean needToReset = ponderingDisabled
                || domain.historyCount() == 0
                || domain.getTurnType() == TurnType.RANDOM;
        if (needToReset)
            resetSearch(domain);
        String bestMove;
        if (domain.getTurnType() == TurnType.RANDOM) {
            // Random turns are not searched: an action is drawn by its weight and
            // randomActionChoice fills the stats as if one iteration ran.
            int bestMoveIndex = FastMaths.selectRandom(rand, domain.randomActionWeights());
            bestMove = domain.actionDescription(bestMoveIndex);
            randomActionChoice(domain, bestMoveIndex, bestMove);
            if (!quietMode) System.out.println("Random move " + bestMoveIndex + ". " + bestMove + " selected");
        } else {
            bestMove = continueSearch(listener, domain, endings);
        }
        // Cleared first so that any failed step below leaves no stale prediction for ponder().
        moveToPonder = -1;
        int moveIndex = DomainUtils.actionIndex(domain, bestMove);
        if (moveIndex >= 0) {
            Node root = rawRootNode();
            if (root != null) {
                Node n = root.nthChild(moveIndex);
                if (n != null) {
                    // The reply is ranked in a copy with our move applied, so the caller's domain
                    // stays unchanged.
                    Domain domCopy = domain.deepCopy();
                    domCopy.applyNthAction(moveIndex);
                    Node[] options = NodeSorters.sort(n, domCopy, "score");
                    if (options != null && options.length > 0 && options[0] != null) {
                        // The top-scoring child of our move is taken as the opponent's most likely
                        // reply.
                        moveToPonder = options[0].n();
                    }
                }
            }
        }


        return bestMove;
    }

    abstract void resetSearch(Domain domain) throws Exception;

    protected abstract String continueSearch(WorkerListener listener, Domain domain, Book endings) throws Exception;

    /**
     * Allow the search to continue while the opponent thinks, starting from the expected reply.
     */
    public final void ponder(WorkerListener listener, Domain domain, Book endings,
                             Node lastRoot, String lastMove) throws Exception {
        // The stored index is checked against the actions of the given position; when it is -1 or
        // out of range, the tree is just reset so the next search starts fresh.
        if (moveToPonder >= 0 && moveToPonder < domain.numActions()) {
            Domain dom = domain.deepCopy();
            dom.applyNthAction(moveToPonder);
            // first reset the tree and states to match the position
            resetSearch(dom);
            // now do as much iterating as we can before the game finishes
            try {
                ponderListener = listener;
                isPondering = true;
                continueSearch(listener, dom, endings);
            } finally {
                isPondering = false;
                ponderListener = null;
            }
        } else {
            resetSearch(domain);
        }
    }

    protected String displayName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public boolean isSearchValid() {
        return isSearchValid;
    }

    @Override
    public void setRandomSeed(long seed) {
        rand.setSeed(seed);
    }

    protected void randomActionChoice(Domain domain, int idx, String move) {
        // Builds a one-level stub tree with a childless node for each action so the stats have the
        // same shape as after a real search.
        SimpleNode rootNode = new SimpleNode(domain.getOwner(), null, 0, domain.numActions());
        for (int i = 0; i < domain.numActions(); i++) {
            rootNode.addChild(new SimpleNode(domain.getOwner(), rootNode, i, 0));
        }
        stats.clear();
        stats.put("Iterations", 1);
        stats.put("Seconds", 0D);
        stats.put("Its/sec", 0);
        stats.put("SortedNodeList", rootNode.children());
        NodeHelper.fillStats(domain, rootNode, stats, 1, 0);
    }

    @Override
    public void enableDebug() {debug = true;}
}

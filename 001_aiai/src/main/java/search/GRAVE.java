/*
 * Chooses moves with Monte Carlo tree search, using GRAVE values that blend each child's mean
 * result with all-moves-as-first statistics taken from a reference node. Each iteration copies the
 * position, descends through fully visited nodes, expands one child, plays random moves to the end
 * or a step cap, adds the result to every node on the path, then updateTD credits each move played
 * in that iteration to those nodes' per-move statistics. The history and owners arrays and hindex
 * record every move applied during an iteration through the overridden applyAction; they and
 * refNode are reset at the start of each iteration. resetSearch must run before continueSearch
 * because init leaves the root null.
 */
package search;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.FastMaths;
import aiai.core.utility.ReflectionHelper;
import aiai.core.utility.WorkerListener;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import search.book.Book;
import search.node.DisplayNode;
import search.node.GraveNode;
import search.node.Node;
import search.util.Feedback;
import search.util.NodeHelper;
import search.util.NodeSorters;

/**
 * Generalised Rapid Action Value Estimation.
 */
@ClassDescription(desc = "GRAVE (Generalied Rapid Action Value Estimate)")
public class GRAVE extends BaseSearch {
    /**
     * Starting capacity of the move record; applyAction doubles the arrays when they fill.
     */
    private static final int MAX_HISTORY = 1000;
    /**
     * Hash delta after each move applied in the current iteration; slot 0 holds the root
     * position's last delta.
     */
    private long[] history = new long[MAX_HISTORY];
    /**
     * The player who made the move in the same slot of history, used to score that move from its
     * mover's side.
     */
    private int[] owners = new int[MAX_HISTORY];
    private int hindex = 0;
    private GraveNode rootNode;
    private Feedback feedback;
    private WorkerListener listener;
    /**
     * Cap on random moves per playout; a negative value removes the cap.
     */
    private int maxMovesInPlayout = 1000;
    /**
     * Visit threshold for the reference node: during a descent, the deepest node on the path with
     * more than 100 visits supplies the AMAF statistics, and the root is used until such a node is
     * met.
     */
    private static final int ref = 100;
    /**
     * Bias term in the beta weight; it makes beta shrink as the child's own visits grow.
     */
    private static final double bias = 1e-5;
    private GraveNode refNode = null;

    @Override
    void resetSearch(Domain domain) {
        int n = domain.numActions();
        // The previous tree is discarded; the new root has a slot for each legal action.
        rootNode = newNode(domain.getOwner(), null, 0, n, domain);
        isSearchValid = false;
        domain.prepareForSearch();
    }

    @Override
    protected String continueSearch(WorkerListener searchListener, Domain newDomain, Book endings)
            throws Exception {
        // Works on a copy so the search never changes the caller's domain.
        Domain domain = newDomain.deepCopy();
        int n = domain.numActions();
        feedback = new Feedback(searchListener, domain, rootNode, searchMaxIterations, searchMaxSeconds, getClass().getSimpleName());
        listener = searchListener;
        isSearchValid = true;

        // With shortcuts on and one legal action, that action is returned without building a tree.
        if (n == 1 && allowShortcuts) {
            return singleActionChoice(domain);
        }
        Node bestMove = buildTree(domain);
        // No child could be chosen: each root child is listed in the message, the search is marked
        // invalid, and an exception is thrown.
        if (bestMove == null) {
            StringBuilder debugText = new StringBuilder();
            debugText.append(getClass().getSimpleName() + " did not find any viable moves with " + rootSelectionMode + ".");
            for (int i = 0; i < n; i++) {
                Node child = rootNode.nthChild(i);
                if (child == null)
                    debugText.append(i + ": null\n");
                else
                    debugText.append(child.toString() + "\n");
            }
            isSearchValid = false;
            throw new UnsupportedOperationException(debugText.toString());
        }
        int bestMoveIndex = bestMove.n();

        return domain.actionDescription(bestMoveIndex);
    }

    private void runSimulation(Domain domState, Node node) {
        int stepCounter = 0;
        try {
            while (!domState.isTerminal()
                    && (maxMovesInPlayout < 0 || stepCounter++ < maxMovesInPlayout)) {
                int numActions = domState.numActions();
                // Moves are uniform at random and pass through applyAction so they are recorded
                // for the AMAF update.
                int moveIndex = ThreadLocalRandom.current().nextInt(numActions);
                applyAction(domState, moveIndex);
            }
        } catch (Throwable t) {
            if (!quietMode) System.out.println(ReflectionHelper.dumpDomain(domState));
            t.printStackTrace();
        }
    }

    protected void backpropagate(Node node, Domain domState) {
        // Each node from the leaf up to the root receives the result of the final state.
        for (Node ptr = node; ptr != null; ptr = ptr.parent()) {
            ptr.addResult(domState);
        }
    }

    private static GraveNode newNode(int owner, GraveNode parent, int index, int nChildren, Domain state) {
        return new GraveNode(owner, parent, index, nChildren);
    }

    /**
     * With only a single move available, select the one we have to make.
     */
    protected String singleActionChoice(Domain domain) {
        if (!quietMode) System.out.println("Move " + domain.historyCount() +
                ": returning only legal move, " + domain.actionDescription(0));
        Node child = newNode(domain.getOwner(), rootNode, 0, 1, domain);
        rootNode.addChild(child);
        stats.clear();
        stats.put("Iterations", 1);
        stats.put("Seconds", 0D);
        stats.put("Its/sec", 0);
        stats.put("SortedNodeList", rootNode.children());
        NodeHelper.fillStats(domain, rootNode, stats, 1, 0);
        return domain.actionDescription(0);
    }

    /**
     * @return the first of the root's children as sorted by the root selection mode.
     */
    protected Node rootChoice(Domain domain) {
        // Sorts the root's children by the configured mode, "score" by default, and keeps the
        // sorted list in the stats for display.
        Node[] options = NodeSorters.sort(rootNode, domain, rootSelectionMode);
        stats.put("SortedNodeList", options);
        return options[0];
    }

    @Override
    public DisplayNode rootNode() {
        return rootNode;
    }

    @Override
    public Node rawRootNode() {
        return rootNode;
    }

    @Override
    public void init(Map<String, Object> params) {
        super.init(params);
        // The root stays null until resetSearch creates it.
        rootNode = null;
    }

    @Override
    public Map<String, Object> defaults() {
        return super.defaults();
    }

    private Node buildTree(Domain domain) {
        long start_at = System.currentTimeMillis();
        // A one-second limit stops 1000 ms after start; a negative limit disables the time check
        // below.
        long stop_at = start_at + ((long) (searchMaxSeconds * 1000));
        stats.clear();
        feedback.notifyStart();
        // Recorded once per search so that every iteration's AMAF update also credits the move
        // that led to the root.
        history[0] = domain.lastHashDelta();
        owners[0] = domain.getOwner();

        int iterations;
        for (iterations = 0;
             (searchMaxIterations < 0 || iterations < searchMaxIterations)
                     && (searchMaxSeconds < 0 || System.currentTimeMillis() <= stop_at);
             iterations++) {
            try {
                Domain domState = domain.deepCopy(); // intentionally different to the original domain
                domState.reify();
                // Starts at 1 so slot 0, the root's delta, is kept while the moves of this
                // iteration overwrite the rest.
                hindex = 1;
                refNode = null;
                GraveNode twig = descendTree(domState, rootNode);

                GraveNode leaf = expandTree(domState, twig);  // expansion
                runSimulation(domState, leaf);
                backpropagate(leaf, domState);
                updateTD(domain, domState, leaf);
                feedback.heartbeat(iterations, start_at);
                // A stop request, such as one sent while pondering, ends the loop early; an
                // exception in one iteration is printed and the loop moves on.
                if (listener != null && listener.isStopRequested()) break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        double seconds = (System.currentTimeMillis() - start_at) / 1000D;
        // Elapsed time and iteration count go into the stats before the final root choice.
        NodeHelper.fillStats(domain, rootNode, stats, iterations, seconds);

        Node bestMove = rootChoice(domain);
        feedback.notifyEnd(bestMove, iterations, start_at);

        return bestMove;
    }

    private void updateTD(Domain domain, Domain finalState, GraveNode node) {
        // For every node from the leaf to the root, each move recorded in this iteration is given
        // the final score from the side of the player who made it.
        for (GraveNode ptr = node; ptr != null; ptr = ((GraveNode) ptr.parent())) {
            for (int hi = 0; hi < hindex; hi++) {
                GraveNode.GNode g = ptr.getOrCreate(history[hi]);
                g.visit(finalState.mcScore(owners[hi]));
            }
        }
    }

    /**
     * Select a set of successive moves which are called in the passed in domain object.
     */
    private GraveNode descendTree(Domain domState, GraveNode node) {
        GraveNode current = node;
        // Descent stops at the first node that still has an unvisited child, where expandTree adds
        // one.
        while (!domState.isTerminal()
                && current.allVisited()) {
            Node next = UCBChoice(domState, current);
            // With no usable child the current node becomes the point of expansion.
            if (next == null)
                return current;
            current = (GraveNode) next;
            applyAction(domState, current.n());
        }

        return current;
    }

    /**
     * Returns the child node with the highest GRAVE value, or null to indicate no child found.
     */
    private GraveNode UCBChoice(Domain domState, GraveNode node) {

        // The first node of each descent is always the reference; it is replaced only by a node on
        // the path with more than ref visits.
        if (refNode == null || node.visits() > ref) refNode = node;

        // Only called once all children have been visited, so all children will have visit counts.
        int childCount = node.numActions();

        // A lone child is returned without computing any values.
        if (childCount == 1 && node.allVisited())
            return node.nthChild(0);


        GraveNode bestChild = null;
        double bestValue = Double.NEGATIVE_INFINITY;
        // Children are tried in random order and only a strictly higher value replaces the best,
        // so ties are broken at random.
        for (int mv : FastMaths.randomPermutation(ThreadLocalRandom.current(), childCount)) {
            GraveNode child = node.nthChild(mv);
            if (child != null) {
                // AMAF statistics come from the reference node, keyed by the relative hash of this
                // action; getOrCreate supplies an empty entry when none exists.
                GraveNode.GNode g = refNode.getOrCreate(domState.relativeActionHash(mv));
                double meanScore = child.meanValue();
                double graveScore = g.cumScore();
                int graveVisits = g.visits();
                int childVisits = child.visits();
                double graveValue = 0;
                if (graveVisits > 0) {
                    double meanAMAF = graveScore / graveVisits;
                    // Beta trusts AMAF when the child has few visits: with 50 AMAF visits and 10
                    // child visits, beta = 50 / (60 + 0.005) ≈ 0.833, so the value is about 0.167
                    // × mean + 0.833 × AMAF mean.
                    double beta = graveVisits / (graveVisits + childVisits + bias * graveVisits * childVisits);
                    graveValue = (1 - beta) * meanScore + beta * meanAMAF;

                } else {
                    // With no AMAF data the child's own mean result is used.
                    graveValue = meanScore;
                }
                if (graveValue > bestValue) {
                    bestValue = graveValue;
                    bestChild = child;
                }
            }
        }
        return bestChild;
    }

    /**
     * Expands the tree by adding one node
     */
    private GraveNode expandTree(Domain domState, GraveNode node) {
        // A terminal state is not expanded; the node itself is the leaf that gets scored.
        if (domState.isTerminal())
            return node;
        int moveIndex = node.newChildIndex();

        // The owner is read before the move, so the child records the player who made that move.
        int childOwner = domState.getOwner();
        applyAction(domState, moveIndex);
        // The child has a slot for each action available after the move.
        GraveNode child = newNode(childOwner, node, moveIndex, domState.numActions(), domState);
        node.addChild(child);
        return child;
    }

    @Override
    protected void applyAction(Domain domState, int moveIndex) {
        // When the arrays are full they double in size, for example from 1000 to 2000 entries, so
        // long playouts are recorded in full.
        if (hindex == history.length) {
            history = Arrays.copyOf(history, hindex * 2);
            owners = Arrays.copyOf(owners, hindex * 2);
        }
        // The mover is stored before the action and the hash delta after it, keeping both entries
        // in the same slot.
        owners[hindex] = domState.getOwner();
        domState.applyNthAction(moveIndex);
        history[hindex++] = domState.lastHashDelta();
    }


    @Override
    public EnumSet<SearchTypes> searchTypes() {
        return EnumSet.of(SearchTypes.MONTE_CARLO, SearchTypes.LEARNING, SearchTypes.TREE, SearchTypes.EXPERIMENTAL);
    }
}

/*
 * Picks a uniformly random legal move, after first building a one-level tree under a fresh root so
 * that the root and its children can be handed to NodeHelper.moveValues, whose result is stored as
 * NodeStats. init clears the root and reads quietMode; search replaces the root, refills stats and
 * tells the listener. The root and the stats map are shared with the accessors, so they describe
 * only the latest search.
 */
package search.test;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONUtilities;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import search.Search;
import search.SearchTypes;
import search.book.Book;
import search.node.Node;
import search.node.SimpleNode;
import search.util.NodeHelper;

@ClassDescription(desc = "Chooses a random move from those available.  Very Weak, but a useful benchmark for testing against.")
public class Random implements Search
{
    protected Node rootNode;
    protected boolean quietMode = false;
    protected WorkerListener listener;
    protected final Map<String, Object> stats = new HashMap<>();
    /**
     * The only source of randomness; setRandomSeed reseeds it so that the same series of search
     * calls picks the same moves.
     */
    final java.util.Random rand = new java.util.Random();

    @Override
    public Map<String, Object> defaults()
    {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("quietMode", false);

        return defaults;
    }

    @Override
    public String search(final WorkerListener searchListener, final Domain newDomain, final Book endings)
    {
        Domain domain = newDomain.deepCopy();

        listener = searchListener;

        final int n = domain.numActions();
        rootNode = new SimpleNode(domain.getOwner(), null, 0, n);

        // Each child is owned by the player to move before action i is applied, and is sized by
        // the action count of the state after it.
        for(int i=0; i<rootNode.numActions(); i++)
        {
            // Make a deep copy of the current domain state
            Domain domState = domain.deepCopy();

            // And note which player is to go now.
            int childOwner =domState.getOwner();

            // Now apply the nth action.
            domState.applyNthAction(i);

            // And make sure you mark the new leaf node
            Node leaf = new SimpleNode(childOwner, rootNode, i, domState.numActions());
            rootNode.addChild(leaf);
        }

        // With no legal actions n is zero, and nextInt then throws IllegalArgumentException.
        int bestMoveIndex = rand.nextInt(n);

        stats.put("Iterations", 1);
        stats.put("Seconds", 0.0);
        // This pairs with the zero Seconds entry, as a rate over zero elapsed time.
        stats.put("Its/sec", Integer.MAX_VALUE);
        stats.put("NodeStats", NodeHelper.moveValues(domain, rootNode, stats));

        // With a null listener, only the returned description reports the move.
        if (listener != null)
            listener.endWork("Selected " +domain.actionDescription(bestMoveIndex));

        return domain.actionDescription(bestMoveIndex);
    }

    @Override
    public void init(Map<String, Object> params)
    {
        Map<String, Object> defaults = defaults();

        quietMode = JSONUtilities.findBoolean(params, "quietMode", defaults);
        // Drops the last search's tree, so rootNode and rawRootNode return null until search runs
        // again.
        rootNode = null;
    }

    @Override
    public Node rootNode()
    {
        return rootNode;
    }

    @Override
    public String toString()
    {
        return displayName();
    }

    @Override
    public Map<String, Object> stats()
    {
        return stats;
    }

    protected String displayName()
    {
        return "Random player; chooses a random move.";
    }

    @Override
    public EnumSet<SearchTypes> searchTypes()
    {
        return EnumSet.of(SearchTypes.ALGORITHMIC, SearchTypes.STUPID);
    }

    @Override
    public Node rawRootNode()
    {
        return rootNode;
    }

    @Override
    public void ponder(WorkerListener ponderListener, Domain domain, Book endings, Node lastRoot, String lastMove)
    {
        // Not implemented.
    }

    @Override
    public boolean isSearchValid()
    {
        return true;
    }

    @Override
    public void setRandomSeed(long seed)
    {
        rand.setSeed(seed);
    }

    @Override
    public void enableDebug()
    {
        // We will ignore this request.
    }
}

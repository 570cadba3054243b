/*
 * Plays flat Monte Carlo: every root action gets playouts in round-robin order, with children
 * created only at depth one, and the move is picked by the inherited root choice. init reads the
 * iteration and time limits, the quiet flag and the root selection mode, falling back to defaults
 * where params lack them.
 */
package search;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.json.JSONUtilities;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import search.node.Node;

@ClassDescription(desc = "Monte Carlo simulations, with no tree.  Weak, but a useful benchmark for testing against.")
public class MC extends UCT
{
    @Override
    public void init(Map<String, Object> params)
    {
        Map<String,Object> defaults = defaults();
        searchMaxIterations = JSONUtilities.findInt(params, "maxIterations", defaults);
        searchMaxSeconds = (float) JSONUtilities.findDouble(params, "maxSearchSecs", defaults);
        // A negative limit means unlimited; the defaults give no iteration cap and a one-second
        // budget.
        if (searchMaxIterations <= 0 && searchMaxSeconds <= 0) System.out.println("Search may not terminate!");
        quietMode = JSONUtilities.findBoolean(params, "quietMode", defaults);
        rootSelectionMode = JSONUtilities.findString(params, "rootSelection", defaults);
        rootNode = null;
    }

    @Override
    public Map<String, Object> defaults() {
        Map<String,Object> defaults = new HashMap<>();
        defaults.put("maxIterations", -1);
        defaults.put("maxSearchSecs", 1.0);
        defaults.put("quietMode", false);
        defaults.put("rootSelection", "score");
        return defaults;
    }

    @Override
    protected Node buildTree(Domain domain)
    {
        long start_at = System.currentTimeMillis();
        long stop_at = start_at + (long) (searchMaxSeconds * 1000.0);

        stats.clear();

        feedback.notifyStart();

        int iterations;

        /* Run simulations until terminated or exhausted */
        for (iterations = 0; ((searchMaxIterations < 0) || (iterations < searchMaxIterations)) &&
                ((searchMaxSeconds < 0) || (System.currentTimeMillis() <= stop_at)); )
        {
            // Each inner pass gives one playout per root action and checks both limits before
            // each; for example, three actions with maxIterations 7 run rounds of 3, 3 and 1, so
            // action 0 gets the extra playout.
            for (int i = 0; i < rootNode.numActions() &&
                    ((searchMaxIterations < 0) || (iterations < searchMaxIterations)) &&
                    ((searchMaxSeconds < 0) || (System.currentTimeMillis() <= stop_at)); iterations++, i++)
            {
                final Domain domState = domain.deepCopy();
                domState.reify();
                Node leaf = rootNode.nthChild(i);
                // The owner is read before the action is applied, so the child records the player
                // who made move i.
                int childOwner = domState.getOwner();

                applyAction(domState, i);

                if (leaf == null)
                    rootNode.addChild(leaf = newNode(childOwner, rootNode, i, domState.numActions(), domState));

                runSimulation(domState, leaf);
                backpropagate(leaf, domState);
            }

            // Progress reporting and the stop request are checked only between rounds, so a stop
            // takes effect after the current round.
            feedback.heartbeat(iterations, start_at);

            if (listener != null && listener.isStopRequested())
                break;
        }
        double seconds = (System.currentTimeMillis() - start_at) / 1000.0;

        stats.put("Iterations", iterations);
        stats.put("Seconds", seconds);
        // Example: 1000 iterations in 2.0 s reports 500.
        stats.put("Its/sec", (int) (iterations / seconds));

        Node bestMove = rootChoice(domain);

        feedback.notifyEnd(bestMove, iterations, start_at);

        return bestMove;
    }

    @Override
    public EnumSet<SearchTypes> searchTypes()
    {
        return EnumSet.of(SearchTypes.MONTE_CARLO, SearchTypes.EXPERIMENTAL);
    }
}

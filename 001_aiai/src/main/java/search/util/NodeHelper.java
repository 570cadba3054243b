package search.util;

import aiai.core.domain.Domain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import search.Search;
import search.node.Node;
import search.node.NodeStats;
import search.node.SimpleNode;

/**
 * Fills the statistics map of a finished search from its tree.
 */
public final class NodeHelper
{
    private NodeHelper() {}

    /**
     * Puts the iteration count, time, speed and the per-move summaries (NodeStats) of root into
     * stats.
     */
    public static void fillStats(Domain domain, Node root, Map<String, Object> stats, int iterations, double seconds)
    {
        stats.put(Search.ITS_KEY, iterations);
        stats.put(Search.SECS_KEY, seconds);
        stats.put(Search.SPEED_KEY, seconds > 0 ? (int) (iterations / seconds) : 0);
        if (root != null)
            stats.put(Search.KEY_NODE_STATS, moveValues(domain, root, stats));
    }

    /**
     * @return a summary of each root move, in the order of the sorted node list in stats if there
     *         is one, otherwise in action order (moves without a node are left out)
     */
    public static List<NodeStats> moveValues(Domain domain, Node root, Map<String, Object> stats)
    {
        final List<NodeStats> nodeStats = new ArrayList<>();
        Object sorted = stats == null ? null : stats.get(Search.KEY_SORTED_NODES);
        Object[] nodes = (sorted instanceof Object[]) ? (Object[]) sorted : root.children();
        if (nodes == null)
            return nodeStats;

        for (Object o : nodes)
        {
            if (o instanceof Node)
            {
                Node n = (Node) o;
                String label = n.n() >= 0 && n.n() < domain.numActions() ? domain.actionDescription(n.n()) : "?";
                nodeStats.add(new NodeStats(n, label));
            }
        }
        return nodeStats;
    }

    /**
     * Fills stats for a chance turn, where move (index idx) was drawn by weight rather than searched:
     * one node per action, each unvisited.
     */
    public static void randomActionChoice(Map<String, Object> stats, Domain domain, int idx, String move)
    {
        SimpleNode rootNode = new SimpleNode(domain.getOwner(), null, 0, domain.numActions());
        for (int i = 0; i < domain.numActions(); i++)
            rootNode.addChild(new SimpleNode(domain.getOwner(), rootNode, i, 0));

        stats.clear();
        stats.put(Search.KEY_SORTED_NODES, rootNode.children());
        fillStats(domain, rootNode, stats, 1, 0);
    }
}

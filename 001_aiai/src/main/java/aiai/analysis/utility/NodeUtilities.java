package aiai.analysis.utility;

import search.node.DisplayNode;
import search.node.SolvingNode;

/**
 * Questions about search nodes that only solving nodes can answer; any other node counts as
 * unsolved.
 */
public final class NodeUtilities
{
    private NodeUtilities()
    {
    }

    /**
     * @return True if the node's game-theoretic value is proven
     */
    public static boolean isKnown(final DisplayNode node)
    {
        return node instanceof SolvingNode && ((SolvingNode) node).isKnown();
    }

    /**
     * @return Depth (in moves) of the proven result below the node, 0 if not known
     */
    public static int getDepth(final DisplayNode node)
    {
        return isKnown(node) ? ((SolvingNode) node).depth() : 0;
    }

    /**
     * @param node Node to test
     * @param player Player whose view the result is taken from
     * @param result 1 for a win, 0 for a draw, -1 for a loss
     * @return True if the node is proven to have that result for the player
     */
    public static boolean isKnownResult(final DisplayNode node, final int player, final int result)
    {
        return isKnown(node) && ((SolvingNode) node).knownScore(player) == result;
    }
}

package aiai.analysis.treeview;

import java.awt.Color;

import search.node.SolvingNode;

/**
 * Draws a solved tree like an unsolved one, but colours each node by its proven result for its
 * score owner: green a win, red a loss, grey a draw, white not proven.
 */
class SolvedTreeRenderer extends UnsolvedTreeRenderer
{
    @Override
    Color fill(final TreeNode node)
    {
        if (!(node.node instanceof SolvingNode) || !((SolvingNode) node.node).isKnown())
            return Color.WHITE;
        switch (((SolvingNode) node.node).knownScore(node.scoreOwner))
        {
            case 1:
                return new Color(60, 200, 60);
            case -1:
                return new Color(220, 60, 60);
            case 0:
                return Color.GRAY;
            default:
                return Color.WHITE;
        }
    }
}

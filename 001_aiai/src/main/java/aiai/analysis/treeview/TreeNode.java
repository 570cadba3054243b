package aiai.analysis.treeview;

import search.node.DisplayNode;

/**
 * A search node as placed in the drawing of the tree.
 */
public class TreeNode
{
    /** Node above this one in the drawing, null for the root */
    public final TreeNode parent;
    /** The search node shown */
    public final DisplayNode node;
    /** Player whose view the node's value is from */
    public final int scoreOwner;
    /** Position of the node's centre in the image, -1 until the renderer places it */
    public int x, y;
    /** Move leading to the node */
    public String label;
    /** Order among the nodes sharing a parent (lower first) */
    public long sortOrder;
    /** Whether the node lies on the principal variation, the stored best line or the killer line */
    public boolean isPV, isBest, isKiller;

    public TreeNode(final TreeNode parent, final DisplayNode node, final int scoreOwner, final int x, final int y, final String label)
    {
        this.parent = parent;
        this.node = node;
        this.scoreOwner = scoreOwner;
        this.x = x;
        this.y = y;
        this.label = label;
    }

    @Override
    public String toString()
    {
        return "TreeNode[" + label + ", n=" + (node == null ? "-" : String.valueOf(node.n())) + ", sort=" + sortOrder + "]";
    }
}

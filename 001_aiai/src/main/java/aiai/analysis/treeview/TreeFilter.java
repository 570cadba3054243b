package aiai.analysis.treeview;

import aiai.core.domain.Domain;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiFunction;

import search.Search;
import search.node.DisplayNode;

/**
 * Chooses which nodes of a finished search are drawn, level by level.
 */
interface TreeFilter
{
    /**
     * @param dom Position the search started from
     * @param params Drawing settings
     * @param search Finished search
     * @return Nodes per level; level 0 holds only the root
     */
    List<List<TreeNode>> buildTree(Domain dom, SearchParams params, Search search);

    /**
     * @param below Gives the nodes shown below a shown node from its search node's children (never null)
     * @param keep Order in which the first params.maxNodesPerLevel nodes of a fuller level are kept
     * @return The root, then level by level (at most params.maxDepth, while a level has nodes) the
     *         nodes below each node of the level above
     */
    static List<List<TreeNode>> levels(final SearchParams params, final Search search,
            final BiFunction<TreeNode, DisplayNode[], List<TreeNode>> below, final Comparator<TreeNode> keep)
    {
        final List<List<TreeNode>> levels = new ArrayList<>();
        final DisplayNode rootNode = search.rootNode();
        final List<TreeNode> top = new ArrayList<>();
        top.add(new TreeNode(null, rootNode, rootNode.scoreOwner(), -1, -1, "root"));
        levels.add(top);

        List<TreeNode> layer = top;
        for (int depth = 1; depth <= params.maxDepth; depth++)
        {
            final List<TreeNode> next = new ArrayList<>();
            for (final TreeNode parent : layer)
            {
                final DisplayNode[] children = parent.node.children();
                if (children != null)
                    next.addAll(below.apply(parent, children));
            }
            if (next.isEmpty())
                break;
            if (next.size() > params.maxNodesPerLevel)
            {
                next.sort(keep);
                next.subList(params.maxNodesPerLevel, next.size()).clear();
            }
            levels.add(next);
            layer = next;
        }
        return levels;
    }
}

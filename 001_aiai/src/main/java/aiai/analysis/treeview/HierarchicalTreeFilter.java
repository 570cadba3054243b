package aiai.analysis.treeview;

import aiai.core.domain.Domain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import search.Search;
import search.node.DisplayNode;

/**
 * Shows the most visited part of a Monte Carlo tree: below each shown node, its children with at
 * least minVisitsPercent of the root's visits, most visited first, at most maxNodesPerLevel per
 * level and maxDepth levels.
 */
class HierarchicalTreeFilter implements TreeFilter
{
    @Override
    public List<List<TreeNode>> buildTree(final Domain dom, final SearchParams params, final Search search)
    {
        final double threshold = Math.max(1, search.rootNode().visits()) * params.minVisitsPercent / 100.0;
        // Keeps the most visited nodes of a level.
        return TreeFilter.levels(params, search, (parent, children) ->
        {
            final DisplayNode[] sorted = Arrays.stream(children).filter(c -> c != null && c.visits() >= threshold)
                    .sorted(Comparator.comparingInt(DisplayNode::visits).reversed()).toArray(DisplayNode[]::new);
            final List<TreeNode> nodes = new ArrayList<>();
            for (int i = 0; i < sorted.length; i++)
            {
                final TreeNode node = new TreeNode(parent, sorted[i], sorted[i].scoreOwner(), -1, -1, null);
                node.sortOrder = i;
                nodes.add(node);
            }
            return nodes;
        }, Comparator.comparingInt((TreeNode t) -> t.node.visits()).reversed());
    }
}

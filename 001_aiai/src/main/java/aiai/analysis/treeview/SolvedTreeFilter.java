package aiai.analysis.treeview;

import aiai.core.domain.Domain;

import java.util.ArrayList;
import java.util.List;

import search.Search;
import search.node.DisplayNode;
import search.node.SolvingNode;

/**
 * Shows the proof of a solved tree: below each shown node, its children whose result is known,
 * the quickest proofs first, at most maxNodesPerLevel per level and maxDepth levels.
 */
class SolvedTreeFilter implements TreeFilter
{
    @Override
    public List<List<TreeNode>> buildTree(final Domain dom, final SearchParams params, final Search search)
    {
        return TreeFilter.levels(params, search, (parent, children) ->
        {
            final List<TreeNode> nodes = new ArrayList<>();
            for (final DisplayNode child : children)
            {
                if (!(child instanceof SolvingNode) || !((SolvingNode) child).isKnown())
                    continue;
                final TreeNode node = new TreeNode(parent, child, child.scoreOwner(), -1, -1, null);
                node.sortOrder = ((SolvingNode) child).depth();
                nodes.add(node);
            }
            return nodes;
        }, (a, b) -> Long.compare(a.sortOrder, b.sortOrder));
    }
}

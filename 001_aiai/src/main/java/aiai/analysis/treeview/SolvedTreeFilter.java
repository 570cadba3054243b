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
				if (children == null)
					continue;
				for (final DisplayNode child : children)
				{
					if (!(child instanceof SolvingNode) || !((SolvingNode) child).isKnown())
						continue;
					final TreeNode node = new TreeNode(parent, child, child.scoreOwner(), -1, -1, null);
					node.sortOrder = ((SolvingNode) child).depth();
					next.add(node);
				}
			}
			if (next.isEmpty())
				break;
			if (next.size() > params.maxNodesPerLevel)
			{
				next.sort((a, b) -> Long.compare(a.sortOrder, b.sortOrder));
				next.subList(params.maxNodesPerLevel, next.size()).clear();
			}
			levels.add(next);
			layer = next;
		}
		return levels;
	}
}

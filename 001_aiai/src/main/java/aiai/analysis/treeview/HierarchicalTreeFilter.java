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
		final List<List<TreeNode>> levels = new ArrayList<>();
		final DisplayNode rootNode = search.rootNode();
		final List<TreeNode> top = new ArrayList<>();
		top.add(new TreeNode(null, rootNode, rootNode.scoreOwner(), -1, -1, "root"));
		levels.add(top);

		final double threshold = Math.max(1, rootNode.visits()) * params.minVisitsPercent / 100.0;
		List<TreeNode> layer = top;
		for (int depth = 1; depth <= params.maxDepth; depth++)
		{
			final List<TreeNode> next = new ArrayList<>();
			for (final TreeNode parent : layer)
			{
				final DisplayNode[] children = parent.node.children();
				if (children == null)
					continue;
				final DisplayNode[] sorted = Arrays.stream(children).filter(c -> c != null && c.visits() >= threshold)
						.sorted(Comparator.comparingInt(DisplayNode::visits).reversed()).toArray(DisplayNode[]::new);
				for (int i = 0; i < sorted.length; i++)
				{
					final TreeNode node = new TreeNode(parent, sorted[i], sorted[i].scoreOwner(), -1, -1, null);
					node.sortOrder = i;
					next.add(node);
				}
			}
			if (next.isEmpty())
				break;
			// Keep the most visited nodes of the level.
			if (next.size() > params.maxNodesPerLevel)
			{
				next.sort(Comparator.comparingInt((TreeNode t) -> t.node.visits()).reversed());
				next.subList(params.maxNodesPerLevel, next.size()).clear();
			}
			levels.add(next);
			layer = next;
		}
		return levels;
	}
}

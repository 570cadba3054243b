package aiai.analysis.treeview;

import aiai.core.domain.Domain;

import java.util.List;

import search.Search;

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
}

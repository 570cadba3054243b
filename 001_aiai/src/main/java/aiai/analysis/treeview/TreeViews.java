/*
 * Turns a finished search into a tree image. draw picks a filter by search type and solve state,
 * and the filter builds per-depth layers of TreeNodes. Each node is then labelled with its move
 * text and every layer is ordered. The layers go to a renderer chosen by the same solve state.
 * Labelling replays moves from the given position down the tree, level by level.
 */
package aiai.analysis.treeview;

import aiai.core.domain.Domain;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import search.AlphaBeta;
import search.GUCT;
import search.Search;
import search.node.SolvingNode;

public final class TreeViews
{
    private TreeViews()
    {
    }

    public static final BufferedImage draw(Search search, Domain domain, int w, int h,
            String optionalFilename, Map<String, Object> userSettings)
    {
        // Choose filter and renderer.
        SearchParams params = new SearchParams(userSettings, w, h);
        // The SolvingNode cast is reached only for a GUCT search, because && stops on a false
        // instanceof. AlphaBeta is checked first below, so the solved filter applies only to other
        // searches.
        boolean isSolved = (search instanceof GUCT)
                && ((SolvingNode) search.rootNode()).isKnown();
        TreeFilter filter = (search instanceof AlphaBeta)
            ? new PvTreeFilter()
            : isSolved
                ? new SolvedTreeFilter()
                : new HierarchicalTreeFilter();
        TreeRenderer renderer = isSolved ? new SolvedTreeRenderer() : new UnsolvedTreeRenderer();

        // Prepare list of which depth each node goes into.
        List<List<TreeNode>> hierarchy = filter.buildTree(domain, params, search);
        labelNodes(hierarchy, domain);
        identifyPV(hierarchy, search);
        sort(hierarchy);
        return renderer.render(params, w, h, hierarchy);
    }

    private static void sort(List<List<TreeNode>> hierarchy)
    {
        for (int level = 0; level < hierarchy.size(); level++)
        {
            List<TreeNode> layer = hierarchy.get(level);
            // Walks both nodes up their ancestor chains in step until either reaches the root. The
            // highest ancestor pair with differing sortOrder decides, and the nodes' own sortOrder
            // decides only when every ancestor pair matches. Example: A (5) under P (1) and B (2)
            // under Q (3), both under root: P and Q differ, so A sorts before B. This keeps
            // subtrees grouped in their parents' order.
            layer.sort((o1, o2) -> {
                long ord1 = o1.sortOrder;
                long ord2 = o2.sortOrder;
                TreeNode par1 = o1;
                TreeNode par2 = o2;
                while (par1.parent != null && par2.parent != null)
                {
                    par1 = par1.parent;
                    par2 = par2.parent;
                    if (par1.sortOrder != par2.sortOrder)
                    {
                        ord1 = par1.sortOrder;
                        ord2 = par2.sortOrder;
                    }
                }
                return Long.compare(ord1, ord2);
            });
        }
    }

    private static void identifyPV(List<List<TreeNode>> hierarchy, Search search)
    {


    }

    /**
     * Levels are handled in order, so a parent's position is in the map before its children are
     * reached. The root keeps the caller's Domain itself, and every other node gets a copy with
     * its move applied.
     */
    private static void labelNodes(List<List<TreeNode>> hierarchy, Domain origPosition)
    {
        Map<TreeNode, Domain> positionAtNode = new HashMap<>();
        for (int level = 0; level < hierarchy.size(); level++)
        {
            List<TreeNode> layer = hierarchy.get(level);
            if (level == 0)
            {
                // Only the first node of level 0 is treated as the root.
                TreeNode rootNode = layer.get(0);
                rootNode.label = "root";
                positionAtNode.put(rootNode, origPosition);
            }
            else
            {
                for (TreeNode node : layer)
                {
                    // "???" stays when the parent has no stored position or the move index is not
                    // below the parent's action count.
                    node.label = "???";
                    Domain parentPos = positionAtNode.get(node.parent);
                    if (parentPos != null && node.node != null
                            && node.node.n() < parentPos.numActions())
                    {
                        // The two tries are separate. A failed description still lets the position
                        // be stored, but a failed copy or move leaves the node unmapped, so its
                        // children are reported as bad links.
                        try
                        {
                            node.label = parentPos.actionDescription(node.node.n());
                        }
                        catch (Throwable t)
                        {
                            t.printStackTrace();
                        }
                        try
                        {
                            Domain domCopy = parentPos.deepCopy();
                            domCopy.applyNthAction(node.node.n());
                            positionAtNode.put(node, domCopy);
                        }
                        catch (Throwable t)
                        {
                            t.printStackTrace();
                        }
                    }
                    else
                    {
                        System.out.println(
                                "Bad link at level " + level + "!!! " + node.toString());
                    }
                }
            }
        }

    }
}

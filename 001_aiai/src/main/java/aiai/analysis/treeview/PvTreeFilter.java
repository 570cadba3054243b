/*
 * Builds the per-depth node layers that the tree view draws for an alpha-beta search, using only
 * the search's history of recorded lines and its position hash table. buildTree puts the root at
 * depth 0. It then replays, each from a copy of the starting position, every recorded line, the
 * chain of stored best moves and the chain of stored killer moves through addLine. addLine creates
 * or reuses one node per depth and flags it by line kind. Each new node wraps a PvNode holding the
 * value stored in the hash entry for the position reached, and addDepth grows the outer list so a
 * node can go at any depth.
 */
package aiai.analysis.treeview;

import aiai.core.domain.Domain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import search.AlphaBeta;
import search.Search;
import search.hash.ABPosHashEntry;
import search.hash.HashTable;
import search.node.AlphaBetaNode;
import search.node.DisplayNode;
import search.util.Formatting;

class PvTreeFilter implements TreeFilter
{

    /**
     * Display node for one move of a line, with no stored children, so nthChild and children
     * return null. The parent link is the PvNode of the previous move in the same line, or null
     * for a first move. visits starts at 1 and is raised in place by addLine when later lines pass
     * through the node.
     */
    @SuppressWarnings("deprecation")
    public class PvNode implements DisplayNode
    {
        private final float meanValue;
        private final String valueDescription;
        public int visits = 1;
        private final int n;
        private final PvNode parent;

        public PvNode(PvNode parent, int n, float meanValue, String valueDescription)
        {
            this.n = n;
            this.parent = parent;
            this.meanValue = meanValue;
            this.valueDescription = valueDescription;
        }

        @Override
        @Deprecated
        public float meanValue()
        {
            return meanValue;
        }

        @Override
        public int visits()
        {
            return visits;
        }

        @Override
        public DisplayNode nthChild(int childIndex)
        {
            return null;
        }

        @Override
        public int n()
        {
            return n;
        }

        @Override
        public int scoreOwner()
        {
            return 0;
        }

        @Override
        public DisplayNode[] children()
        {
            return null;
        }

        @Override
        public String valueDescription()
        {
            return valueDescription;
        }

        /**
         * Ignores both arguments and returns the same text as valueDescription.
         */
        @Override
        public String description(Domain dom, String nEquals)
        {
            return valueDescription;
        }

        @Override
        public String conciseDescription(int player)
        {
            return "";
        }

        @Override
        public DisplayNode dparent()
        {
            return parent;
        }
    }

    @Override
    public List<List<TreeNode>> buildTree(Domain dom, SearchParams params, Search search)
    {

        System.out.println("PvTreeFilter invoked");
        List<List<TreeNode>> nodesByDepth = new ArrayList<>();

        // The cast assumes an AlphaBeta search; TreeViews picks this filter only for that search
        // type.
        AlphaBeta alphaBeta = (AlphaBeta) search;
        HashTable positionTable = alphaBeta.positionTable;

        int maxDepth = 0;
        int layerHeight = 20;

        int sumHeaders = 20 * 2;
        int usableHeight = params.viewWidth - sumHeaders;

        double nodeWidth = usableHeight * 0.07;
        if (nodeWidth > params.maxWidth)
        {
            nodeWidth = params.maxWidth;
        }

        // The root TreeNode wraps the search's own root node, not a PvNode, and is the common
        // parent of the first move of every line.
        TreeNode root = new TreeNode(null, search.rootNode(), //
                search.rootNode().scoreOwner(), -1, -1, "root");
        addDepth(nodesByDepth, 0, root);

        try {
            // Each recorded line is replayed on a fresh copy, so applying moves never changes dom,
            // and only the last line in the history is flagged "pv". maxDepth ends as the longest
            // line length and bounds the two hash-table chains below.
            List<int[]> pvs = alphaBeta.pvHistory;
            for (int p=0; p<pvs.size(); p++) {
                int[] line = pvs.get(p);
                maxDepth = Math.max(maxDepth, line.length);
                maxDepth = addLine(dom.deepCopy(), positionTable, nodesByDepth, root, maxDepth, line, p == pvs.size()-1 ? "pv" : "");
            }

            // Follows bestMove from the root position through the table, applying one move per
            // step, for up to maxDepth moves. The chain ends with -1 when a position has no entry
            // or its stored move is outside 0..numActions-1. addLine stops at the first negative,
            // so the zeros left after it are never read. Example: maxDepth 3, root bestMove 2 and
            // no entry after move 2 give {2, -1, 0}, which adds one node.
            ABPosHashEntry rootEntry = (ABPosHashEntry) positionTable.getNoCreate(dom.hash());
            Domain rootDom = dom.deepCopy();
            int[] rootBest = new int[maxDepth];
            for (int d=0; d<maxDepth; d++) {
                if (rootEntry == null || rootEntry.bestMove < 0 || rootEntry.bestMove >= rootDom.numActions()) {
                    rootBest[d] = -1;
                    break;
                }
                rootBest[d] = rootEntry.bestMove;
                rootDom.applyNthAction(rootBest[d]);
                rootEntry = (ABPosHashEntry) positionTable.getNoCreate(rootDom.hash());
            }

            addLine(dom.deepCopy(), positionTable, nodesByDepth, root, maxDepth, rootBest, "best");

            // Same walk using lastKiller instead of bestMove, restarting from the root entry and a
            // fresh copy.
            rootEntry = (ABPosHashEntry) positionTable.getNoCreate(dom.hash());
            rootDom = dom.deepCopy();
            int[] rootKiller = new int[maxDepth];
            for (int d=0; d<maxDepth; d++) {
                if (rootEntry == null || rootEntry.lastKiller < 0 || rootEntry.lastKiller >= rootDom.numActions()) {
                    rootKiller[d] = -1;
                    break;
                }
                rootKiller[d] = rootEntry.lastKiller;
                rootDom.applyNthAction(rootKiller[d]);
                rootEntry = (ABPosHashEntry) positionTable.getNoCreate(rootDom.hash());
            }

            addLine(dom.deepCopy(), positionTable, nodesByDepth, root, maxDepth, rootKiller, "killer");

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return nodesByDepth;
    }

    /**
     * Applies the moves of line to domCopy in order, one depth per move, hanging the first under
     * root; returns maxDepth unchanged.
     */
    private int addLine(Domain domCopy, HashTable positionTable, List<List<TreeNode>> nodesByDepth, TreeNode root, int maxDepth, int[] line, String type)
    {
        //--- Render one line of moves, reusing nodes already present at each depth.
        System.out.println("Rendering: " + Arrays.toString(line));
        TreeNode parent = root;
        PvNode pvParent = null;
        for (int lvl=0; lvl<line.length; lvl++) {
            int idx = line[lvl];
            // A negative index marks the end of a chain built in buildTree.
            if (idx < 0) {
                break;
            }
            // The move is applied before the lookup, so the hash entry read below belongs to the
            // position after this move.
            domCopy.applyNthAction(idx);

            TreeNode node = null;
            // Reuse matches only on move index within this depth's layer, not on parent, so an
            // earlier node at this depth with the same index is joined whichever line created it.
            List<TreeNode> thisLevel = nodesByDepth.size() > lvl+1 ? nodesByDepth.get(lvl+1) : null;
            if (thisLevel != null) {
                for (TreeNode sibling: thisLevel) {
                    if (sibling.node.n() == idx) {
                        node = sibling;
                        break;
                    }
                }
            }

            // A new node starts at 1 visit. A reused node instead gains the number of moves left
            // in the line, so a 4-move line reusing a node at lvl 1 adds 3. A missing hash entry
            // gives value 0 and an empty description.
            if (node == null) {
                ABPosHashEntry entry = (ABPosHashEntry) positionTable.getNoCreate(domCopy.hash());
                node = new TreeNode(parent,
                        new PvNode(pvParent, idx,
                                entry != null ? AlphaBetaNode.meanValue(entry.lastV) : 0.f,
                                entry != null ? Formatting.abValueDescription(entry.lastV) : ""),
                        0, -1, -1, null);
                addDepth(nodesByDepth, lvl+1, node);
            }
            else {
                ((PvNode) node.node).visits += line.length-lvl;
            }
            // Later moves attach under this node, whether it is new or reused.
            parent = node;
            pvParent = (PvNode) node.node;

            // Flags only accumulate: a node on several kinds of line keeps every flag, and an
            // empty type sets none.
            switch (type) {
                case "pv": node.isPV = true; break;
                case "best": node.isBest = true; break;
                case "killer": node.isKiller = true; break;
            }

        }
        return maxDepth;
    }


    /**
     * Pads nodesByDepth with empty layers up to depth, so adding at depth 3 to a list of size 1
     * first creates layers 1 to 3.
     */
    private static void addDepth(List<List<TreeNode>> nodesByDepth, int depth, TreeNode disp)
    {
        while (nodesByDepth.size() <= depth) {
            nodesByDepth.add(new ArrayList<>());
        }
        List<TreeNode> list = nodesByDepth.get(depth);
        list.add(disp);
    }
}

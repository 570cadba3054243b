package aiai.analysis.treeview;

import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Draws the levels a TreeFilter chose.
 */
interface TreeRenderer
{
    /**
     * @param params Drawing settings
     * @param w Image width
     * @param h Image height
     * @param hierarchy Nodes per level, each level sorted
     * @return The drawing
     */
    BufferedImage render(SearchParams params, int w, int h, List<List<TreeNode>> hierarchy);
}

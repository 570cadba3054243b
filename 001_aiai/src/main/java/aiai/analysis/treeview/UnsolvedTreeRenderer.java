package aiai.analysis.treeview;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Draws a tree level by level from the top. A node's size grows with its visits, and its colour
 * runs from red (the value is bad for its score owner) through yellow to green (good). The
 * principal variation is outlined in black, the stored best line in blue and the killer line in
 * orange.
 */
class UnsolvedTreeRenderer implements TreeRenderer
{
    private static final int MARGIN = 20;

    @Override
    public BufferedImage render(final SearchParams params, final int w, final int h, final List<List<TreeNode>> hierarchy)
    {
        final BufferedImage image = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        if (hierarchy.isEmpty() || hierarchy.get(0).isEmpty())
        {
            g.dispose();
            return image;
        }

        // Place the nodes: levels spread evenly down, nodes spread evenly across each level.
        final int levels = hierarchy.size();
        final int layerHeight = (h - 2 * MARGIN) / Math.max(1, levels);
        for (int level = 0; level < levels; level++)
        {
            final List<TreeNode> layer = hierarchy.get(level);
            for (int i = 0; i < layer.size(); i++)
            {
                final TreeNode node = layer.get(i);
                node.x = MARGIN + (int) ((i + 0.5) * (w - 2 * MARGIN) / layer.size());
                node.y = MARGIN + layerHeight * level + layerHeight / 2;
            }
        }

        // Edges first, so the nodes cover their ends.
        g.setColor(Color.LIGHT_GRAY);
        g.setStroke(new BasicStroke(1f));
        for (int level = 1; level < levels; level++)
            for (final TreeNode node : hierarchy.get(level))
                if (node.parent != null && node.parent.x >= 0)
                    g.drawLine(node.parent.x, node.parent.y, node.x, node.y);

        final int rootVisits = Math.max(1, hierarchy.get(0).get(0).node.visits());
        final FontMetrics fm = g.getFontMetrics();
        for (int level = 0; level < levels; level++)
        {
            final List<TreeNode> layer = hierarchy.get(level);
            final int slot = Math.max(4, (w - 2 * MARGIN) / Math.max(1, layer.size()));
            for (final TreeNode node : layer)
            {
                final int visits = node.node == null ? 0 : node.node.visits();
                int d = (int) (params.maxWidth * Math.sqrt((double) visits / rootVisits));
                d = Math.max(4, Math.min(d, Math.min(params.maxWidth, slot - 2)));
                g.setColor(fill(node));
                g.fillOval(node.x - d / 2, node.y - d / 2, d, d);
                final Color outline = node.isPV ? Color.BLACK : node.isBest ? Color.BLUE : node.isKiller ? Color.ORANGE : Color.GRAY;
                g.setStroke(new BasicStroke(node.isPV || node.isBest || node.isKiller ? 2f : 1f));
                g.setColor(outline);
                g.drawOval(node.x - d / 2, node.y - d / 2, d, d);
                if (params.showLabels && node.label != null && fm.stringWidth(node.label) < slot)
                {
                    g.setColor(Color.BLACK);
                    g.drawString(node.label, node.x - fm.stringWidth(node.label) / 2, node.y + d / 2 + fm.getAscent());
                }
            }
        }
        g.dispose();
        return image;
    }

    /**
     * @return The colour for the node's value: meanValue() runs from -1 (red) to +1 (green)
     */
    @SuppressWarnings("deprecation")
    Color fill(final TreeNode node)
    {
        if (node.node == null)
            return Color.WHITE;
        final float v = Math.max(-1f, Math.min(1f, node.node.meanValue()));
        // Hue 0 is red, 1/3 green.
        return Color.getHSBColor((v + 1f) / 6f, 0.7f, 0.95f);
    }
}

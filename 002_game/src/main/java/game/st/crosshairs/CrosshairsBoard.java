/*
 * Skins a hexagonal board with a plain sky-blue table and optional coloured edges, and draws no
 * board of its own. init reads six colours from the "sides" JSON list. drawSides strokes a 5-pixel
 * line for each edge that has a colour, from one frame corner to the next. frame is inherited and
 * filled by prepare, so prepare must run before its corners are read.
 */
package game.st.crosshairs;

import aiai.core.graphics.Colours;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

import world.board.skin.HexHexBoard;

/**
 * Board skin for Crosshairs.
 *
 */
public class CrosshairsBoard extends HexHexBoard
{
    /**
     * One optional colour per hexagon edge. A null array draws no edges, and a null entry skips
     * that edge.
     */
    private Color[] sides;

    @Override
    public BufferedImage drawTable(final Topology t, final int width, final int height, final Color lo, final Color hi)
    {
        // Fills the whole image with one colour, and lo and hi are not used.
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D) img.getGraphics();

        g2d.setPaint(Colours.SKY_BLUE.getColour());
        g2d.fillRect(0, 0, width, height);
        return img;
    }

    /**
     * Left empty, so this skin draws no cells or grid of its own.
     */
    @Override
    public void drawBoard(final Graphics2D g2dBoard, final Topology t, final int width, final int height,
            final Color lo, final Color hi)
    {
    }

    @Override
    public void init(Object resolver, Object json)
    {
        super.init(resolver, json);
        // With a null default, a missing "sides" key leaves sides null and no edges are drawn.
        List<Long> jsonColours = JSONUtilities.findList(json, "sides", null);
        if (jsonColours != null && !jsonColours.isEmpty())
        {
            sides = new Color[6];
            // Indexes 0 to 5 are read, so a non-empty list must hold at least six entries. Extra
            // entries are ignored.
            for (int i = 0; i < 6; ++i)
            {
                Long val = jsonColours.get(i);
                // Color(int) takes the low 24 bits as RGB and makes the colour opaque, so 0xFF0000
                // gives solid red.
                if (val != null) sides[i] = new Color(val.intValue());
            }
        }
    }

    @Override
    public Map<String, Object> mglDefaults()
    {
        return super.mglDefaults();
    }

    @Override
    protected void drawSides(final Graphics2D g2d, final Topology t, final int width, final int height, final Color lo,
            final Color hi)
    {
        if (sides == null) return;

        // Fills frame for this width and height before the loop reads its corners.
        prepare(width, height);
        for (int i = 0; i < sides.length; ++i)
        {
            if (sides[i] != null)
            {
                g2d.setStroke(new BasicStroke(5));
                g2d.setColor(sides[i]);
                // Edge i runs from corner i to corner i+1. For i = 5, end is 6 % 6 = 0, which
                // closes the hexagon.
                int end = (i + 1) % sides.length;
                g2d.draw(new Line2D.Float(frame[i].x, frame[i].y, frame[end].x, frame[end].y));
            }
        }

    }
}

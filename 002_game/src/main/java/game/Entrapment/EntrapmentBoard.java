/*
 * Extends the rectangular board skin so that barriers have somewhere to be drawn. After the
 * ordinary cell positions it appends one midpoint per horizontal edge, then one per vertical edge.
 * internalToDisplay maps a cell-plus-direction barrier to the matching slot in that list, and
 * drawBoard shades every cell with a translucent dark square.
 */
package game.Entrapment;

import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

import world.board.skin.RectangleBoard;

public class EntrapmentBoard extends RectangleBoard
{
    @Override
    public void drawBoard(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi)
    {
        super.drawBoard(g2d, t, width, height, lo, hi);

        // Half the square's side: a spacing of 60 gives 25, so each square is 50 wide.
        int sz = 5 * spacing / 12;
        List<XYZ> pts = getPositions(t, width, height);
        g2d.setColor(new Color(0, 0, 0, 100));
        // Only the first cellCount positions are cells, so the edge midpoints appended by
        // getPositions get no square.
        for (int i = 0; i < t.cellCount(); i += 1)
        {
            XYZ pt = pts.get(i);
            g2d.fillRect(pt.x - sz, pt.y - sz, 2 * sz, 2 * sz);
        }
    }

    @Override
    public List<XYZ> getPositions(Topology t, int width, int height)
    {
        List<XYZ> pts = super.getPositions(t, width, height);
        int ROWS = t.dimensions()[1], COLS = t.dimensions()[0];
        // Horizontal edges come first, row by row with COLS-1 per row, and internalToDisplay's
        // east/west branch depends on this order; midpoints use integer division.
        for (int y = 0; y < ROWS; y += 1)
        {
            for (int x = 0; x < COLS - 1; x += 1)
            {
                int c0 = t.calcCellId(x, y), c1 = t.calcCellId(x + 1, y);
                XYZ pt0 = pts.get(c0), pt1 = pts.get(c1);
                pts.add(new XYZ((pt0.x + pt1.x) / 2, (pt0.y + pt1.y) / 2));
            }
        }
        // Vertical edges between rows y and y+1 come next, COLS per row, starting after all
        // ROWS*(COLS-1) horizontal ones.
        for (int y = 0; y < ROWS - 1; y += 1)
        {
            for (int x = 0; x < COLS; x += 1)
            {
                int c0 = t.calcCellId(x, y), c1 = t.calcCellId(x, y + 1);
                XYZ pt0 = pts.get(c0), pt1 = pts.get(c1);
                pts.add(new XYZ((pt0.x + pt1.x) / 2, (pt0.y + pt1.y) / 2));
            }
        }
        return pts;
    }

    /**
     * Returns the getPositions slot for the edge on side dirn of cell: 0 selects the north block
     * and any other value the east block, offset by the cell's grid coordinates.
     */
    public static int internalToDisplay(Topology t, int cell, int dirn)
    {
        int[] coords = t.getCell(cell).gridPos;
        int ROWS = t.dimensions()[1], COLS = t.dimensions()[0];

        // Example on a 5-by-5 grid: a north barrier at (2,1) maps to 25 + 20 + 5 + 2 = 52, and an
        // east barrier at (2,1) maps to 25 + 1*4 + 2 = 31.
        if (dirn == 0) // north/south
        {
            return t.cellCount() + ROWS * (COLS - 1) + COLS * coords[1] + coords[0];
        }
        else // east/west
        {
            return t.cellCount() + coords[1] * (COLS - 1) + coords[0];
        }
    }
}

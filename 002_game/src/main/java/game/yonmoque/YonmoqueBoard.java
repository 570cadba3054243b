/*
 * Paints a Yonmoque board and maps its cells to screen points on top of the rectangle-board skin.
 * drawBoard and getPositions both call prepare with the topology and image size first, because the
 * offsets, margins, spacing and column count they read come from that call.
 */
package game.yonmoque;

import aiai.core.graphics.FeltTexture;
import aiai.core.graphics.R150;
import aiai.core.graphics.WoodTexture;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.RectangleBoard;

public class YonmoqueBoard extends RectangleBoard {
    
    public void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color xlo, Color xhi) {
        prepare(t, width, height);
        for (int cell=0; cell<t.cellCount(); ++cell) {
            int[] coords = t.getCell(cell).gridPos;
            int x = offsetX+marginX+(coords[0]*spacing);
            int y = offsetY+marginY+(coords[1]*spacing);
            BufferedImage felt = null;
            // Blue-owned cells get grey and dark blue felt, white-owned cells get yellow and white
            // felt, and neutral cells (owner 0) get an R150 tile.
            switch (YonmoqueGame.OWNED_CELLS[cell]) {
                case YonmoqueGame.PBLUE: felt = FeltTexture.createArbitraryBackground(Color.GRAY, Color.BLUE.darker(), spacing, spacing); break;
                case YonmoqueGame.PWHITE: felt = FeltTexture.createArbitraryBackground(Color.YELLOW, Color.WHITE, spacing, spacing); break;
                default: felt = new R150(Color.WHITE, Color.BLUE, spacing, spacing);
            }
            g2dBoard.drawImage(felt, x, y, null);
        }
    }

    public List<XYZ> getPositions(Topology t, int width, int height) {
        List<XYZ> positions = new ArrayList<>();
        prepare(t, width, height);
        for (int c=0; c<t.cellCount(); ++c) {
            int i = c%cols;
            int j = c/cols;
            int x = offsetX+marginX+(i*spacing)+(spacing/2);
            // This is the centre of cell c in column c%cols and row c/cols, with rows counted
            // upward from the bottom edge; for c=7 and cols=5 that is column 2, row 1.
            int y = height-offsetY-marginY-(j*spacing)-(spacing/2)-1;
            positions.add(new XYZ(x, y));
        }
        return positions;
    }   
    
    /**
     * The table is a wood texture that fills the whole image in two fixed amber shades.
     */
    public BufferedImage drawTable(Topology t, int width, int height, Color xlo, Color xhi) {
        Color lo = new Color(180, 140, 0);
        Color hi = new Color(200, 160, 0);
        return new WoodTexture(width, height, lo, hi);
    }
}

/*
 * Lays out a rectangular board shifted right to make room for a side area, five rows tall, whose
 * thirteen positions are appended after the grid positions.
 */
package game.cornerbase;

import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.util.List;

import world.board.skin.RectangleBoard;

public class CornerbaseBoard extends RectangleBoard {

    static final int LEFT_OFF = 3;

    @Override
    public int cellSize(Topology topology, int width, int height) {
        // The height counts at most five rows, and the width adds LEFT_OFF columns for the side
        // area.
        int rs = Math.min(5, topology.dimensions()[1]);
        int cs = topology.dimensions()[0]+ LEFT_OFF;
        // Leave a margin around the board.
        int mX = (width / cs) / 2;
        int mY = (height / rs) / 2;
        // Spacing is forced to be odd: for an 800x600 window on an 8x8 topology, spacingX is 67
        // and spacingY is 99, so 67 is used.
        int spacingX = ((int)((width - mX) / (cs+0.5)) / 2) * 2 + 1;
        int spacingY = ((int)((height - mY) / (rs+0.5)) / 2) * 2 + 1;
        return Math.min(spacingX, spacingY);
    }

    @Override
    protected void prepare(Topology t, int width, int height) {
        this.spacing = cellSize(t, width, height);
        this.sW = (spacing * cols + spacing / 2);
        this.sH = (spacing * rows + spacing / 2);
        // Centres the board horizontally, then shifts it right by half of LEFT_OFF cells.
        this.offsetX = (spacing * LEFT_OFF + (width - sW)) >> 1;
        this.offsetY = ((height - sH)) >> 1;
        this.marginX = spacing/4;
        this.marginY = spacing/4;
    }


    @Override
    public List<XYZ> getPositions(Topology t, int width, int height) {
        prepare(t, width, height);
        List<XYZ> positions = super.getPositions(t, width, height);
        // We must put in the left part now
        int oY = (height - 5*spacing)/2;
        for (int row=0; row<5; row++) {
            if (row==0) {
                positions.add(new XYZ(marginX, oY + row * spacing + spacing / 2));
            } else {
                positions.add(new XYZ(marginX + spacing/2, oY + row * spacing + spacing / 2));
                positions.add(new XYZ(marginX + spacing/2 + spacing, oY + row * spacing + spacing / 2));
                positions.add(new XYZ(marginX + spacing/2 + 2*spacing, oY + row * spacing + spacing / 2));
            }
        }
        return positions;
    }
}

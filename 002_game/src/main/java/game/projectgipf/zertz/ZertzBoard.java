/*
 * Lays out a hex-hex board shifted right to leave the left quarter of the width free, then adds
 * twelve off-board positions in that space. prepare computes the inherited spacing, hex steps dX
 * and dY, origin and six frame corners, centring the board in the remaining area. getPositions
 * runs prepare before taking the inherited positions and adding a 4-by-3 grid spaced by dX.
 */
package game.projectgipf.zertz;

import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Point;
import java.util.List;

import world.board.skin.HexHexBoard;

public class ZertzBoard extends HexHexBoard {
    @Override
    protected void prepare(int trueW, int height) {

        // the left quarter of the width is kept free for the off-board positions
        int tableSpace = trueW / 4;

        int width = trueW - tableSpace;

        // The board fits the smaller of the free width and the height, keeping a twelfth of that
        // as a margin on each side.
        int maxFit = Math.min(width, height);

        int marginOuter = maxFit / 12;

        sz = maxFit - (2 * marginOuter);

        // Rounding down to even and then adding 1 keeps spacing odd, e.g. sz 200 and 9 cols give
        // 200/9.5 = 21.05, then 21, then 20, then 21.
        spacing = (int) ((double) sz / (cols + 0.5)) / 2 * 2 + 1;

        sz = spacing * cols + spacing / 2;

        // u is rounded down to even; dX is u·√3 and dY is 1.5·u, each also rounded down to even.
        int u = (int) (0.75 * (maxFit - (2 * marginOuter)) / (rows + 2)) / 2 * 2;

        dX = (int) (u * Math.sqrt(3)) / 2 * 2;

        dY = u * 3 / 2 / 2 * 2;


        Point mid = new Point();

        mid.setLocation(tableSpace + width/2,height/2);

        int oX = (mid.x - (cellsPerSide + cellsPerSide / 2 - 1) * dX);
        int oY = (mid.y + (cellsPerSide - 1) * dY);

        origin = new Point(oX, oY);

        frame = new Point[6];

        frame[0] = (pixel(dX, dY, origin, rows, -1));
        frame[1] = (pixel(dX, dY, origin, rows, cellsPerSide - 1));
        frame[2] = (pixel(dX, dY, origin, cellsPerSide - 1, 2 * (cellsPerSide) - 1));
        frame[3] = (pixel(dX, dY, origin, -1, 2 * (cellsPerSide) - 1));
        frame[4] = (pixel(dX, dY, origin, -1, cellsPerSide - 1));
        frame[5] = (pixel(dX, dY, origin, cellsPerSide - 1, -1));
    }

    @Override
    public List<XYZ> getPositions(Topology t, int width, int height) {
        // The layout is computed first so the grid below uses this width's dX.
        prepare(width, height);
        List<XYZ> positions = super.getPositions(t,width,height);

        // a 4x3 grid of extra positions in the free space beside the board
        for (int row = 0;row<4;row++) {
            for (int col=0;col<3;col++) {

                System.out.println("r="+row+",col="+col+"@"+(col*dX)+","+(row*dX));

                // Each grid position sits half a step in from its slot, so the first is at (dX/2,
                // dX/2).
                positions.add(new XYZ(col*dX + dX/2, row*dX + dX/2));
            }
        }
        return positions;
    }
}

package game.VincentEveraert.exxit;

import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Point;
import java.util.List;

import world.board.skin.HexHexBoard;

/**
 * The hexagonal board with the places Exxit draws beside it, numbered after the cells: Red's
 * reserve and its count (cellCount, +1) in the bottom-left corner, Black's reserve and its count
 * (+2, +3) in the top-right corner, the tile supply and its count (+4, +5) in the top-left corner
 * and the scores (+6) in the bottom-right corner. A reserve is where a placement is dragged from.
 */
public class ExxitBoard extends HexHexBoard
{
  @Override
  protected List<XYZ> getPositions(Topology t, int width, int height)
  {
    List<XYZ> positions = super.getPositions(t, width, height);
    int n = Math.max(1, cellsPerSide);
    int top = 2 * n - 2;
    // The corners of the grid's square outside the hexagon hold no cells.
    int[][] rowCol = {
      {0, n - 4}, {0, n - 3},
      {top, n + 1}, {top, n + 2},
      {top, -2}, {top, -1},
      {0, 2 * n},
    };
    for (int[] rc : rowCol)
    {
      Point p = pixel(dX, dY, origin, rc[0], rc[1]);
      positions.add(new XYZ(p.x, p.y));
    }
    return positions;
  }
}

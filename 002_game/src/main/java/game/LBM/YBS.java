/*
 * Lays out a Go-style board with room for one extra position to the left of the grid. That
 * position is appended after the grid's own cell positions, at half the height.
 */
package game.LBM;

import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.util.ArrayList;
import java.util.List;

import world.board.skin.GoBoard;
import world.board.skin.components.Cells;

public class YBS extends GoBoard {
  public YBS() {
  }

  @Override
  public int cellSize(final Topology topology, final int width, final int height) {
    // Spacing is forced to be odd. For example, width 800 with 7 columns gives c = 9 and 720 / 9.5
    // = 75.7, which truncates to 75; then 75 / 2 * 2 + 1 = 75.
    final int r = topology.dimensions()[1];
    final int c = topology.dimensions()[0] + 2; // add slack on left for the extra position
    int spacingX = (int) (width * 0.9 / (c + 0.5)) / 2 * 2 + 1;
    int spacingY = (int) (height * 0.9 / (r + 0.5)) / 2 * 2 + 1;
    return Math.min(spacingX, spacingY);
  }

  @Override
  public void prepare(final Topology t, final int width, final int height) {
    spacing = cellSize(t, width, height);
    sW = spacing * cols;
    sH = spacing * rows;
    // The extra half cell on offsetX leaves space for the position on the left.
    offsetX = (width - sW) / 2 + spacing / 2;
    offsetY = (height - sH) / 2;
    marginX = spacing / 2;
    marginY = spacing / 2;
  }

  @Override
  public List<XYZ> getPositions(final Topology t, final int width, final int height) {
    final List<XYZ> positions = new ArrayList<>();
    prepare(t, width, height);
    // Generate the cell positions
    Cells.generateCells(positions, t, offsetX + marginX, offsetY + marginY, width, height, spacing, true);
    // The extra position sits one and a half cells left of the grid's starting x.
    positions.add(new XYZ(offsetX + marginX - spacing * 3 / 2, height / 2));

    return positions;
  }
}

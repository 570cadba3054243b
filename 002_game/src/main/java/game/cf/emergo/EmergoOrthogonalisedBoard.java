/*
 * Lays out and paints the Emergo board as diamonds on alternate grid cells, with a column to the
 * left kept free for two reserve positions. cellSize budgets two extra columns, and prepare shifts
 * the board right by one spacing. getPositions then appends the two reserve points after the board
 * positions. The background, diamonds and labels are painted here, while grid lines are
 * suppressed.
 */
package game.cf.emergo;

import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.List;

import world.board.skin.RectangleBoard;

/**
 * Special board rendering for Emergo.
 */
public class EmergoOrthogonalisedBoard extends RectangleBoard
{
  @Override
  public int cellSize(Topology topology, int width, int height)
  {
    int rs = topology.dimensions()[1];
    // The two extra columns leave room for the reserve points left of the board.
    int cs = topology.dimensions()[0] + 2;

    int margX = marginX(topology, width, height);
    int margY = marginY(topology, width, height);

    // The fitted spacing is rounded down to even and then made odd. For example, width 600 with
    // margin 40 and 11 columns gives 560 / 11.5 = 48.7, so 48, then 49.
    int spacingX = (int)((width - margX) / (cs + 0.5)) / 2  * 2 + 1;
    int spacingY = (int)((height - margY) / (rs + 0.5)) / 2  * 2 + 1;
    return Math.min(spacingX, spacingY);
  }

  @Override
  protected void prepare(Topology t, int width, int height)
  {
    spacing = cellSize(t, width, height);

    sW = spacing * cols + spacing / 2;
    sH = spacing * rows + spacing / 2;
    // This equals the centred offset plus one spacing, so the board sits one cell right of centre
    // and leaves room for the reserves.
    offsetX = ((2 * spacing) + (width - sW)) >> 1;
    offsetY = (height - sH) >> 1;
    marginX = spacing / 4;
    marginY = spacing / 4;
  }

  @Override
  public List<XYZ> getPositions(Topology t, int width, int height)
  {
    // The layout fields are refreshed for this size before the inherited positions are built and
    // before the reserve points read offsetX and spacing.
    prepare(t, width, height);

    List<XYZ> positions = super.getPositions(t, width, height);

    // Add two off-board positions, used as the source of each player's added pieces.
    positions.add(new XYZ(offsetX + marginX - (2*spacing), spacing));
    // The first reserve point is one spacing from the top and the second one spacing from the
    // bottom, both two spacings left of offsetX + marginX. EmergoAdd.fromCell chooses between them
    // by mover.
    positions.add(new XYZ(offsetX + marginX - (2*spacing), height - spacing));

    return positions;
  }

  @Override
  protected void drawBoard(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi)
  {
    // We don't respect the outlined checkboard pattern here.
    g2d.setColor(Colours.GRAPHITE.getColour());
    g2d.fillRect(0, 0, width, height);

    final int numCells = t.cellCount();
    for (int cell = 0; cell < numCells; cell++)
    {
      final int[] coords = t.getCell(cell).gridPos;

      // Only go on dark diamonds.
      if ((coords[0] & 1) != (coords[1] & 1)) continue;

      final XYZ posn = posns.get(cell);

      // Draw contours...
      // Start at the left corner
      final GeneralPath p = new GeneralPath();
      // The corners lie one spacing left, below, right and above the cell centre.
      p.moveTo(posn.x - spacing,  posn.y);
      p.lineTo(posn.x, posn.y + spacing);
      p.lineTo(posn.x + spacing, posn.y);
      p.lineTo(posn.x, posn.y - spacing);
      p.closePath();

      // Colour...
      g2d.setColor((coords[1] & 1) == 0 ? Colours.SILVER.getColour() : Colours.GAINSBORO.getColour());
      // Even rows are filled silver and odd rows gainsboro.
      g2d.fill(p);

      // Outline...
      g2d.setColor(Colours.BLACK.getColour());
      g2d.draw(p);
    }
  }

  /**
   * The empty body means no grid lines are drawn over the diamonds.
   */
  @Override
  protected void drawGrid(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi)
  {

  }

  @Override
  protected void drawInnerLabels(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
  {
    // Labels are drawn with antialiasing switched off while quality rendering is requested.
    g2dBoard.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    g2dBoard.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

    final int numCells = t.cellCount();
    for (int cell = 0; cell < numCells; cell++)
    {
      final int[] coords = t.getCell(cell).gridPos;

      // Only go on dark diamonds.
      if ((coords[0] & 1) != (coords[1] & 1)) continue;

      // Draw...
      final XYZ posn = posns.get(cell);
      final String label = t.cellToDescription(cell);
      // The text is drawn at 0.6 scale in the hi colour and centred on the cell; only the cells
      // that get diamonds are labelled.
      final BufferedImage front = FontUtilities.createShadowedText(label, 0.6D, hi, cellSize, cellSize);

      g2dBoard.drawImage(front, posn.x - (front.getWidth() / 2),  posn.y - (front.getHeight() / 2), null);
    }
  }
}

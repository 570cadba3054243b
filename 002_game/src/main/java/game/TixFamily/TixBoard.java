/*
 * Draws a square grid board with labels and computes each cell's centre on screen. Every drawing
 * and position method first calls prepare, which recomputes the shared layout fields from the
 * current width and height. Those fields hold valid values only after that call.
 */
package game.TixFamily;

import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.BaseBoardSkin;
import world.board.skin.components.Grids;
import world.board.skin.components.Labels;

public class TixBoard extends BaseBoardSkin
{

  protected int spacing;
  protected int sW;
  protected int sH;
  protected int offsetX;
  protected int offsetY;
  protected int marginX;
  protected int marginY;

  
  public void prepare( Topology topology, int width, int height )
  {
    // The board's extent is the grid plus half a cell, centred by halving the leftover space. The
    // grid is inset a quarter cell from that extent.
    spacing = cellSize( topology, width, height );
    sW = spacing * cols + spacing/2;
    sH = spacing * rows + spacing/2;
    offsetX = (width - sW)>>1;
    offsetY = (height - sH)>>1;
    marginX = spacing/4;
    marginY = spacing/4;
  }

  @Override
  public void drawBoard( Graphics2D g2dBoard, Topology topology,
                         int width, int height, Color backColor, Color highlight )
  {
    // No background fill.
  }
  
  @Override
  public void drawGrid(Graphics2D g2dBoard, Topology topology,
                       int width, int height, Color frame, Color edge )
  {
    prepare( topology, width, height );
    final Color colorLt = Color.DARK_GRAY;
    // Both line colours are the same dark grey.
    final Color colorDk =  Color.DARK_GRAY ;
    Grids.rectangleGrid( g2dBoard, width, height, (offsetX+marginX), offsetY+marginY,
                         cols, rows, spacing, spacing, null, colorDk, colorLt, false );
   }

  @Override
  public void drawLabels(Graphics2D g2dBoard, Topology topology, int width, int height, Color backColor, Color frame)
  {
    prepare( topology, width, height );
    Labels.labelSquareGrid(g2dBoard, spacing, spacing, cols, rows, 240,
                           offsetX+marginX, offsetY+marginY,
                           offsetX+marginX+cols*spacing, height-offsetY-marginY+spacing/2+5);
  }
  
  @Override
  public List<XYZ> getPositions(Topology topology, int width, int height)
  {
    List<XYZ> positions = new ArrayList<>();

    prepare( topology, width, height );
    
    for (int c=0; c<topology.cellCount(); ++c)
      {
        // Cells are numbered row by row, starting with the bottom row. With 8 columns, spacing 50
        // and a 450x450 area, offsets and margins are both 12, and cell 0 centres at (49, 400).
        final int i = c % cols;
        final int j = c / cols;
        final int x = offsetX+marginX+i*spacing+spacing/2;
        final int y = height-offsetY-marginY - j*spacing - spacing/2 - 1; // Top down values
        positions.add( new XYZ(x, y) );
      }

    return positions;
  }
  
}

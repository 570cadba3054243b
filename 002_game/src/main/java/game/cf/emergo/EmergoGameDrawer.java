/*
 * Draws Emergo action highlights and supplies the image to drag when a cell is picked up.
 * renderOneAction switches on each action's idx. Placements highlight only the target, and steps
 * get a from-to highlight. Jumps get a curved path through every landing, a marker on the final
 * landing and an X on each captured piece. Jump cells are internal indices, so they pass through
 * Emergo.cellToTopologyCell before they index the inherited posns list.
 */
package game.cf.emergo;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.Shapes;
import aiai.core.graphics.XYZ;
import aiai.core.graphics.drawable.AbstractGameDrawer;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.DisplayFlag;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Manages drawing game-specific item(s).
 */
public class EmergoGameDrawer extends AbstractGameDrawer
{
  // ******************************************************************************************************************
  // Construction
  // ******************************************************************************************************************

  /**
   * Instantiate a game drawer.
   * @param game The game these items are for.
   * @param width Width of game (board) space (px).
   * @param height Height of game (board) space (px).
   * @param flags Display flags.
   */
  public EmergoGameDrawer(Game game, int width, int height, EnumSet<DisplayFlag> flags)
  {
    super(game, width, height, flags);
  }

  // ******************************************************************************************************************
  // Overrides
  // ******************************************************************************************************************

  /**
   * @return Drawable for the given context(s), if any.
   */
  @Override
  public ImageSet getDraggableImage(Domain context, Controller controller, int cellID, int px, int py)
  {
    try
    {
      // A finished game offers nothing to drag.
      if (context.isTerminal()) return null;

      // Look for actions which start from the cell...
      for (ActionInstance ai : context.generateActions())
      {
        // Only the first action starting at this cell is used; the loop breaks after it whether or
        // not a drawable was found.
        if (ai.fromCell(context) == cellID)
        {
          final List<DrawableItem> items = ((Game)context).drawables(this);

          for(int index = 0; index < items.size(); index++)
          {
            final DrawableItem d = items.get(index);
            // Returns the image set of the first drawable on the cell; if there is none, execution
            // reaches the final null.
            if (d._cellId == cellID) return imageSets.get(d._key);
          }

          break;
        }
      }
    }
    catch (Exception e){e.printStackTrace();}

    // Also null when generating actions or drawables threw, since the exception is only printed.
    return null;
  }

  /**
   * Render the given action within the given context.
   */
  @Override
  protected void renderOneAction(Graphics2D g2d, Domain context, ActionInstance ai)
  {
    // These are topology cells and index posns directly; for a placement, from is a reserve slot
    // past the board cells.
    int from = ai.fromCell(context);
    int to = ai.toCell(context);
    final Emergo game = (Emergo)context;

    switch(ai.idx())
    {
      case EmergoAdd.IDX ->
      {
        highlightAdd(g2d, to);
      }
      case EmergoStep.IDX ->
      {
        highlightMove(g2d, ai.displayStyle(), from, to);
      }
      case EmergoJump.IDX ->
      {
        final EmergoJump jump = (EmergoJump)ai;
        final int[] tos = jump.landings;

        List<Point> pts = new ArrayList<>();

        // The path starts at the jump origin and visits each landing in order, so a double jump
        // yields three points.
        XYZ fpt = posns.get(from);
        pts.add(new Point(fpt.x, fpt.y));

        for(int i = 0; i < tos.length; i++)
        {
          final int t = game.cellToTopologyCell(tos[i]);

          XYZ tpt = posns.get(t);
          pts.add(new Point(tpt.x, tpt.y));
        }

        // The corner radius is half a cell. For example, cellSize 60 gives r 30, passes 5 (60 /
        // 12) and min(2, 1) = 1 as the last two outline arguments, and later gives a 20 px target
        // circle.
        int r = cellSize / 2;
        Shape p = Shapes.pointsToCurvedPathSquare(pts, r);

        // Highlight...
        ImageProcessing.drawWithGlowingOutline(g2d, Colours.BLUE.getColour(), p, 3, cellSize / 12, Math.min(2, cellSize / 50));

        // Target...
        // ...the target marker is a circle
        XYZ posn = posns.get(game.cellToTopologyCell(tos[tos.length-1]));
        // The circle is centred on the last landing, which is also the jump's internalTo.
        int sz = cellSize / 3;
        g2d.setColor(Color.ORANGE);
        g2d.fillOval(posn.x - (sz / 2),  posn.y - (sz / 2), sz, sz);
        g2d.setColor(Color.BLACK);
        g2d.drawOval(posn.x - (sz / 2), posn.y - (sz / 2), sz, sz);

        // ...the captured cells are marked with Xs
        final BufferedImage x = FontUtilities.createShadowedText("X", 0.9D, Color.RED, cellSize, cellSize);
        // One shared X image is drawn centred on every captured cell.
        for(int cell : jump.captures)
        {
          final int c = game.cellToTopologyCell(cell);
          final XYZ posn1 = posns.get(c);
          g2d.drawImage(x, posn1.x - (x.getWidth() / 2), posn1.y - (x.getHeight() / 2), null);
        }
      }
      // Any other action type draws nothing.
      default ->
      {
      }
    }  // switch()
  }
}

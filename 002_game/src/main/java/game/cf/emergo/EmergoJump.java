/*
 * Represents a capturing jump sequence: a starting internal cell, the internal cells of the
 * captured pieces, and the ordered landing cells, the last of which is the destination. Cells
 * become topology cells or names through the Emergo resolver only when asked. EmergoGameDrawer
 * reads the captures and landings arrays directly to draw the path and the capture marks.
 */
package game.cf.emergo;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

import java.util.Arrays;

public final class EmergoJump implements EmergoAction
{
  final int from;
  /**
   * Both arrays are stored as given, not copied, so later changes by the caller show through.
   */
  final int[] captures;
  /**
   * Must be non-empty, because internalTo reads the last element.
   */
  final int[] landings;

  public EmergoJump(int from, int[] captures, int[] landings)
  {
    this.from = from;
    this.captures = captures;
    this.landings = landings;
  }

  @Override
  public int priority()
  {
    return 0;
  }

  @Override
  public boolean isPass()
  {
    return false;
  }

  @Override
  public boolean isSwapSides()
  {
    return false;
  }

  @Override
  public <T extends Domain> boolean isKeyCell(T resolver, int cell)
  {
    if (cell == fromCell(resolver) || cell == toCell(resolver)) return true;
    return false;
  }

  @Override
  public <T extends Domain> boolean isKeyCode(T resolver, int code)
  {
    return false;
  }

  @Override
  public int internalFrom(Emergo game)
  {
    return from;
  }

  @Override
  public int internalTo(Emergo game)
  {
    return landings[landings.length - 1];
  }

  @Override
  public <T extends Domain> int fromCell(T resolver)
  {
    final Emergo game = (Emergo) resolver;
    return game.cellToTopologyCell(internalFrom(game));
  }

  @Override
  public <T extends Domain> int toCell(T resolver)
  {
    final Emergo game = (Emergo) resolver;
    return game.cellToTopologyCell(internalTo(game));
  }

  @Override
  public <T extends Domain> int[] keyCells(T resolver)
  {
    return new int[]{fromCell(resolver), toCell(resolver)};
  }

  @Override
  public <T extends Domain> long relativeHash(T resolver)
  {
    return -1;
  }

  @Override
  public int similar(ActionInstance ai)
  {
    if (!(ai instanceof EmergoJump)) return Integer.MIN_VALUE;

    int diff = 0;

    if (from != ((EmergoJump)ai).from) diff--;
    // Captures are not compared, so two jumps with the same start and landings count as equal. The
    // result is 0, -1 or -2.
    if (!(Arrays.equals(landings, ((EmergoJump)ai).landings))) diff--;

    return diff;
  }

  @Override
  public <T extends Domain> String notation(T resolver)
  {
    final Emergo game = (Emergo) resolver;
    final StringBuilder sb = new StringBuilder();
    sb.append(game.cellName(internalFrom(game)));

    for(int cell : landings)
    {
      // Each landing is appended after an 'x', so start S with landings L1 and L2 gives "SxL1xL2".
      sb.append('x').append(game.cellName(cell));
    }

    return sb.toString();
  }
  @Override
  public ActionDisplayStyle displayStyle()
  {
    return ActionDisplayStyle.DEFAULT;
  }

  @Override
  public ActionDisplayType displayType()
  {
    return ActionDisplayType.TRANSLATE;
  }

  @Override
  public int idx()
  {
    return IDX;
  }

  /**
   * Matched by the switch in EmergoGameDrawer.renderOneAction.
   */
  public static final int IDX = 1002;
}

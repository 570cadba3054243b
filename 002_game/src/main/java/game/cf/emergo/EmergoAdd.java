/*
 * Represents placing a new piece on one board cell, stored as a single internal cell index that is
 * converted to a topology cell or a name through the Emergo resolver only when asked. Its
 * displayed source is an off-board reserve slot chosen by the side to move, which gives the
 * placement a start point on screen.
 */
package game.cf.emergo;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

public final class EmergoAdd implements EmergoAction
{
  /**
   * Internal game cell index, not a topology cell; toCell converts it through
   * Emergo.cellToTopologyCell.
   */
  private final int to;

  public EmergoAdd(int to)
  {
    this.to = to;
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
    if (cell == toCell(resolver)) return true;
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
    // A placement has no internal source cell, so -1 marks its absence.
    return -1;
  }

  @Override
  public int internalTo(Emergo game)
  {
    return to;
  }

  @Override
  public <T extends Domain> int fromCell(T resolver)
  {
    final Emergo game = (Emergo) resolver;
    // Mover 1 maps to index cellCount and the other side to cellCount + 1, the two slots just past
    // the board cells. These match the two reserve points that
    // EmergoOrthogonalisedBoard.getPositions appends after the board positions.
    return game.mover == 1 ? game.topology().cellCount() : game.topology().cellCount() + 1;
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
    if (!(ai instanceof EmergoAdd)) return Integer.MIN_VALUE;

    int diff = 0;

    // Returns 0 for the same target and -1 for a different one; other action types have already
    // returned Integer.MIN_VALUE.
    if (to != ((EmergoAdd)ai).to) diff--;

    return diff;
  }

  @Override
  public <T extends Domain> String notation(T resolver)
  {
    final Emergo game = (Emergo) resolver;
    return game.cellName(internalTo(game));
  }

  @Override
  public ActionDisplayStyle displayStyle()
  {
    return ActionDisplayStyle.DEFAULT;
  }

  @Override
  public ActionDisplayType displayType()
  {
    return ActionDisplayType.ADD;
  }

  @Override
  public int idx()
  {
    return IDX;
  }

  /**
   * Must differ from EmergoStep.IDX and EmergoJump.IDX, because EmergoGameDrawer picks its
   * rendering by this value.
   */
  public static final int IDX = 1000;
}

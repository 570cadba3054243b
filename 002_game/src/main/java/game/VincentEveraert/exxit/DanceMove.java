/*
 * An action that moves a whole stack from one cell along one radial direction. Its destination and
 * touched cells are worked out through Exxit.maxPathLength and the topology's radials.
 * Exxit.applyAction recognises it by idx() and reads cell and direction directly to spread the
 * stack. It is never a pass or side swap, has no key codes, and reports a relative hash of -1.
 */
package game.VincentEveraert.exxit;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

import java.util.Arrays;

public class DanceMove implements ActionInstance
{
  /**
   * cell is the origin of the stack; direction indexes the radials array for that cell.
   */
  final int cell, direction;

  /**
   * Differs from the 0, 2 and 4 cases that Exxit.applyAction and Exxit.drawables also switch on.
   */
  public static final int IDX = 1001;

  public DanceMove(final int cell, final int direction)
  {
    this.cell = cell;
    this.direction = direction;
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
  public <T extends Domain> boolean isKeyCell(final T resolver, final int cell)
  {
    // Linear scan of the path cells plus origin built by keyCells.
    for(final int c : keyCells(resolver))
      if (c == cell)
        return true;

    return false;
  }

  @Override
  public <T extends Domain> boolean isKeyCode(final T resolver, final int code)
  {
    return false;
  }

  @Override
  public <T extends Domain> int fromCell(final T resolver)
  {
    return cell;
  }

  @Override
  public <T extends Domain> int toCell(final T resolver)
  {
    final Exxit game = (Exxit) resolver;
    final int max = game.maxPathLength(cell, direction);
    final int [] ray = game.topology().radials()[cell][direction];
    // The last cell the stack reaches: for a height-3 stack whose first three ray cells are tiles,
    // max is 3 and this returns ray[2]. Requires max of at least 1.
    return ray[max - 1];
  }

  @Override
  public <T extends Domain> int [] keyCells(final T resolver)
  {
    final Exxit game = (Exxit) resolver;
    final int max = game.maxPathLength(cell, direction);
    final int [] ray = game.topology().radials()[cell][direction];
    // Copies the first max path cells and leaves one extra slot, which the next line fills with
    // the origin.
    final int [] all = Arrays.copyOf(ray, max + 1);
    all[all.length - 1] = cell;

    return all;
  }

  @Override
  public <T extends Domain> long relativeHash(final T resolver)
  {
    return -1L;
  }

  @Override
  public int similar(final ActionInstance actionInstance)
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public <T extends Domain> String notation(final T resolver)
  {
    final Exxit game = (Exxit) resolver;
    // Produces text such as a cell description, then "dances", then a direction name.
    return game.topology().cellToDescription(cell) + " dances " + game.topology().directionName(direction);
  }

  @Override
  public ActionDisplayType displayType()
  {
    return ActionDisplayType.TRANSLATE;
  }

  @Override
  public ActionDisplayStyle displayStyle()
  {
    return ActionDisplayStyle.DEFAULT;
  }

  @Override
  public int idx()
  {
    return IDX;
  }
}

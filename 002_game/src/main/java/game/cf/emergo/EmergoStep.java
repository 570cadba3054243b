/*
 * Represents a single-step move of a piece from an internal cell in one direction. The destination
 * is worked out on every request through Emergo.resolveDirection instead of being stored. Cells
 * are converted to topology cells for display and to names for notation through the Emergo
 * resolver.
 */
package game.cf.emergo;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

public final class EmergoStep implements EmergoAction
{
  private final int from;
  /**
   * Direction code handed to Emergo.resolveDirection, which gives it its meaning.
   */
  private final int dirn;

  public EmergoStep(int from, int dirn)
  {
    this.from = from;
    this.dirn = dirn;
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
    // Recomputed on every call, so toCell, keyCells and notation all follow the game's direction
    // resolution.
    return game.resolveDirection(from, dirn);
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
    if (!(ai instanceof EmergoStep)) return Integer.MIN_VALUE;

    int diff = 0;

    if (from != ((EmergoStep)ai).from) diff--;
    // Both origin and direction count, giving 0, -1 or -2; other action types have already
    // returned Integer.MIN_VALUE.
    if (dirn != ((EmergoStep)ai).dirn) diff--;

    return diff;
  }

  @Override
  public <T extends Domain> String notation(T resolver)
  {
    final Emergo game = (Emergo) resolver;
    // Joins the origin and destination names with a hyphen, e.g. "S-T" for origin S and
    // destination T.
    return game.cellName(internalFrom(game)) + "-" + game.cellName(internalTo(game));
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
   * Distinct from the EmergoAdd and EmergoJump indices, so the drawer's switch can tell the three
   * apart.
   */
  public static final int IDX = 1001;
}

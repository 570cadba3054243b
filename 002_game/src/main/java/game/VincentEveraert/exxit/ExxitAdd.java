/*
 * An add action whose source cell is the mover's reserve display: cellCount for player 1 and
 * cellCount + 2 for player 2.
 */
package game.VincentEveraert.exxit;

import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;

public class ExxitAdd extends Add
{
  public ExxitAdd(int cell) { super(-1L, cell); }

  @Override
  public int fromCell(final Domain resolver)
  {
    final Exxit game = (Exxit) resolver;
    return game.topology().cellCount() + 2 * game.mover - 2;
  }
}

package game.TixFamily;

import aiai.core.action.standard.Remove;
import aiai.core.domain.Domain;

/**
 * Takes one of the mover's pieces off the board back into the mover's pool (a bonus move).
 */
public class TixRemove extends Remove
{
  public TixRemove( int cell )
  {
    super(-1L, cell);
  }

  @Override
  public String notation( Domain resolver )
  {
    TixGame game = (TixGame) resolver;
    return game.pre() + "x" + game.topology().cellToDescription( cell() );
  }
}

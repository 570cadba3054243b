/*
 * Builds a voluntary pass whose notation puts the game's pre() prefix before the standard pass
 * text.
 */
package game.TixFamily;

import aiai.core.action.standard.VoluntaryPass;
import aiai.core.domain.Domain;

/**
 * Declines a bonus move.
 */
public class TixPass extends VoluntaryPass
{
  public TixPass()
  {
    super(-1L);
  }

  @Override
  public String notation( Domain resolver )
  {
    return ((TixGame) resolver).pre() + super.notation( resolver );
  }
}

package game.cf.emergo;

import aiai.core.action.ActionInstance;

/**
 * An Emergo move. Besides the topology cells every action gives, it names its cells as the
 * game's internal cells (the playable diamonds, see Emergo.cellToTopologyCell).
 */
public interface EmergoAction extends ActionInstance
{
  /**
   * @return the internal cell the move starts from, or -1 if it has none on the board
   */
  int internalFrom(Emergo game);

  /**
   * @return the internal cell the move ends on
   */
  int internalTo(Emergo game);
}

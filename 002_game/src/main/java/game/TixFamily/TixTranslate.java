package game.TixFamily;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

/**
 * Slides a piece from one cell in a straight line (direction 0 N, 1 E, 2 S, 3 W) over empty cells
 * to another, where it lands in the given orientation.
 */
public class TixTranslate extends TixAction
{
  final int from;
  final int to;
  final int direction;

  public TixTranslate( int from, int to, int direction, int orientation )
  {
    super(orientation);
    this.from = from;
    this.to = to;
    this.direction = direction;
  }

  @Override public int fromCell( Domain resolver ) { return from; }
  @Override public int toCell( Domain resolver ) { return to; }

  @Override
  public String notation( Domain resolver )
  {
    TixGame game = (TixGame) resolver;
    return game.pre() + game.topology().cellToDescription( from ) + "-" + game.topology().cellToDescription( to ) + TixPiece.describe( orientation );
  }

  @Override
  public int similar( ActionInstance ai )
  {
    if (!(ai instanceof TixTranslate)) return Integer.MIN_VALUE;
    int diff = super.similar( ai );
    if (((TixTranslate) ai).from != from) --diff;
    if (((TixTranslate) ai).to != to) --diff;
    return diff;
  }

  @Override public ActionDisplayType displayType() { return ActionDisplayType.TRANSLATE; }
}

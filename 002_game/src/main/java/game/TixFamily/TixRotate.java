/*
 * Turns a piece in place: it keeps the target cell beside the orientation held by TixAction, and
 * both feed the notation, similarity score and display.
 */
package game.TixFamily;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

/**
 * Turns the piece on a cell to the given orientation (a bonus move).
 */
public class TixRotate extends TixAction
{
  final int cell;

  public TixRotate( int cell, int orientation )
  {
    super(orientation);
    this.cell = cell;
  }

  @Override public int toCell( Domain resolver ) { return cell; }

  @Override
  public String notation( Domain resolver )
  {
    TixGame game = (TixGame) resolver;
    // The notation reads prefix, "R", the cell's description, then the orientation as
    // TixPiece.describe gives it, such as "=X3".
    return game.pre() + "R" + game.topology().cellToDescription( cell ) + TixPiece.describe( orientation );
  }

  @Override
  public int similar( ActionInstance ai )
  {
    // Any other kind of action scores the lowest possible value; otherwise a different cell lowers
    // the inherited score by one.
    if (!(ai instanceof TixRotate)) return Integer.MIN_VALUE;
    int diff = super.similar( ai );
    if (((TixRotate) ai).cell != cell) --diff;
    return diff;
  }

  @Override public ActionDisplayType displayType() { return ActionDisplayType.MODIFY; }
}

/*
 * An add action that places a piece of a given type on one cell with an orientation. Its notation
 * and similarity build on the orientation handling in TixAction.
 */
package game.TixFamily;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

public class TixAdd extends TixAction
{
  final int cell;
  final int type;
  
  public TixAdd( int type, int cell, int orientation )
  { 
    super(orientation);
    this.type = type;
    this.cell = cell;
  }

  @Override public int fromCell( Domain resolver ) { return -1; }
  @Override public int toCell( Domain resolver ) { return cell; }
    
  @Override
  public String notation( Domain resolver )
  {
    TixGame game = (TixGame) resolver;
    return game.pre() + game.topology().cellToDescription( cell ) + TixPiece.describe( orientation );
  }
  
  @Override
  public int similar(ActionInstance ai)
  {
    if (ai==null) return Integer.MIN_VALUE;
    if (!(ai instanceof TixAdd)) return Integer.MIN_VALUE;
    // Starts from the orientation score and loses one point for each mismatch of cell or type, so
    // scores run from 0 down to -3.
    int diff = super.similar( ai );
    if (((TixAdd) ai).cell != this.cell) --diff;
    if (((TixAdd) ai).type != this.type) --diff;
    return diff;
  }
  
  @Override public ActionDisplayType displayType() { return ActionDisplayType.ADD; }
}

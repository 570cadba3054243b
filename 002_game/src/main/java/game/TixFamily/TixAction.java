/*
 * Base for Tix actions that carries only an orientation, compares actions by orientation alone and
 * reports no source or target cell.
 */
package game.TixFamily;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.AbstractActionInstance;
import aiai.core.domain.Domain;

abstract public class TixAction extends AbstractActionInstance 
{
  final int orientation;
  
  public TixAction( int orientation )
  {
    super(-1);
    this.orientation = orientation;
  }
 
  int orientation() { return orientation; }
  
  @Override
  public int similar( ActionInstance ai )
  {
    if (!(ai instanceof TixAction)) return Integer.MIN_VALUE;
    // Non-Tix actions score lowest; equal orientation scores 0, otherwise -1.
    return ((TixAction) ai).orientation == orientation ? 0 : -1;
  }

  @Override public int fromCell( Domain resolver ) { return -1; }
  @Override public int toCell( Domain resolver ) { return -1; }
}

/*
 * Abstract base for actions that alter one cell in place. The cell is both source and target, so
 * the inherited keyCells returns it once, and the display type is MODIFY.
 */
package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

public abstract class  Modify extends AbstractActionInstance
{
	
	
	final int cell;
	
	public Modify(long relativeHash,int cell)
	{
		super(relativeHash);
		this.cell = cell;
	}

	@Override
	public int fromCell(Domain resolver)
	{
		return cell;
	}

	@Override
	public int toCell(Domain resolver)
	{
		return cell;
	}
	
    @Override
	public int similar(ActionInstance ai)
    {
    	// Any Modify subclass compares with any other; the hash gives 0 or -1 and a different cell
    	// another -1.
    	if (!(ai instanceof Modify))
    		return Integer.MIN_VALUE;
    	
    	// if the moves are incomparable, return Integer.MIN_VALUE
    	// otherwise return the count of mistakes
    	int matches = super.similar(ai);
    	
    	if (((Modify)ai).cell != this.cell)
    		matches--;    	
		return matches;
    }

	@Override
	public ActionDisplayType displayType()
	{
		return ActionDisplayType.MODIFY;
	}

	public int cell()
	{
		return this.cell;
	}    
	
	public static final int IDX = 14;
	
	@Override
	public int idx()
	{
		return IDX;
	}
}

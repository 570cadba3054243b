/*
 * Places something on a single cell with no source, so fromCell is -1, the inherited keyCells
 * yields just the target cell, and notation is that cell's description alone.
 */
package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class Add extends AbstractActionInstance
{
	final int cell;
	
	public Add(long relativeHash,int cell)
	{
		super(relativeHash);
		this.cell = cell;
	}

	@Override
	public int fromCell(Domain resolver)
	{
		return -1;
	}

	@Override
	public int toCell(Domain resolver)
	{
		return cell;
	}
	
	@Override
	public String notation(Domain resolver)
	{
		return ((Game)resolver).topology().cellToDescription(toCell(resolver));
	}
	
    @Override
	public int similar(ActionInstance ai)
    {
    	// Non-Add input, null included, is incomparable. Otherwise the hash check gives 0 or -1
    	// and a different cell takes one more, so a differing hash and a differing cell give -2.
    	if (!(ai instanceof Add))
    		return Integer.MIN_VALUE;
    	
    	// if the moves are incomparable, return Integer.MIN_VALUE
    	// otherwise return the count of mistakes
    	int matches = super.similar(ai);
    	
    	if (((Add)ai).cell != this.cell)
    		matches--;    	
		return matches;
    }
    
	@Override
	public ActionDisplayType displayType()
	{
		return ActionDisplayType.ADD;
	}

	public int cell()
	{
		return this.cell;
	}
    
	public static final int IDX = 0;
	
	@Override
	public int idx()
	{
		return IDX;
	}
}

/*
 * Removes from a single cell. The cell is the source and toCell is -1, so the inherited keyCells
 * yields only that cell, and notation is the cell's bare description. It matches Capture in shape
 * but has normal priority and index 2.
 */
package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class Remove extends AbstractActionInstance
{
	final int cell;
	
	public Remove(long relativeHash,int cell)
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
		return -1;
	}
	
	@Override
	public String notation(Domain resolver) 
	{
		return ((Game)resolver).topology().cellToDescription(fromCell(resolver));
	}
	
    @Override
	public int similar(ActionInstance ai)
    {
    	if (!(ai instanceof Remove))
    		return Integer.MIN_VALUE;
    	
    	// if the moves are incomparable, return Integer.MIN_VALUE
    	// otherwise return the count of mistakes
    	int diff = super.similar(ai);
    	// With the hash term the score is 0, -1 or -2; a Capture on the same cell is still
    	// incomparable.
    	if (((Remove)ai).cell!=this.cell)
    		diff--;    
    	
		return diff;
    }

	@Override
	public ActionDisplayType displayType()
	{
		return ActionDisplayType.REMOVE;
	}

	public int cell()
	{
		return this.cell;
	}        
	
	public static final int IDX = 2;
	
	@Override
	public int idx()
	{
		return IDX;
	}
}

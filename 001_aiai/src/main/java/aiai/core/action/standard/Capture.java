/*
 * Takes the piece off one cell at high priority. The cell is the source with no target, so the
 * inherited keyCells returns just that cell, and notation puts "x" before its description. It
 * shares the REMOVE display type with Remove but is a separate class, so a Remove and a Capture
 * never compare as similar.
 */
package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class Capture extends AbstractActionInstance 
{
	final int cell;
	
	public Capture(long relativeHash,int cell)
	{
		super(relativeHash);
		this.cell = cell;
	}
	
	@Override 
	public int priority()
	{
		return PRIORITY_HIGH;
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
		return "x"+((Game)resolver).topology().cellToDescription(fromCell(resolver));
	}
	
    @Override
	public int similar(ActionInstance ai)
    {
    	if (!(ai instanceof Capture))
    		return Integer.MIN_VALUE;
    	
    	// if the moves are incomparable, return Integer.MIN_VALUE
    	// otherwise return the count of mistakes
    	int diff = super.similar(ai);
    	// Starting from 0 or -1 for the hash, a different cell lowers the score once more, to at
    	// worst -2.
    	if (((Capture)ai).cell!=this.cell)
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
	
	public static final int IDX = 10;
	
	@Override
	public int idx()
	{
		return IDX;
	}
}

/*
 * Hands one cell to a new owner at high priority. Because the cell is both source and target, the
 * inherited keyCells returns it once. Notation is the cell description, then "->", then the string
 * form of the owner's AgentColour.
 */
package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.AgentColour;

public class ChangeOwner extends AbstractActionInstance
{	
	final int cell;
	final int owner;
	
	public ChangeOwner(long relativeHash,int cell,int owner)
	{
		super(relativeHash);
		this.cell = cell;
		this.owner = owner;
	}
	
	@Override
	public int priority() {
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
		return cell;
	}	
	
	@Override
	public String notation(Domain resolver) 
	{
		return ((Game)resolver).topology().cellToDescription(toCell(resolver))+"->"+AgentColour.forIndex(owner);
	}

	@Override
	public int similar(ActionInstance ai)
    {
    	if (!(ai instanceof ChangeOwner))
    		return Integer.MIN_VALUE;
    	
    	// if the moves are incomparable, return Integer.MIN_VALUE
    	// otherwise return the count of mistakes
    	int diff = super.similar(ai);
    	// Cell and owner each cost one point, so with the hash term the score runs from 0 down to
    	// -3; for example, the same hash and cell with a different owner gives -1.
    	if (((ChangeOwner)ai).cell!=this.cell)
    		diff--;    	
    	if (((ChangeOwner)ai).owner!=this.owner)
    		diff--;

		return diff;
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
		
		public int owner()
		{
			return this.owner;
		}

		public static final int IDX = 11;
		
		@Override
		public int idx()
		{
			return IDX;
		}
}

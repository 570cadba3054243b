/*
 * An action that kills an empty cell while still spending one colour and one number, carrying its
 * hash delta. ActualSizeMayVary applies it by marking the cell DEAD and decrementing both stocks.
 */
package game.asmv;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.action.standard.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.world.topology.Topology;

class Kill extends AbstractActionInstance
{
	final int cell;
	final int number;
	final int colour;

	public Kill(long relhash, int number, int colour, int cell) 
	{
		super(relhash);
		this.cell = cell;
		this.number = number;
		this.colour = colour;
	}

	@Override
	public int fromCell(Domain resolver) {return -1;}

	@Override
	public int toCell(Domain resolver) {
		return cell;
	}
	
	@Override 
	public int similar(ActionInstance ai)
	{
		// Actions of another type rank lowest; otherwise the base score drops by one per differing
		// cell, colour or number.
		if (!(ai instanceof Kill)) return Integer.MIN_VALUE;
		int diff = super.similar(ai);
		if (((Kill)ai).cell != cell) diff--;
		if (((Kill)ai).colour != colour) diff--;
		if (((Kill)ai).number != number) diff--;
		return diff;
	}

	@Override
	public String notation(Domain resolver)
	{
		Topology topology =  ((ActualSizeMayVary)resolver).topology();
		// Written as an "x" followed by colour, number and cell in parentheses, to set it apart
		// from a placement.
		return "x ("+Colours.lookup(colour).shortName+", "+number + ", " + topology.cellToDescription(cell)+")";
	}

	@Override
	public ActionDisplayType displayType()
	{
		return ActionDisplayType.ADD;
	}


}

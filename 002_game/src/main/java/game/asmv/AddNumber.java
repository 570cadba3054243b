/*
 * An action that places a coloured number on one empty cell, carrying its precomputed hash delta.
 * ActualSizeMayVary creates it and applies it through setCell, and the fields also drive
 * similarity scoring and notation.
 */
package game.asmv;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.action.standard.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.world.topology.Topology;

class AddNumber extends AbstractActionInstance
{
	final int cell;
	final int number;
	final int colour;

	public AddNumber(long relhash, int number, int colour, int cell) 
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
		// Actions of another type rank lowest; otherwise the base score drops by one for each
		// differing cell, colour or number.
		if (!(ai instanceof AddNumber)) return Integer.MIN_VALUE;
		int diff = super.similar(ai);
		if (((AddNumber)ai).cell != cell) diff--;
		if (((AddNumber)ai).colour != colour) diff--;
		if (((AddNumber)ai).number != number) diff--;
		return diff;
	}

	@Override
	public String notation(Domain resolver)
	{
		Topology topology =  ((ActualSizeMayVary)resolver).topology();
		// Writes the colour's short name, then the number, a hyphen and the cell description.
		return Colours.lookup(colour).shortName + number + "-" + topology.cellToDescription(cell);
	}

	@Override
	public ActionDisplayType displayType()
	{
		return ActionDisplayType.ADD;
	}


}

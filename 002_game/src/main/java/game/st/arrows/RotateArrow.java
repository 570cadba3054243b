/*
 * A Modify action that turns the arrow on one cell to a new direction; its notation is the cell's
 * description followed by the direction name, without the superclass text.
 */
package game.st.arrows;

import aiai.core.action.standard.Modify;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class RotateArrow extends Modify
{
	final int dirn;	
	
	public RotateArrow(long relhash, int cell, final int dirn)
	{
		super(relhash, cell);		
		this.dirn = dirn;		
	}

	@Override
	public String notation(final Domain state)
	{
		final Game g = (Game)state;
		final Topology t = g.topology();
		return t.cellToDescription(fromCell(state)) + g.topology().directionName(this.dirn);		
	}
}

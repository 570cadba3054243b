/*
 * An Add action that also carries an arrow direction, and its notation appends that direction's
 * topology name after the standard add text.
 */
package game.st.arrows;

import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class AddArrow extends Add
{
	final int dirn;
	
	public AddArrow(final long hash, final int cell, final int dirn)
	{
		super(hash, cell);
		this.dirn = dirn;
	}
	
	@Override
	public String notation(final Domain state)
	{
		final Game g = (Game)state;
		return super.notation(state) + g.topology().directionName(this.dirn);
	}
}

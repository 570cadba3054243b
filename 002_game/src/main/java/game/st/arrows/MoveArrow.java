/*
 * A Translate action that moves an arrow between cells and gives it a new direction, and its
 * notation appends that direction's topology name after the standard move text.
 */
package game.st.arrows;

import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class MoveArrow extends Translate
{
	final int dirn;
	
	public MoveArrow(long abhash, long relhash, int from, int to, int dirn)
	{
		super(relhash, from, to);

		this.dirn = dirn;
	}

	@Override
	public String notation(final Domain state)
	{
		final Game g = (Game)state;
		return super.notation(state) + g.topology().directionName(this.dirn);
	}
}

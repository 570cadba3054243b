/*
 * GMove is a Translate with a stored direction and priority; priority() returns the given value,
 * and the cell lookups defer unchanged to Translate.
 */
package game.gess;

import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;

public class GMove extends Translate
{
	final int direction;
	final int priority;

	public GMove(int direction, int from, int to, int priority)
	{
		super(-1, from, to);
		this.direction = direction;
		this.priority = priority;
	}
	
	@Override
    public int fromCell(Domain resolver)
	{
		return super.fromCell(resolver);
	}
	
	@Override
    public int toCell(Domain resolver)
	{
		return super.toCell(resolver);
	}
	
	@Override
    public int priority()
	{
		return priority;
	}	
}

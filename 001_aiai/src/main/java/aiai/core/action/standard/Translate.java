package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

/**
 * A move between two cells. keyCells gives both cells, or one when from equals to.
 */
public class Translate extends AbstractActionInstance 
{
    private final int from;
    private final int to;
    
	public Translate(long relativeHash,int from,int to)
	{
		super(relativeHash);
		this.from = from;
		this.to = to;
	}

	@Override
	public int fromCell(Domain resolver)
	{
		return from;
	}

	@Override
	public int toCell(Domain resolver) 
	{
		return to;
	}
	
	@Override
    public String notation(Domain resolver) 
	{
		// The resolver must be a Game. The result is the two cell descriptions joined by a hyphen.
		Topology t = ((Game)resolver).topology();
		return t.cellToDescription(fromCell(resolver))+"-"+t.cellToDescription(toCell(resolver));
	}
	
    /**
     * Calculates a metric for the similarity between two {@link ActionInstance}s
     * 
     * Returns 0 for a match and one less for every difference found, so values are 
     * never positive. Integer.MIN_VALUE means incomparable.
     * 
     * @param ai the action to compare against
     * @return How similar are two action instances
     */
    @Override
    public int similar(ActionInstance ai)
    {
    	// Checked first, so only another standard Translate is comparable.
    	if (!(ai instanceof Translate))
    		return Integer.MIN_VALUE;
    	
    	// if the moves are incomparable, return Integer.MIN_VALUE
    	// otherwise return the count of mistakes
    	int diff = super.similar(ai);
    	// Example: an equal hash with both endpoints different gives -2.
    	if (this.from!=((Translate)ai).from)
    		diff--;
    	
    	if (this.to!=((Translate)ai).to)
    		diff--;
    	return diff;
    }

	@Override
	public ActionDisplayType displayType()
	{
		return ActionDisplayType.TRANSLATE;
	}

	public int getTo() 
	{
		return to;
	}

	public int getFrom() 
	{
		return from;
	}

	public static final int IDX = 1;
	
	@Override
	public int idx()
	{
		return IDX;
	}
}

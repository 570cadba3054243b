package aiai.core.action.hashless;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

/**
 * A move from one cell to another, identified only by the two cell indices.
 */
public class Translate extends AbstractActionInstance 
{
    private final int from;
    private final int to;
    
	public Translate(int from,int to)
	{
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
		// The resolver must be a Game, or the cast fails. The result is the two cell descriptions
		// joined by a hyphen.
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
    	// The type is checked before delegating, so null or any other action type is incomparable.
    	if (!(ai instanceof Translate))
    		return Integer.MIN_VALUE;
    	
    	// if the moves are incomparable, return Integer.MIN_VALUE
    	// otherwise return the count of mistakes
    	int diff = super.similar(ai);
    	// Each differing endpoint lowers the result by one more than the inherited base.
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
    
    
	/**
	 * Same value as the standard Translate, so idx alone does not tell the two apart.
	 */
	public static final int IDX = 1;
	
	@Override
	public int idx()
	{
		return IDX;
	}

}

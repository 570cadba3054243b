package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

/**
 * A move from one cell to another whose notation joins the two cells with "x".
 */
public class ReplacementCapture extends AbstractActionInstance
{    
    private final int from;
    private final int to;

	public ReplacementCapture(long relativeHash,int from,int to)
	{
		super(relativeHash);
		this.from = from;
		this.to = to;
	}

	@Override
	public int priority() 
	{
		return PRIORITY_HIGH;
	}
	
	@Override
	public int fromCell(Domain resolver) {
		return from;
	}

	@Override
	public int toCell(Domain resolver) {
		return to;
	}
	
	@Override
	public String notation(Domain resolver)
	{
		Topology t = ((Game)resolver).topology();
		// The resolver must be a Game.
		return t.cellToDescription(fromCell(resolver))+"x"+t.cellToDescription(toCell(resolver));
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
    	// Only another ReplacementCapture is comparable; even a Translate between the same cells
    	// gives MIN_VALUE.
    	if (!(ai instanceof ReplacementCapture))
    		return Integer.MIN_VALUE;
    	
    	// if the moves are incomparable, return Integer.MIN_VALUE
    	// otherwise return the count of mistakes
    	int diff = super.similar(ai);
    	// Each differing endpoint lowers the result by one, so the range is 0 to -3.
    	if (this.from!=((ReplacementCapture)ai).from)
    		diff--;
    	
    	if (this.to!=((ReplacementCapture)ai).to)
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

	public static final int IDX = 8;
	
	@Override
	public int idx()
	{
		return IDX;
	}
}

package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

/**
 * A move from one cell to another that also captures at a third cell.
 */
public class JumpCapture extends AbstractActionInstance
{    
    private final int from;
    private final int to;
    private final int capture;

	public JumpCapture(long relativeHash,int from,int to,int capture)
	{
		super(relativeHash);
		this.from = from;
		this.to = to;
		this.capture = capture;
	}

	@Override
	public int fromCell(Domain resolver) {
		return from;
	}

	@Override
	public int toCell(Domain resolver) {
		return to;
	}
	
	public int capture(Domain resolver) {
		return capture;
	}
	
	@Override
	public String notation(Domain resolver)
	{
		Topology t = ((Game)resolver).topology();
		// The resolver must be a Game. The format is "from-to", then "x" and the captured cell's
		// description.
		return t.cellToDescription(fromCell(resolver))+"-"+t.cellToDescription(toCell(resolver))+"x"+t.cellToDescription(capture(resolver));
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
    	if (!(ai instanceof JumpCapture))
    		return Integer.MIN_VALUE;
    	
    	// if the moves are incomparable, return Integer.MIN_VALUE
    	// otherwise return the count of mistakes
    	int diff = super.similar(ai);
    	// Each differing endpoint lowers the result by one.
    	if (this.from!=((JumpCapture)ai).from)
    		diff--;
    	
    	if (this.to!=((JumpCapture)ai).to)
    		diff--;
    	
    	if (this.capture!=((JumpCapture)ai).capture)
    		diff--;
    	return diff;
    }

	@Override
	public ActionDisplayType displayType()
	{
		// Shown as TRANSLATE, like Translate and ReplacementCapture.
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

	public static final int IDX = 7;
	
	@Override
	public int idx()
	{
		return IDX;
	}
}

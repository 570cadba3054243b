/*
 * Swaps sides at high priority, with isSwapSides true and notation "Swap". The last piece's cell
 * is both source and target, so the inherited keyCells returns it once, or nothing when it is -1.
 */
package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

public class SwapSides extends AbstractActionInstance
{
	private final int lastPiece;
	
	public SwapSides(long relativeHash,int lastPiece)
	{
		super(relativeHash);
		this.lastPiece = lastPiece;
	}

	@Override
	public int priority()
	{
		return PRIORITY_HIGH;
	}
	
	@Override
	public boolean isSwapSides()
	{
		return true;
	}
	
	@Override
	public int fromCell(Domain resolver)
	{
		return lastPiece;
	}

	@Override
	public int toCell(Domain resolver)
	{
		return lastPiece;
	}

	@Override
	public String notation(Domain resolver)
	{
		return "Swap";
	}

	@Override
	public int similar(ActionInstance ai)
    {
    	// Only the hash tells two swaps apart, so the last piece cell plays no part and the result
    	// is 0 or -1.
    	if (!(ai instanceof SwapSides))
    		return Integer.MIN_VALUE;

    	return super.similar(ai);
    }
	
	@Override
	public ActionDisplayType displayType()
	{
		return ActionDisplayType.SWAP_SIDES;
	}

	@Override
	public boolean isPass()
	{
		return false;
	}
	
	public static final int IDX = 3;

	@Override
	public int idx()
	{
		return IDX;
	}

}

package aiai.core.action.standard;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

/**
 * Base for actions that carry a precomputed relative hash. Similarity falls back to comparing that
 * hash.
 */
public abstract class AbstractActionInstance implements ActionInstance
{
	private final long relativeHash;

	
	public AbstractActionInstance(long relativeHash)
	{
		this.relativeHash = relativeHash;
	}
	
	@Override
	public int priority()
	{
		return PRIORITY_NORMAL;
	}
	
	@Override
	public boolean isPass()
	{
		return false;
	}
	
	@Override
	public boolean isSwapSides()
	{
		return false;
	}

	@Override
	public int[] keyCells(Domain resolver)
	{
		int fromCell = fromCell(resolver);
		int toCell = toCell(resolver);
		
		// A value of -1 marks "no cell". With neither end set the result is empty; with only a
		// destination it is that cell.
		if (fromCell==-1 && toCell==-1)
			return new int[0];
		
		if (fromCell==-1)
			return new int[] { toCell };
		
		// Both ends set and different gives two cells. Otherwise (no destination, or the same cell
		// twice) only the origin is used, e.g. from 4 to 4 gives {4}.
		if (toCell!=-1 && fromCell!=toCell)
			return new int[] {fromCell,toCell };
		
		return new int[] { fromCell };
	}

	@Override
	public boolean isKeyCell(Domain resolver,int testCell)
	{
		for (int key : keyCells(resolver))
			if (key==testCell)
				return true;
		return false;
	}

	@Override
	public boolean isKeyCode(Domain resolver,int code)
	{
		return false;
	}

	@Override
	public <T extends Domain> long relativeHash(T resolver) {
		return relativeHash;
	}
	
    /**
     * Calculates a metric for the similarity between two {@link ActionInstance}s
     * 
     * Returns 0 when the relative hashes match and -1 otherwise. 
     * Integer.MIN_VALUE means incomparable.
     * 
     * @param ai the action to compare against
     * @return How similar are two action instances
     */
    @Override
	public int similar(ActionInstance ai)
    {
    	// Subclasses call this only after their own type check passes, so it never returns
    	// MIN_VALUE to them and their decrements cannot wrap.
    	if (ai==null)
    		return Integer.MIN_VALUE;
    	
    	// if the moves are incomparable, return Integer.MIN_VALUE
    	// otherwise return the count of mistakes
    	if (!(ai instanceof AbstractActionInstance))
    		return Integer.MIN_VALUE;
    	return relativeHash==((AbstractActionInstance)ai).relativeHash ? 0 : -1;
    }
	
	@Override
	public ActionDisplayStyle displayStyle()
	{
		return ActionDisplayStyle.DEFAULT;
	}
	
	@Override
	public int idx()
	{
		// Each concrete type must override this to have an index.
		throw new UnsupportedOperationException("idx() not implemented for this type");
	}
}

/*
 * A no-op action with no cells, so the inherited keyCells is empty. isPass returns true, notation
 * is the fixed "Pass", and priority is low.
 */
package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

/**
 * A type of action where no operation is performed
 *
 */
public class Pass extends AbstractActionInstance
{	
	
	public Pass(long relativeHash)
	{
		super(relativeHash);
	}
	@Override
    public int priority()
    {
    	return PRIORITY_LOW;
    }
	
	@Override
	public int fromCell(Domain resolver) {
		return -1;
	}

	@Override
	public int toCell(Domain resolver) {
		return -1;
	}
	
	@Override
	public String notation(Domain resolver) 
	{
		return "Pass";
	}
	
    @Override
	public int similar(ActionInstance ai)
    {
    	// Any Pass, subclasses such as ForcedPass included, is comparable, scoring 0 on equal
    	// hashes and -1 otherwise.
    	if (!(ai instanceof Pass))
    		return Integer.MIN_VALUE;
    	
    	return super.similar(ai);
    }

    @Override
	public ActionDisplayType displayType()
	{
		return ActionDisplayType.PASS;
	}
    
	@Override
	public boolean isPass()
	{
		return true;
	}
	
	public static final int IDX = 6;
	
	@Override
	public int idx()
	{
		return IDX;
	}
}

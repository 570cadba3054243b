/*
 * A pass variant that reports low priority and index 5, leaving its similarity comparison entirely
 * to its superclass.
 */
package aiai.core.action.hashless;

import aiai.core.action.ActionInstance;

public class VoluntaryPass extends Pass
{

	@Override
	public int priority() 
	{
		return PRIORITY_LOW;
	}
	
    @Override
    public int similar(ActionInstance ai)
    {
    	return super.similar(ai);
    }

	public static final int IDX = 5;
	
	@Override
	public int idx()
	{
		return IDX;
	}
}

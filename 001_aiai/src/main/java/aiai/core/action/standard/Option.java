/*
 * Selects one of up to 16 numbered choices rather than acting on cells. Both cells are -1, so the
 * inherited keyCells is empty, and notation is the string supplied at construction.
 */
package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.action.OptionOptions;
import aiai.core.domain.Domain;

/**
 * A type of action that selects one of a set of numbered options
 *
 */
public class Option extends AbstractActionInstance implements OptionOptions
{	
	public static final int MAX_OPTIONS = 16;
	
	/**
	 * Context names are built once, "option0" through "option15", so nthContext and context()
	 * throw ArrayIndexOutOfBoundsException for any index outside 0 to 15.
	 */
	private static final String[] CONTEXTS = new String[MAX_OPTIONS];
	static {
		for (int i=0;i<MAX_OPTIONS;i++)
			CONTEXTS[i] = "option"+i;
	}
	
	private final int choice;
	private final String notation;

	
	public Option(long relativeHash,int choice,String notation)
	{
		super(relativeHash);
		this.choice = choice;
		this.notation = notation;
	}

	public static String nthContext(int n) {
		return CONTEXTS[n];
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
	public int choice()
	{
		return this.choice;
	}
	
	@Override
	public String context()
	{
		return nthContext(choice);
	}
	
	@Override
	public String notation(Domain resolver) 
	{
		return notation;
	}
	
    @Override
	public int similar(ActionInstance ai)
    {
    	if (!(ai instanceof Option))
    		return Integer.MIN_VALUE;
    	
    	// A different choice makes the pair incomparable rather than one point worse, so results
    	// are only 0, -1 or Integer.MIN_VALUE.
    	if (this.choice()!=((Option)ai).choice())
    		return Integer.MIN_VALUE;
    	
		return super.similar(ai);
    }

    @Override
	public ActionDisplayType displayType()
	{
		return ActionDisplayType.OPTION;
	}
    
	@Override
	public boolean isPass()
	{
		return false;
	}
	
	public static final int IDX = 13;
	
	@Override
	public int idx()
	{
		return IDX;
	}
}

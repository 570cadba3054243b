/*
 * A pass reporting low priority and index 4; similarity defers to Pass, so it compares by hash
 * with any Pass.
 */
package aiai.core.action.standard;

import aiai.core.action.ActionInstance;

public class ForcedPass extends Pass {

	public ForcedPass(long relativeHash) {
		super(relativeHash);
	}
	@Override
	public int priority() {
		return PRIORITY_LOW;
	}
	
	@Override
    public int similar(ActionInstance ai) {

    	return super.similar(ai);
    }
	public static final int IDX = 4;
	
	@Override
	public int idx()
	{
		return IDX;
	}

}

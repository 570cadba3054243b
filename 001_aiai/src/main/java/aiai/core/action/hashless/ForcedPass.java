/*
 * Pass variant with its own serial index; it keeps low priority and compares as a match with any
 * Pass.
 */
package aiai.core.action.hashless;

import aiai.core.action.ActionInstance;

public class ForcedPass extends Pass {

	public static final int IDX = 4;
	
	public ForcedPass() { super(); }

	@Override
	public int priority() {
		return PRIORITY_LOW;
	}
	
	@Override
	public int similar(ActionInstance ai) {
		return super.similar(ai);
	}
	
	@Override
	public int idx() {
		return IDX;
	}
	
}

/*
 * Action that does nothing on the board: both cells are OFF, so keyCells is empty, notation is the
 * fixed word Pass, and isPass is true. Priority is low, and any two Pass instances, subclasses
 * included, score as a match.
 */
package aiai.core.action.hashless;

import static aiai.core.Definitions.OFF;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

public class Pass extends AbstractActionInstance {

	public static final int IDX = 6;
	
	public Pass() { super(); }

	@Override
	public int priority() {
		return PRIORITY_LOW;
	}
	
	@Override
	public int fromCell(Domain resolver) {
		return OFF;
	}

	@Override
	public int toCell(Domain resolver) {
		return OFF;
	}

	@Override
	public String notation(Domain resolver) {
		return "Pass";
	}
	
	@Override
	public int similar(ActionInstance ai) {
		if (!(ai instanceof Pass)) return Integer.MIN_VALUE;
		return super.similar(ai);
	}
	
	@Override
	public ActionDisplayType displayType() {
		return ActionDisplayType.PASS;
	}

	@Override
	public boolean isPass() {
		return true;
	}
	
	@Override
	public int idx() {
		return IDX;
	}
	
}

/*
 * Abstract action changing a piece in place on one cell, which is both fromCell and toCell and so
 * the single key cell. Subclasses supply the notation, and any two Modify instances are scored on
 * the cell alone.
 */
package aiai.core.action.hashless;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

public abstract class Modify extends AbstractActionInstance {

	final int cell;

	public static final int IDX = 14;
	
	public Modify(int cell) {
		this.cell = cell;
	}
	
	@Override
	public int fromCell(Domain resolver) {
		return cell;
	}

	@Override
	public int toCell(Domain resolver) {
		return cell;
	}
	
	@Override
	public int similar(ActionInstance ai) {
		if (!(ai instanceof Modify)) return Integer.MIN_VALUE;
		int matches = super.similar(ai);
		if (((Modify) ai).cell != cell)
			matches --;
		return matches;
	}
	
	@Override
	public ActionDisplayType displayType() {
		return ActionDisplayType.MODIFY;
	}

	public int cell() {
		return cell;
	}

	@Override
	public int idx() {
		return IDX;
	}
	
}

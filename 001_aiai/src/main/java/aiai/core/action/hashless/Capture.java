/*
 * Action removing the piece on one cell, at high priority. The cell is returned as fromCell with
 * toCell OFF, so keyCells yields just that cell, and notation puts an x before the cell's
 * description.
 */
package aiai.core.action.hashless;

import static aiai.core.Definitions.OFF;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class Capture extends AbstractActionInstance {

	final int cell;

	public static final int IDX = 10;
	
	public Capture(int cell) {
		this.cell = cell;
	}

	@Override
	public int priority() {
		return PRIORITY_HIGH;
	}
	
	@Override
	public int fromCell(Domain resolver) {
		return cell;
	}

	@Override
	public int toCell(Domain resolver) {
		return OFF;
	}

	@Override
	public String notation(Domain resolver) {
		return "x" + ((Game) resolver).topology().cellToDescription(fromCell(resolver));
	}
	
	@Override
	public int similar(ActionInstance ai) {
		if (!(ai instanceof Capture)) return Integer.MIN_VALUE;
		int diff = super.similar(ai);
		// The same cell keeps the matching score of -1, and a different cell lowers it to -2.
		if (((Capture) ai).cell != cell)
			diff --;
		return diff;
	}
	
	@Override
	public ActionDisplayType displayType() {
		return ActionDisplayType.REMOVE;
	}

	public int cell() {
		return cell;
	}

	@Override
	public int idx() {
		return IDX;
	}

}

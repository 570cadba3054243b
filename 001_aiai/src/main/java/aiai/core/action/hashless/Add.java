/*
 * Action placing a piece on one cell, with nothing taken from another cell. Its only key cell is
 * that cell, and its notation is the topology's description of it, so the resolver passed to
 * notation must be a Game because of the cast.
 */
package aiai.core.action.hashless;

import static aiai.core.Definitions.OFF;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class Add extends AbstractActionInstance {
	
	final int cell;

	public static final int IDX = 0;
	
	public Add(int cell) {
		this.cell = cell;
	}
	
	@Override
	public int fromCell(Domain resolver) {
		return OFF;
	}

	@Override
	public int toCell(Domain resolver) {
		return cell;
	}
	
	@Override
	public String notation(Domain resolver) {
		return ((Game) resolver).topology().cellToDescription(toCell(resolver));
	}
	
	@Override
	public int similar(ActionInstance ai) {
		if (!(ai instanceof Add)) return Integer.MIN_VALUE;
		int matches = super.similar(ai);
		// One difference from the baseline -1, so a different cell gives -2.
		if (((Add) ai).cell != cell)
			matches --;
		return matches;
	}
	
	@Override
	public ActionDisplayType displayType() {
		return ActionDisplayType.ADD;
	}

	public int cell() {
		return cell;
	}

	@Override
	public int idx() {
		return IDX;
	}

}

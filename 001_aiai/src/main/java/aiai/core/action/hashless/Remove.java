/*
 * Action taking the piece off one cell, the fromCell, with toCell OFF, so that cell is the only
 * key cell. Unlike Capture it keeps normal priority, and its notation is the bare cell
 * description. Similarity drops by one when the cells differ.
 */
package aiai.core.action.hashless;

import static aiai.core.Definitions.OFF;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class Remove extends AbstractActionInstance {

	final int cell;

	public static final int IDX = 2;
	
	public Remove(int cell) {
		this.cell = cell;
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
		return ((Game) resolver).topology().cellToDescription(fromCell(resolver));
	}

	@Override
	public int similar(ActionInstance ai) {
		if (!(ai instanceof Remove)) return Integer.MIN_VALUE;
		int diff = super.similar(ai);
		if (((Remove) ai).cell != cell)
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

/*
 * Action giving the piece on one cell to another owner, at high priority. The cell serves as both
 * fromCell and toCell, so keyCells reports it once. Notation appends the owner's colour from
 * AgentColour.forIndex after an arrow.
 */
package aiai.core.action.hashless;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.AgentColour;

public class ChangeOwner extends AbstractActionInstance {

	final int cell;
	final int owner;

	public static final int IDX = 11;
	
	public ChangeOwner(int cell, int owner) {
		this.cell = cell;
		this.owner = owner;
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
		return cell;
	}

	@Override
	public String notation(Domain resolver) {
		return ((Game) resolver).topology().cellToDescription(toCell(resolver)) + "->" + AgentColour.forIndex(owner);
	}
	
	@Override
	public int similar(ActionInstance ai) {
		if (!(ai instanceof ChangeOwner)) return Integer.MIN_VALUE;
		// Cell and owner each cost one point when they differ, so the score runs from -1 for a
		// match down to -3 when both differ.
		int diff = super.similar(ai);
		if (((ChangeOwner) ai).cell != cell)
			diff --;
		if (((ChangeOwner) ai).owner != owner)
			diff --;
		return diff;
	}
	
	@Override
	public ActionDisplayType displayType() {
		return ActionDisplayType.MODIFY;
	}

	public int cell() {
		return cell;
	}
	
	public int owner() {
		return owner;
	}

	@Override
	public int idx() {
		return IDX;
	}

}

/*
 * Action that swaps sides, at high priority, remembering the cell of the last piece. That cell
 * stands for both fromCell and toCell, so keyCells gives it once, or nothing if it is OFF.
 * Notation is always Swap, and any two SwapSides compare as a match whatever their cell.
 */
package aiai.core.action.hashless;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

public class SwapSides extends AbstractActionInstance {

	private final int lastPiece;

	public static final int IDX = 3;
	
	public SwapSides(int lastPiece) {
		this.lastPiece = lastPiece;
	}
	
	@Override
	public int priority() {
		return PRIORITY_HIGH;
	}
	
	@Override
	public boolean isSwapSides() {
		return true;
	}
	
	@Override
	public int fromCell(Domain resolver) {
		return lastPiece;
	}

	@Override
	public int toCell(Domain resolver) {
		return lastPiece;
	}
	
	@Override
	public String notation(Domain resolver) {
		return "Swap";
	}

	@Override
	public int similar(ActionInstance ai) {
		if (!(ai instanceof SwapSides)) return Integer.MIN_VALUE;
		return super.similar(ai);
	}
	
	@Override
	public ActionDisplayType displayType() {
		return ActionDisplayType.SWAP_SIDES;
	}
	
	@Override
	public boolean isPass() {
		return false;
	}
	
	@Override
	public int idx() {
		return IDX;
	}
	
}

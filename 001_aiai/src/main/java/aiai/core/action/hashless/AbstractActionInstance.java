/*
 * Default behaviour shared by the action classes: normal priority, neither a pass nor a swap, no
 * key codes, a relative hash of -1 and no serial index. Subclasses supply fromCell and toCell, and
 * keyCells turns those two cells into the key-cell list.
 */
package aiai.core.action.hashless;

import static aiai.core.Definitions.OFF;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

public abstract class AbstractActionInstance implements ActionInstance {

	public static final int IDX = -1;

	@Override
	public int priority() {
		return PRIORITY_NORMAL;
	}
	
	@Override
	public boolean isPass() {
		return false;
	}
	
	@Override
	public boolean isSwapSides() {
		return false;
	}
	
	@Override
	public int[] keyCells(Domain resolver) {
		// OFF cells are dropped and a cell that is equal on both sides appears once, so Add(5)
		// yields [5] and a move from 3 to 8 yields [3, 8].
		int fromCell = fromCell(resolver);
		int toCell = toCell(resolver);
		if (fromCell == OFF && toCell == OFF)
			return new int[0];
		else if (fromCell == OFF)
			return new int[]{ toCell };
		else if (toCell == OFF || fromCell == toCell)
			return new int[]{ fromCell };
		else
			return new int[]{ fromCell, toCell };
	}
	
	@Override
	public boolean isKeyCell(Domain resolver, int testCell) {
		for (int key : keyCells(resolver))
			if (key == testCell ) return true;
		return false;
	}

	@Override
	public boolean isKeyCode(Domain resolver, int code) {
		return false;
	}

	@Override
	public <T extends Domain> long relativeHash(T resolver) {
		return -1L;
	}

	@Override
	public int similar(ActionInstance ai) {
		// -1 is the baseline for a match and subclasses subtract one for each differing field,
		// while MIN_VALUE means the two cannot be compared.
		if (ai == null) return Integer.MIN_VALUE;
		if (!(ai instanceof AbstractActionInstance)) return Integer.MIN_VALUE;
		return -1;
	}
	
	@Override
	public ActionDisplayStyle displayStyle() {
		return ActionDisplayStyle.DEFAULT;
	}
	
	@Override
	public int idx() {
		throw new UnsupportedOperationException("idx() not implemented for this type");
	}
	
}

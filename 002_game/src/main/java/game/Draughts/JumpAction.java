/*
 * Capturing move that passes over the piece one shift away and lands two shifts from its start,
 * ordered ahead of steps by its lower priority value.
 */
package game.Draughts;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

public class JumpAction extends DraughtsAbstractAction {

	@Override
	public int priority() {
		return 1;
	}

	public JumpAction(int cell, int step) {
		super(cell, step);
	}

	@Override
	public int toCell(Domain resolver) {
		DraughtsGameBitboard game = (DraughtsGameBitboard) resolver;
		// For example, cell 5 with step 4 lands on logical cell 13, skipping the captured piece on
		// 9.
		return game.logicalToPhysical(cell() + 2*step());
	}

	@Override
	public int similar(ActionInstance ai) {
		if (!(ai instanceof JumpAction)) return Integer.MIN_VALUE;
		return super.similar(ai);
	}

	@Override
	public ActionDisplayType displayType() { return ActionDisplayType.TRANSLATE; }

}

/*
 * Non-capturing draughts move of one shift, given priority 10, so it is ordered after jumps.
 */
package game.Draughts;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

public class StepAction extends DraughtsAbstractAction {

	@Override
	public int priority() {
		return 10;
	}

	public StepAction(int cell, int step) {
		super(cell, step);
	}

	@Override
	public int toCell(Domain resolver) {
		DraughtsGameBitboard game = (DraughtsGameBitboard) resolver;
		// For example, cell 5 with step -4 ends on logical cell 1.
		return game.logicalToPhysical(cell() + step());
	}

	@Override
	public int similar(ActionInstance ai) {
		if (!(ai instanceof StepAction)) return Integer.MIN_VALUE;
		return super.similar(ai);
	}

}

/*
 * Action swapping the pieces on two cells, the initiating cell and the exchange cell. They act as
 * fromCell and toCell, so keyCells holds both, or one when they are equal, and notation joins
 * their descriptions with a dash. getFrom and getTo expose the same two cells.
 */
package aiai.core.action.hashless;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class Exchange extends AbstractActionInstance {

	private final int initiatingCell;
	private final int exchangeCell;
	
	public static final int IDX = 9;
	
	public Exchange(int initiatingCell, int exchangeCell) {
		this.initiatingCell = initiatingCell;
		this.exchangeCell = exchangeCell;
	}
	
	@Override
	public int fromCell(Domain resolver) {
		return initiatingCell;
	}

	@Override
	public int toCell(Domain resolver) {
		return exchangeCell;
	}
	
	@Override
	public String notation(Domain resolver) {
		Topology t = (((Game) resolver).topology());
		return t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver));
	}

	@Override
	public int similar(ActionInstance ai) {
		if (!(ai instanceof Exchange)) return Integer.MIN_VALUE;
		// Each of the two cells that differs takes one from the -1 baseline, giving -1, -2 or -3.
		int diff = super.similar(ai);
		if (initiatingCell != ((Exchange) ai).initiatingCell)
			diff --;
		if (exchangeCell != ((Exchange) ai).exchangeCell)
			diff --;
		return diff;
	}
	
	@Override
	public ActionDisplayType displayType() {
		return ActionDisplayType.EXCHANGE;
	}

	public int getTo() {
		return exchangeCell;
	}
	
	public int getFrom() {
		return initiatingCell;
	}

	@Override
	public int idx() {
		return IDX;
	}
	
}

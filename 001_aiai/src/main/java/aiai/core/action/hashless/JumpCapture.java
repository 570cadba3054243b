/*
 * Action moving a piece from one cell to another while capturing on a third. Only from and to are
 * key cells; the captured cell is kept separately and read through capture. Notation reads from-to
 * followed by x and the captured cell.
 */
package aiai.core.action.hashless;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class JumpCapture extends AbstractActionInstance {

	private final int from;
	private final int to;
	private final int capture;
	
	public static final int IDX = 7;
	
	public JumpCapture(int from, int to, int capture) {
		this.from = from;
		this.to = to;
		this.capture = capture;
	}
	
	@Override
	public int fromCell(Domain resolver) {
		return from;
	}

	@Override
	public int toCell(Domain resolver) {
		return to;
	}
	
	public int capture(Domain resolver) {
		return capture;
	}
	
	@Override
	public String notation(Domain resolver) {
		Topology t = (((Game) resolver).topology());
		return t.cellToDescription(fromCell(resolver)) + "-" 
					+ t.cellToDescription(toCell(resolver)) + "x"
					+ t.cellToDescription(capture(resolver));
	}

	@Override
	public int similar(ActionInstance ai) {
		if (!(ai instanceof JumpCapture)) return Integer.MIN_VALUE;
		// The score drops by one for a different from cell and by one for a different to cell; the
		// captured cell does not enter it.
		int diff = super.similar(ai);
		if (from != ((JumpCapture) ai).from)
			diff--;
		if (to != ((JumpCapture) ai).to)
			diff--;
		return diff;
	}
	
	@Override
	public ActionDisplayType displayType() {
		return ActionDisplayType.TRANSLATE;
	}
	
	public int getTo() {
		return to;
	}
	
	public int getFrom() {
		return from;
	}

	@Override
	public int idx() {
		return IDX;
	}
	
}

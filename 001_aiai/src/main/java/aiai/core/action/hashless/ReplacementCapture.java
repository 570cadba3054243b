/*
 * Action taking a piece from one cell to another with a capture, at high priority. Both cells are
 * key cells, notation places an x between their descriptions, and the display type is the same as
 * for a plain move. getFrom and getTo return the same two cells.
 */
package aiai.core.action.hashless;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class ReplacementCapture extends AbstractActionInstance {

	private final int from;
	private final int to;

	public static final int IDX = 8;
	
	public ReplacementCapture(int from, int to) {
		this.from = from;
		this.to = to;
	}

	@Override
	public int priority() {
		return PRIORITY_HIGH;
	}
	
	@Override
	public int fromCell(Domain resolver) {
		return from;
	}

	@Override
	public int toCell(Domain resolver) {
		return to;
	}

	@Override
	public String notation(Domain resolver) {
		Topology t = (((Game) resolver).topology());
		return t.cellToDescription(fromCell(resolver)) + "x" + t.cellToDescription(toCell(resolver));
	}
	
	@Override
	public int similar(ActionInstance ai) {
		if (!(ai instanceof ReplacementCapture)) return Integer.MIN_VALUE;
		// A differing from cell and a differing to cell each subtract one, down to -3.
		int diff = super.similar(ai);
		if (from != ((ReplacementCapture) ai).from)
			diff --;
		if (to != ((ReplacementCapture) ai).to)
			diff --;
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

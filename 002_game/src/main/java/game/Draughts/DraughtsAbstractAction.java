/*
 * Base for draughts moves that hold a logical bitboard cell and a signed shift between
 * neighbouring logical cells. fromCell maps the logical cell to a physical one through the game,
 * and subclasses supply toCell. notation joins the source and destination descriptions, and
 * similar scores a move of another family as Integer.MIN_VALUE.
 */
package game.Draughts;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.action.standard.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public abstract class DraughtsAbstractAction extends AbstractActionInstance {

	private final int cell;
	private final int step;

	public DraughtsAbstractAction(int cell,  int step) {
		super(-1L);
		this.cell = cell;
		this.step = step;
	}

	@Override
	public int fromCell(Domain resolver) {
		DraughtsGameBitboard game = (DraughtsGameBitboard) resolver;
		return game.logicalToPhysical(cell);
	}

	@Override
	public String notation(Domain resolver) {
		Topology t = ((Game) resolver).topology();
		return t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver));
	}

	
	@Override
	public ActionDisplayType displayType() {
		return ActionDisplayType.TRANSLATE;
	}

	@Override
	public int similar(ActionInstance ai) {
		if (!(ai instanceof DraughtsAbstractAction)) return Integer.MIN_VALUE;
		int diff = super.similar(ai);
		// Each differing field lowers the base score by one, so a move differing in both cell and
		// step scores two below a match.
		if (((DraughtsAbstractAction) ai).cell != this.cell) --diff;
		if (((DraughtsAbstractAction) ai).step != this.step) --diff;
		return diff;
	}

	public int step() { return step; }
	public int cell() { return cell; }
}

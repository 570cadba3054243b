/*
 * Action that takes a unit at one cell off the board. The destination is -1, the action index is
 * 3, and the notation is the source followed by "OFF".
 */
package game.lazovic.tankchess;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

/**
 * An off-the-board action
 */
public class LineOver extends Translate {
	
	public static final int IDX = 3;

	/**
	 * Constructor
	 * @param fromCell
	 */
	public LineOver(final int fromCell) {
		// -1 stands for having no destination cell.
		super(fromCell, -1);
	}

	@Override
	public int idx() {
		return IDX;
	}
	
	@Override
	public String notation(final Domain resolver) {
		final Topology t = ((Game)resolver).topology();
		return t.cellToDescription(fromCell(resolver)) + " OFF";
	}

}

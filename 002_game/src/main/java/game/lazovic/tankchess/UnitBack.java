/*
 * Action that moves a unit backward from one cell to another. It reports action index 0. The
 * notation is "Backup " followed by the source and destination descriptions joined by a dash.
 */
package game.lazovic.tankchess;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

/**
 * Backward action
 */
public class UnitBack extends Translate {
	
	/**
	 * Action index 0, distinct from the indices used by UnitMove, Shoot and LineOver.
	 */
	public static final int IDX = 0;
	
	/**
	 * Public constructor
	 * @param fromCell
	 * @param toCell
	 */
	public UnitBack(final int fromCell, final int toCell) {
		super(fromCell, toCell);
	}
	
	@Override
	public String notation(final Domain resolver) {
		final Topology t = ((Game)resolver).topology();
		return "Backup " + t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver));
	}
	
	@Override
	public int idx() {
		return IDX;
	}
}

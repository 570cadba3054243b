/*
 * Action in which a unit at one cell shoots at another cell. It reports action index 2. The
 * notation joins the source and target descriptions with "x".
 */
package game.lazovic.tankchess;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

/**
 * Shoot action
 */
public class Shoot extends Translate {

	
	/**
	 * Action index 2, shared with UnitBack 0, UnitMove 1 and LineOver 3.
	 */
	public static final int IDX = 2;
	
	/**
	 * Public constructor
	 * @param fromCell
	 * @param toCell
	 */
	public Shoot(final int fromCell, final int toCell) {
		super(fromCell, toCell);
	}
	
	@Override
	public int idx() {
		return IDX;
	}
	
	@Override
	public String notation(final Domain resolver) {
		final Topology t = ((Game)resolver).topology();
		return t.cellToDescription(fromCell(resolver)) + "x" + t.cellToDescription(toCell(resolver));
	}

}

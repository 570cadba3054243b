/*
 * Action that moves a unit from one cell to another and also records a direction. It reports
 * action index 1. The notation joins source and target with a dash and then adds the topology's
 * name for that direction.
 */
package game.lazovic.tankchess;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class UnitMove extends Translate
{
	/**
	 * Direction index handed to Topology.directionName, so it must be a value the topology can
	 * name.
	 */
	final int dirn;
	public static final int IDX = 1;

	/**
	 * Public constructor
	 * @param fromCell
	 * @param toCell
	 * @param dirn
	 */
	public UnitMove(final int fromCell, final int toCell, final int dirn) {
		super(fromCell, toCell);
		this.dirn = dirn;
	}
	
	@Override
	public int idx() {
		return IDX;
	}
	
	@Override
	public String notation(final Domain resolver) {
		final Topology t = ((Game) resolver).topology();
		return t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver)) + t.directionName(this.dirn);
	}
}

package game.nestor.vault;

import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;
import aiai.core.world.topology.Topology;

/** Translate move that also records the moved piece, its new position
 * and a move ordering priority.
 */
public class VaultMove extends Translate {

	/**
	 * id is the moved piece's index in pieceX and pieceY. x and y are the destination column and
	 * row.
	 */
	final int id;
	final int x;
	final int y;
	final int priority;
	
	public VaultMove(long relhash,int priority,int from,int to,int id,int x,int y) {
		super(relhash,from,to);
		this.id=id;
		this.x=x;
		this.y=y;
		this.priority=priority;
	}
	
	@Override
	public String notation(Domain resolver) {
		Topology t = ((VaultGame)resolver).topology();
		return t.cellToDescription(getFrom())+"-"+
		t.cellToDescription(getTo());
	}
	
	
	@Override
	public int priority() {
		return priority;
	}
}

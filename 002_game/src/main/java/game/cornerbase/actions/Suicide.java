/*
 * Takes the owner's piece from its cell to OFF, keeping the running hash in step, and passes the
 * turn with this piece as the root cause.
 */
package game.cornerbase.actions;

import aiai.core.action.standard.Remove;
import aiai.core.domain.Domain;

import game.cornerbase.CornerbaseGame;

public class Suicide extends Remove implements CornerbaseAction
{
	final int owner;
	final int pidx;
	
	public Suicide(int owner, int pidx, int cell)
	{
		super(-1,cell);
		this.owner = owner;
		this.pidx = pidx;
	}

	public String notation(Domain gen)
	{
		CornerbaseGame gm = (CornerbaseGame)gen;
		// The notation is the piece name, the cell description and a trailing X.
		return decoratedNotation(gm,gm.pieceMapping[pidx].name()+gm.topology().cellToDescription(cell())+"X");
	}

	public void applyMe(CornerbaseGame g)
	{
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		g.pieceLocations[owner][pidx] = CornerbaseGame.OFF;
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		// Unlike the other board moves, no capture or win check runs before the turn passes.
		g.advanceTurn(rootCause());
	}
	
	public int pieceIndex()
	{
		return pidx;
	}
	public String decoratedNotation(CornerbaseGame g, String baseString)
	{
		return baseString;
	}
	public int rootCause()
	{
		return pidx;
	}


}

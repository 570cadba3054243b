/*
 * Option that takes one of the owner's pieces out of play by setting its location to OFF. It keeps
 * the running hash in step, then passes the turn with no root piece.
 */
package game.cornerbase.actions;

import aiai.core.action.standard.Option;
import aiai.core.domain.Domain;

import game.cornerbase.CornerbaseGame;

public class DiscardPieceAction extends Option implements CornerbaseAction
{
	final int owner;
	final int pidx;
	public DiscardPieceAction(int owner, int pidx)
	{
		super(-1,pidx,null);
		this.pidx = pidx;
		this.owner = owner;
	}
	public String notation(Domain gen)
	{
		CornerbaseGame gm = (CornerbaseGame)gen;
		StringBuilder buf = new StringBuilder();
		// The notation is a minus sign followed by the piece name.
		buf.append("-"+gm.pieceMapping[pidx].name());
		return buf.toString();
	}
	
	public int fromCell(Domain gen)
	{
		CornerbaseGame g = (CornerbaseGame)gen;
		// The piece starts off the board, so its source is the display cell the game reserves for
		// this index.
		return g.offboardDisplayCell(pidx);
	}
	
	@Override
	public void applyMe(CornerbaseGame g) 
	{
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		g.pieceLocations[owner][pidx] = CornerbaseGame.OFF;
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		// Unlike board moves, no capture or win check runs, and -1 is passed instead of pidx.
		g.advanceTurn(-1);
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

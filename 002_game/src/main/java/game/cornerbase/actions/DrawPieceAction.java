/*
 * Option that moves one of the owner's pieces to the HAND location. It keeps the running hash in
 * step, then passes the turn.
 */
package game.cornerbase.actions;

import aiai.core.action.standard.Option;
import aiai.core.domain.Domain;

import game.cornerbase.CornerbaseGame;

public class DrawPieceAction extends Option implements CornerbaseAction
{
	final int owner;
	final int pidx;
	public DrawPieceAction(int owner, int pidx)
	{
		super(-1,pidx,null);
		this.pidx = pidx;
		this.owner = owner;
	}
	public String notation(Domain gen)
	{
		CornerbaseGame gm = (CornerbaseGame)gen;
		StringBuilder buf = new StringBuilder();
		// The notation is a plus sign followed by the piece name, mirroring the minus sign of a
		// discard.
		buf.append("+"+gm.pieceMapping[pidx].name());
		return buf.toString();
	}
	@Override
	public void applyMe(CornerbaseGame g) 
	{
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		g.pieceLocations[owner][pidx] = CornerbaseGame.HAND;
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		// No captures or win check follow, and -1 is passed as the root cause.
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

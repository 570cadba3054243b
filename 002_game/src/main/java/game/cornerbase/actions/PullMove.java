/*
 * The acting piece pidx drags another piece: the piece on from moves to to, while the actor keeps
 * its cell. The notation names both pieces and the target. The parent chain supplies prefixes and
 * the root piece whose turn ends.
 */
package game.cornerbase.actions;

import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;

import game.cornerbase.CornerbaseGame;

public class PullMove extends Translate implements CornerbaseAction
{
	final int pidx;
	final int owner;
	final CornerbaseAction parent;
	
	public PullMove(int owner, int pidx, int from, int to, CornerbaseAction parent) 
	{
		super(-1,from,to);
		this.owner = owner;
		this.pidx = pidx;
		this.parent = parent;
	}

	public String notation(Domain gen)
	{
		CornerbaseGame gm = (CornerbaseGame)gen;
		// The victim is whatever currently stands on from, so the notation must be built before
		// applyMe moves it away.
		int victim = gm.pieceIndex(getFrom());
		int vowner = gm.cellOwner(getFrom());
		return decoratedNotation(gm,gm.pd(owner,pidx)+gm.pd(vowner,victim)+"-"+gm.topology().cellToDescription(getTo()));
	}
	
	public int[] keyCells(Domain gen)
	{
		CornerbaseGame g = (CornerbaseGame)gen;
		if(parent!=null)
			return new int[] { getFrom(),getTo(),g.pieceLocations[owner][pidx],g.pieceLocations[g.mover][rootCause()] };
		return new int[] { getFrom(),getTo(),g.pieceLocations[owner][pidx]};
	}
		
	public void applyMe(CornerbaseGame g) 
	{
		int from = getFrom();
		int to = getTo();

        // The piece that moves is the occupant of from, found here; the acting piece's location is
        // left unchanged.
        int sowner = g.cellOwner(from);
		int sindex = g.pieceIndex(from);
		g.hash ^= g.pieceStateHashes[sowner][sindex][g.pieceLocations[sowner][sindex]];
		g.pieceLocations[sowner][sindex] = to;
		g.hash ^= g.pieceStateHashes[sowner][sindex][g.pieceLocations[sowner][sindex]];

		// Captures and the win check run on the board after the dragged piece has moved.
		g.killSurroundedEnemies();
		g.checkWin();
		g.advanceTurn(rootCause());
	}
	public int pieceIndex()
	{
		return pidx;
	}
	public String decoratedNotation(CornerbaseGame g, String baseString)
	{
		if(parent==null) return baseString;
		return parent.decoratedNotation(g,baseString);
	}
	public int rootCause()
	{
		if(parent==null) return pidx;
		return parent.rootCause();
	}

}

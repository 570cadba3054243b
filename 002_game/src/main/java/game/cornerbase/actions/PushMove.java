/*
 * The acting piece pidx shoves another piece: the occupant of from goes to to, or off the board.
 * The notation names both pieces and the target. The parent chain gives prefixes and the root
 * piece passed to the turn change.
 */
package game.cornerbase.actions;

import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;

import game.cornerbase.CornerbaseGame;

public class PushMove extends Translate implements CornerbaseAction
{
	final int pidx;
	final int owner;
	final CornerbaseAction parent;
	
	public PushMove(int owner, int pidx, int from, int to, CornerbaseAction parent) 
	{
		super(-1,from,to);
		this.owner = owner;
		this.pidx = pidx;
		this.parent = parent;
	}

	public String notation(Domain gen)
	{
		CornerbaseGame gm = (CornerbaseGame)gen;
		// The victim is read from the current board at from, so this must run before applyMe
		// relocates it.
		int victim = gm.pieceIndex(getFrom());
		int vowner = gm.cellOwner(getFrom());
		return decoratedNotation(gm,gm.pd(owner,pidx)+gm.pd(vowner,victim)+"-"+gm.topology().cellToDescription(getTo()));
	}
	
	public int[] keyCells(Domain gen)
	{
		CornerbaseGame g = (CornerbaseGame)gen;
		if(parent!=null)
			return new int[] { getFrom(),getTo(),g.pieceLocations[owner][pidx],g.pieceLocations[g.mover][rootCause()] };
		// Because from is the victim's cell, the pusher's own cell is listed as well; a chained
		// push adds the root piece's cell too.
		return new int[] { getFrom(),getTo(),g.pieceLocations[owner][pidx]};
	}
		
	public void applyMe(CornerbaseGame g) 
	{
		int from = getFrom();
		int to = getTo();

        // The occupant of from is identified before anything moves; the pusher itself keeps its
        // location.
        int sowner = g.cellOwner(from);
		int sindex = g.pieceIndex(from);
		g.hash ^= g.pieceStateHashes[sowner][sindex][g.pieceLocations[sowner][sindex]];
		// a push off the board leaves a negative target cell
		g.pieceLocations[sowner][sindex] = to>=0 ? to : CornerbaseGame.OFF;
		g.hash ^= g.pieceStateHashes[sowner][sindex][g.pieceLocations[sowner][sindex]];

		// Captures are judged on the position after the push, and the win check follows them.
		g.killSurroundedEnemies();
		g.checkWin();
		// The root of the chain is passed, so a follow-up push ends the turn on behalf of its
		// original piece.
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

/*
 * The acting piece trades places with the piece on to: the actor goes to to, and the occupant goes
 * to from. The running hash is updated for both. The notation names the two pieces, and a parent
 * chain can add prefixes and supply the root piece.
 */
package game.cornerbase.actions;

import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;

import game.cornerbase.CornerbaseGame;

public class SwapMove extends Translate implements CornerbaseAction
{
	final int pidx;
	final int owner;
	final CornerbaseAction parent;
	
	public SwapMove(int owner, int pidx, int from, int to, CornerbaseAction parent) 
	{
		super(-1,from,to);
		this.owner = owner;
		this.pidx = pidx;
		this.parent = parent;
	}
	
	public String notation(Domain gen)
	{
		CornerbaseGame gm = (CornerbaseGame)gen;
		// The other piece is read from to, the cell being swapped into. The notation is just the
		// two piece prefixes, with no cell.
		int victim = gm.pieceIndex(getTo());
		int vowner = gm.cellOwner(getTo());
		return decoratedNotation(gm,gm.pd(owner,pidx)+gm.pd(vowner,victim));
	}
	
	public int[] keyCells(Domain gen)
	{
		CornerbaseGame g = (CornerbaseGame)gen;
		if(parent!=null)
			return new int[] { getFrom(),getTo(),g.pieceLocations[g.mover][rootCause()] };
		return new int[] { getFrom(),getTo()};
	}
		
	public void applyMe(CornerbaseGame g) 
	{
		int to = getTo();
		int from = getFrom();
		// These are read before either location changes, so they name the piece standing on to at
		// the start.
		int sowner = g.cellOwner(to);
		int sindex = g.pieceIndex(to);

		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		g.pieceLocations[owner][pidx] = to;
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];

		// This is the second XOR-out/XOR-in pair, for the displaced piece, which lands on the
		// actor's old cell.
		g.hash ^= g.pieceStateHashes[sowner][sindex][g.pieceLocations[sowner][sindex]];
		g.pieceLocations[sowner][sindex] = from;
		g.hash ^= g.pieceStateHashes[sowner][sindex][g.pieceLocations[sowner][sindex]];
		
		// Captures and the win check run only once both pieces are in their new places.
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

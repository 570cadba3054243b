/*
 * Moves one piece from one cell to another, optionally as a follow-up of a parent action. The
 * parent chain gives the notation prefixes and the root piece the turn change receives.
 */
package game.cornerbase.actions;

import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;

import game.cornerbase.CornerbaseGame;

public class JumpMove extends Translate implements CornerbaseAction 
{
    final int owner;
	final int pidx;
	final CornerbaseAction parent;
	
	public JumpMove(int owner, int pidx, int from, int to, CornerbaseAction parent) 
	{
		super(-1,from,to);
		this.owner = owner;
		this.pidx = pidx;
		this.parent = parent;
	}

	public String notation(Domain gen)
	{
		CornerbaseGame gm = (CornerbaseGame)gen;
		return decoratedNotation(gm,gm.pd(owner,pidx)+"-"+gm.topology().cellToDescription(getTo()));
	}
	public int[] keyCells(Domain gen)
	{
		// A chained jump also returns the current cell of the mover's root piece, along with from
		// and to.
		CornerbaseGame g = (CornerbaseGame)gen;
		if(parent!=null)
			return new int[] { getFrom(),getTo(),g.pieceLocations[g.mover][rootCause()] };
		return new int[] { getFrom(),getTo()};
	}
		
	public void applyMe(CornerbaseGame g) 
	{
		// The location changes between the two XORs, so the first uses the old cell and the second
		// uses the new one.
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		g.pieceLocations[owner][pidx] = getTo();
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];

		// Captures are judged with the piece already on its new cell, and the win check then sees
		// their result.
		g.killSurroundedEnemies();
		g.checkWin();
		// The chain's root piece is passed, not pidx, so a follow-up counts as part of its
		// parent's move.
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

/*
 * Moves one piece from one cell to another. The move may be a follow-up linked to a parent action.
 * The parent chain supplies notation prefixes and the root piece that the turn change is given.
 */
package game.cornerbase.actions;

import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;

import game.cornerbase.CornerbaseGame;

public class DiagonalMove extends Translate implements CornerbaseAction 
{
    final int owner;
	final int pidx;
	final CornerbaseAction parent;
	
	public DiagonalMove(int owner, int pidx, int from, int to, CornerbaseAction parent) 
	{
		super(-1,from,to);
		this.owner = owner;
		this.pidx = pidx;
		this.parent = parent;
	}

	@Override
	public String notation(Domain gen)
	{
		CornerbaseGame gm = (CornerbaseGame)gen;
		return decoratedNotation(gm,gm.pd(owner,pidx)+"-"+gm.topology().cellToDescription(getTo()));
	}
	
	/**
	 * Besides from and to, a chained move also returns the current cell of the mover's root piece.
	 */
	public int[] keyCells(Domain gen)
	{
		CornerbaseGame g = (CornerbaseGame)gen;
		if(parent!=null)
			return new int[] { getFrom(),getTo(),g.pieceLocations[g.mover][rootCause()] };
		return new int[] { getFrom(),getTo()};
	}
	
	public void applyMe(CornerbaseGame g) 
	{
		// The location and hash change before killSurroundedEnemies, so captures are judged with
		// the piece on its new cell. The win check runs after those captures.
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		g.pieceLocations[owner][pidx] = getTo();
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];

		g.killSurroundedEnemies();
		g.checkWin();
		// This passes the root of the parent chain, which can differ from pidx.
		g.advanceTurn(rootCause());
	}
	public int pieceIndex()
	{
		return pidx;
	}
	/**
	 * The parent adds its prefixes; without one the base string is returned as is.
	 */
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

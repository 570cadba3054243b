/*
 * Moves one piece from one cell to another with no parent chain. The notation is therefore never
 * decorated, and the turn change always gets this piece's own index.
 */
package game.cornerbase.actions;

import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;

import game.cornerbase.CornerbaseGame;

public class StandardMove extends Translate implements CornerbaseAction
{
	final int owner;
	final int pidx;
	
	public StandardMove(int owner, int pidx, int from, int to) 
	{
		super(-1,from,to);
		this.owner = owner;
		this.pidx = pidx;
	}

	@Override
	public String notation(Domain gen)
	{
		CornerbaseGame gm = (CornerbaseGame)gen;
		return decoratedNotation(gm,gm.pd(owner,pidx)+"-"+gm.topology().cellToDescription(getTo()));
	}
	
	public void applyMe(CornerbaseGame g) 
	{
		// The old cell's hash must be XORed out before the location is overwritten, because the
		// second XOR reads the new cell.
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		g.pieceLocations[owner][pidx] = getTo();
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];

		// Captures see the moved piece on its target cell, and the win check runs after them.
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
		return baseString;
	}
	public int rootCause()
	{
		return pidx;
	}

}

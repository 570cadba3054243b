/*
 * Puts a piece from off the board onto a cell. It updates the game's location table and its
 * running hash, then resolves captures, checks for a win and passes the turn. The notation is the
 * piece name followed by the target cell's description.
 */
package game.cornerbase.actions;

import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;

import game.cornerbase.CornerbaseGame;

public class AddPiece extends Add implements CornerbaseAction
{
	final int owner;
	final int pidx;
	
	public AddPiece(int owner, int pidx, int cell)
	{
		super(-1,cell);
		this.pidx = pidx;
		this.owner = owner;
	}
	
	public String notation(Domain gen)
	{
		CornerbaseGame gm = (CornerbaseGame)gen;
		return gm.pieceMapping[pidx].name() + gm.topology().cellToDescription(cell());
	}
	
	public int fromCell(Domain gen)
	{
		CornerbaseGame g = (CornerbaseGame)gen;
		return g.offboardDisplayCell(pidx);
	}
	
	public void applyMe(CornerbaseGame g)
	{
		// The old location's hash is XORed out before the location changes and the new one is
		// XORed in after, so the running hash stays in step without a full recompute.
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		g.pieceLocations[owner][pidx] = cell();
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		g.numAdds ++;
		// Each add toggles phashes[0], so positions reached after an odd and an even number of
		// adds hash differently.
		g.hash ^= g.phashes[0];
		g.killSurroundedEnemies();
		g.checkWin();
		g.advanceTurn(rootCause());
	}
	
	public int pieceIndex()
	{
		return pidx;	
	}

	public String decoratedNotation(CornerbaseGame g, String baseNotation) 
	{
		return baseNotation;
	}

	public int rootCause()
	{
		return pidx;
	}



}

/*
 * Common contract for actions applied to a CornerbaseGame, with parent links used for notation and
 * for finding the root piece.
 */
package game.cornerbase.actions;

import game.cornerbase.CornerbaseGame;

public interface CornerbaseAction
{
	public void applyMe(CornerbaseGame g);

	public int pieceIndex();
	
	public String decoratedNotation(CornerbaseGame g, String baseNotation);		
	
	public int rootCause();
}

/*
 * Chain link that only affects notation: applyMe changes no game state. It adds its piece prefix
 * and forwards the root cause to its own parent.
 */
package game.cornerbase.actions;

import game.cornerbase.CornerbaseGame;

public class HackParent implements CornerbaseAction
{
	final int owner;
	final int pidx;
	final CornerbaseAction parent;
	public HackParent(int owner, int pidx, CornerbaseAction parent) 
	{
		this.owner = owner;
		this.pidx = pidx;
		this.parent = parent;
	}

	public void applyMe(CornerbaseGame g) {}
	public int pieceIndex()
	{
		return pidx;
	}
	public String decoratedNotation(CornerbaseGame g, String baseString)
	{
		// The prefix goes in front, then the text is handed upward, so the outermost ancestor's
		// prefix ends up first; with B above A, base s becomes pd(B)+pd(A)+s.
		StringBuilder buf = new StringBuilder();
		buf.append(g.pd(owner,pidx));
		buf.append(baseString);
		if(parent==null) return buf.toString();
		return parent.decoratedNotation(g,buf.toString());
	}
	public int rootCause()
	{
		if(parent==null) return pidx;
		return parent.rootCause();
	}		
}

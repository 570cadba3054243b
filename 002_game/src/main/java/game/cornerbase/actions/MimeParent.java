/*
 * Chain link that only affects notation and records a copied cell. applyMe does nothing, and the
 * root cause comes from the parent.
 */
package game.cornerbase.actions;

import game.cornerbase.CornerbaseGame;

public class MimeParent implements CornerbaseAction
{
	final int owner;
	final int pidx;
	final CornerbaseAction parent;
	final int copyCell;
	public MimeParent(int owner, int pidx, int copyCell, CornerbaseAction parent) 
	{
		this.owner = owner;
		this.pidx = pidx;
		this.parent = parent;
		this.copyCell = copyCell;
	}

	public void applyMe(CornerbaseGame g) {}
	public int pieceIndex()
	{
		return pidx;
	}
	public String decoratedNotation(CornerbaseGame g, String baseString)
	{
		// After this piece's prefix, inserts "(" + the first letter of the copied piece's name +
		// copyCell's description + ")". So copyCell must hold a piece with a non-empty name when
		// the notation is built.
		int cindex = g.pieceIndex(copyCell);
		String ccell = g.topology().cellToDescription(copyCell);
		String cpiece = g.pieceMapping[cindex].name().substring(0,1);
		StringBuilder buf = new StringBuilder();
		buf.append(g.pd(owner,pidx));
		buf.append("(");
		buf.append(cpiece);
		buf.append(ccell);
		buf.append(")");
		buf.append(baseString);
		if(parent==null) return buf.toString();
		// The decorated text is passed upward so that ancestors prefix their own parts ahead of
		// it.
		return parent.decoratedNotation(g,buf.toString());
	}
	public int rootCause()
	{
		if(parent==null) return pidx;
		return parent.rootCause();
	}		
}

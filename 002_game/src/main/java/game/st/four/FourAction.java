/*
 * Moves a piece from its start location to a target cell with an orientation and maps that onto
 * display cells through FourGame.getDisplayCell: the source is resolved with the current mover,
 * the target with NO_DIRECTION, and key cells with both. The relative hash is handed to
 * AbstractActionInstance, whose similarity score is the base this class adjusts.
 */
package game.st.four;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.action.standard.AbstractActionInstance;
import aiai.core.domain.Domain;

public class FourAction extends AbstractActionInstance
{
	final FourPieceOrientation dirn;
	final int to;
	FourPiece piece;
	public FourAction(long relhash,int to,FourPiece piece,FourPieceOrientation dirn)
	{
		super(relhash);
		this.dirn = dirn;
		this.piece = piece;
		this.to = to;
	}

	public int fromCell(Domain d)
	{
		FourGame game = (FourGame)d;
		return game.getDisplayCell(getFrom(),game.mover);
	}
	public int toCell(Domain d)
	{ 
		FourGame game = (FourGame)d;
		return game.getDisplayCell(getTo(),Constants.NO_DIRECTION);  
	}
	
	@Override
	public int similar(ActionInstance ai)
	{
		if (ai==null) return Integer.MIN_VALUE; // no match
		if (!(ai instanceof FourAction)) return Integer.MIN_VALUE; // no match
		// Each differing orientation, target or piece lowers the base score by one, e.g. same
		// piece and target in another orientation scores base minus 1.
		int diff = super.similar(ai);
		FourAction fa = (FourAction)ai;
		if (fa.dirn != this.dirn) diff--;
		if (fa.to != this.to) diff--;
		if (fa.piece.similar(this.piece)!=0) diff--;
		return diff;
	}
	
	public int getTo() { return to; }
	public int getFrom() { return piece.pieceDetails.startLocation; }
	
	 public ActionDisplayType displayType()
	    {
	    	return ActionDisplayType.TRANSLATE;
	    }

	@Override
	public int[] keyCells(Domain d)
	{
		FourGame game = (FourGame)d;
		int[] ncells = game.internalTopology().adjacencies()[to];
		// Two entries for the target plus two for each neighbour that the orientation's direction
		// indexes pick from the adjacency row, each mapped with the mover and with NO_DIRECTION;
		// two directions give six entries.
		int results[] = new int[dirn.directions.length*2 + 2];
		int idx = 0;
		results[idx++] = game.getDisplayCell(to,game.mover);
		results[idx++] = game.getDisplayCell(to,Constants.NO_DIRECTION);
		
		for (int d1 : dirn.directions)
		{
			results[idx++] = game.getDisplayCell(ncells[d1],game.mover);
			results[idx++] = game.getDisplayCell(ncells[d1],Constants.NO_DIRECTION);
		}
		return results;
	}

	public String notation(Domain d)
	{

		FourGame game = (FourGame)d;
		return piece.pieceDetails.displayName()+dirn.toString()+"-"+game.topology().cellToDescription(toCell(d)); //$NON-NLS-1$
	}


}

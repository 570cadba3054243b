package lorderix.ops.game.rule.test;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActionType;
import lorderix.game.MglGame;
import lorderix.world.board.Board;

/**
 * tests whether the action acts upon an occupied cell
 */
public class TestDummy extends BaseTest {

	/**
	 * The second argument must be an ActionInstanceImpl. The result is true only when the action
	 * targets a cell that an agent owns.
	 */
	@Override
	public Object act(Object ... args) {
		MglGame game=(MglGame) args[0];
		ActionInstanceImpl ai=(ActionInstanceImpl) args[1];		
		return(identifyCaptureCell(game.board(),ai)!=-1);
	}
	
	/**
	 * given an action instance and a board, try to derive the cell being acted upon that is occupied
	 * @param board the board
	 * @param ai the action
	 * @return the cell being acted upon if it is owned by an agent, -1 otherwise
	 */
	final protected static int identifyCaptureCell(final Board board,final ActionInstanceImpl ai)
	{
		// This mirrors ActionOp.identifyCaptureCell. If only one copy changes, this test and
		// VoluntaryCapture disagree about captures.
		int captureCell=-1;
		
		// some actions do not capture
		// those which do will have a natural way to identify the capture cell 
		if (ai.actionType instanceof BoardActionType)
		{
			switch((BoardActionType)ai.actionType)
			{
				// ADD and REMOVE use p1, and TRANSLATE uses p2. Every other type never captures.
				case ADD:
					captureCell=ai.p1;
					break;
				case REMOVE:
					captureCell=ai.p1;
					break;
				case SWAP:
					captureCell=-1;
					break;
				case SWAP_SIDES:
					captureCell=-1;
					break;
				case CHANGE_OWNER:
					captureCell=-1;
					break;
				case SET:
					captureCell=-1;
					break;
				case TRANSLATE:
					captureCell=ai.p2;
					break;
				default:
					break;
			}
		}
		
		// is anyone there?
		if (captureCell!=-1 && board.cellOwner(captureCell)>0)
			return(captureCell);
		return(-1);
	}
}

package lorderix.ops.game.op.action;

import aiai.core.utility.json.JSONUtilities;

import java.util.ArrayList;
import java.util.List;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActionType;
import lorderix.domain.FactorySettings;
import lorderix.game.MglGame;
import lorderix.ops.OpException;
import lorderix.ops.general.BaseOp;
import lorderix.world.board.Board;

/**
 * Base for ops that take exactly one MGL parameter, resolve it to a list of actions, and pass it
 * to processActions with a new, empty destination list.
 */
public abstract class ActionOp extends BaseOp {

	@Override
	public String describeMe()
	{
		return(JSONUtilities.stringObject(
				JSONUtilities.stringKV("type","action op"),
				JSONUtilities.stringKV("name",this.getClass().getCanonicalName()),
				JSONUtilities.stringKV("return","actions"),
				JSONUtilities.stringKV("params", JSONUtilities.objectDetail(mglDefaults()))
				));
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public Object act(Object ... args) {
		// Any other parameter count is rejected before anything is resolved.
		if (mglParams.size()!=1)
			throw(new OpException(getClass().getCanonicalName()+" expected exactly one parameter in MGL definition."));
		// resolve the parameter, which should be a list of actions
		Object test=FactorySettings.resolveMglParam(args, 0, mglParams);
		// The elements are cast to ActionInstanceImpl without a check, so a list holding other
		// types only fails later, inside processActions.
		if (!(test instanceof List))
			throw(new OpException(getClass().getCanonicalName()+" doesn't know how to convert "+mglParams.get(0).getClass().getName()+" to an action list"));
		
		// do the work
		MglGame game=(MglGame) args[0];
		List<ActionInstanceImpl> source=(List<ActionInstanceImpl>)test;
		List<ActionInstanceImpl> results=new ArrayList<ActionInstanceImpl>(100);

		return(processActions(game,source,results));
	}
	
	
	/*
	 *  helper functions
	 */

	/**
	 * given an action instance and a board, try to derive the cell being acted upon that is occupied
	 * @param board the board
	 * @param ai the action
	 * @return the cell being acted upon if it is owned by an agent, -1 otherwise
	 */
	final protected static int identifyCaptureCell(final Board board,final ActionInstanceImpl ai)
	{
		int captureCell=-1;
		
		// some actions do not capture
		// those which do will have a natural way to identify the capture cell 
		if (ai.actionType instanceof BoardActionType)
		{
			switch((BoardActionType)ai.actionType)
			{
				// ADD and REMOVE act on p1, and TRANSLATE on its destination p2. The other board
				// types never count as captures, and non-board action types stay at -1.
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
		// An empty cell (owner 0 or below) gives -1, the same as a non-capturing action.
		return(-1);
	}
	
	
	
	
	
	/*
	 * abstract
	 */
	/**
	 * processes the source actions into the destination list
	 * @param game the current game instance
	 * @param source the source to process
	 * @param dest the destination array list. Start with an empty list
	 * @return the processed input
	 */
	abstract protected List<ActionInstanceImpl> processActions(MglGame game,List<ActionInstanceImpl> source,List<ActionInstanceImpl> dest);
}

package lorderix.ops.game.op.action;

import java.util.ArrayList;
import java.util.List;

import lorderix.action.ActionInstanceImpl;
import lorderix.game.MglGame;
import lorderix.world.board.Board;

/**
 * for every capturing step in an action chain, also offers copies of the chains
 * without that step, so that captures become optional
 */
public class VoluntaryCapture  extends ActionOp {

	/**
	 * Each capturing step doubles that source's chains, because every chain made so far is copied
	 * with the step left out. For example, two capturing steps give four chains: the original, one
	 * without each capture, and one without both, while a copy left with no step is dropped. The
	 * original always comes first.
	 */
	@Override
	protected List<ActionInstanceImpl> processActions(final MglGame game,final List<ActionInstanceImpl> source,final List<ActionInstanceImpl> dest)
	{
		// Anything already in dest is discarded.
		dest.clear();		
		final Board board=game.board();
		
		// walk the original list
		for(ActionInstanceImpl ai:source)
		{
			// the chains we generate
			List<ActionInstanceImpl> holdingList=new ArrayList<ActionInstanceImpl>();			
			holdingList.add(ai);
			
			ActionInstanceImpl cur=ai;
			while(cur!=null)
			{
				// find the capture position
				final int captureCell=identifyCaptureCell(board,cur);
				// Captures are judged against the current board, not the board after earlier
				// steps.
				if (captureCell!=-1)
				{
					// copy every chain made so far, leaving out the capturing step
					List<ActionInstanceImpl> holdingHoldingList=new ArrayList<ActionInstanceImpl>(holdingList.size());					
					for(ActionInstanceImpl hold:holdingList)
					{
						ActionInstanceImpl aiCopy=ActionInstanceImpl.copy(hold);
						ActionInstanceImpl ref=aiCopy;
						// A similar() result of 0 counts as a match. A capturing first step is
						// dropped by starting the copy at the step after it.
						if (aiCopy.similar(cur)==0)
						{
							aiCopy=aiCopy.next;
							ref=null;
						}
						while(ref!=null)
						{
							if (ref.next==null || ref.next.similar(cur)==0)
							{
								if (ref.next!=null)
								{
									// remove the current unit
									ref.next=ref.next.next;
								}
								
								break;
							}
							ref=ref.next;
						}
						// add the new action, unless no step is left
						if (aiCopy!=null)
							holdingHoldingList.add(aiCopy);
					}
					holdingList.addAll(holdingHoldingList);
				}
				cur=cur.next;
			}
			dest.addAll(holdingList);
		}
		return(dest);
	}

	


}

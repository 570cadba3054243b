package game.st.t6;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

import game.GameController;

import java.util.List;

/**
 * Turns mouse gestures into action notation strings for the current domain.
 */
public class T6Controller extends GameController
{

	public T6Controller(Game game, int width, int height)
	{
		super(game, width, height);
	}

	/** Work out the candidate actions for a click or drag, as notation strings.
	 * Returns null if the release point is not on a cell.
	 */
	@Override
	public String[] clickActions(Domain dom,int mouseDownX,int mouseDownY,int mouseUpX,int mouseUpY,int lastX,int lastY)
	{ // first we guess, and then test a bit if there is ambiguity.
		int to[] = closestCell(dom,mouseUpX,mouseUpY,false);
		// Off-board is signalled either as null or as a single -1.
		if (to==null || to.length==1&&to[0]==-1) return null;
	  	int from[] = closestCell(dom,mouseDownX,mouseDownY,true);
	  	int click1[] = closestCell(dom,lastX,lastY,false);
		List<? extends ActionInstance> allMoves = null;
	  	// A failure to generate actions is reported the same way as a release off any cell.
	  	try { allMoves = dom.generateActions(); } catch(Exception e) { e.printStackTrace(); return null; }
	  	// simple "click" action: an action with no source cell onto the clicked cell
	  	if(from[0]==to[0]) { for(ActionInstance ai : allMoves) if(ai.fromCell(dom)==-1&&ai.toCell(dom)==to[0]) return new String[]{ai.notation(dom)}; }
	  	// if the drag has an action
	  	List<ActionInstance> actions = filterActions(dom,allMoves,from,to);
	  	// Candidates are tried in order: the exact drag, then the reversed drag, then anything
	  	// onto the release cell. Each earlier stage wins only on a unique match.
	  	if(actions.size()==1) return toStringArray(dom,actions);
	  	// if the reversed drag has an action
	  	actions = filterActions(dom, allMoves, to, from);
	  	if(actions.size()==1) return toStringArray(dom,actions);
	  	// actions ending on the release cell
	  	actions = filterActions(dom,allMoves,null,to);
	  	// Among several actions onto one cell, a unique match on the drag start beats a unique
	  	// match on the previous click. If neither narrows the list, every candidate is returned.
	  	if(actions.size()>1)
	  	{	// There are several valid actions to the same cell.  Try to refine by first dragging... then by click,click
	  		List<ActionInstance> firstDrag = filterActions(dom,actions,from,null);
	  		List<ActionInstance> clickClick = filterActions(dom,actions,click1,null);
	  		if(firstDrag.size()==1) actions = firstDrag;
	  		else if(clickClick.size()==1) actions = clickClick;
	  		else if(firstDrag.size()>1) actions = firstDrag;
	  		else if(clickClick.size()>1) actions = clickClick;
	  	}
	  	// If nothing matched, this returns an empty array, not null.
	  	String prompts[] = new String[actions.size()];
	  	for(int i=0;i<actions.size();i++) { prompts[i] = actions.get(i).notation(dom); }
		return prompts;
	}
	private static String[] toStringArray(Domain dom,List<ActionInstance> actions)
	{
		String prompts[] = new String[actions.size()];
		for(int i=0;i<actions.size();i++) { prompts[i] = actions.get(i).notation(dom); }
		return prompts;
	}

}

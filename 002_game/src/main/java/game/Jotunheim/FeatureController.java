/*
 * Turns a mouse press and release into Jotunheim action notations. Both points must resolve to a
 * single cell, and the legal actions are filtered by those cells. A lone match is returned; when
 * several remain, the release height within the cell picks a removal or all block and cap builds,
 * otherwise the base controller decides.
 */
package game.Jotunheim;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

import game.GameController;

import java.util.ArrayList;
import java.util.List;

//-----------------------------------------------------------------------------

public class FeatureController extends GameController
	{
	//-------------------------------------------------------------------------

	public FeatureController(final Game game, final int width, final int height)
		{
		super(game, width, height);
		}
	
	//-------------------------------------------------------------------------

	@Override
	public String[] clickActions(final Domain dom, int downX, int downY, int upX, int upY, int lastUpX, int lastUpY)
		{
		int[] cellUp = closestCell(dom, upX, upY, false);
		
		// A null result, several cells or -1 all mean no single cell, so no action.
		if (cellUp == null || (cellUp.length > 1 || (cellUp.length == 1 && cellUp[0] == -1)))
			return null;
		
		int[] cellDown = closestCell(dom, downX, downY, true);

		if (cellDown == null || (cellDown.length > 1 || (cellDown.length == 1 && cellDown[0] == -1)))
			return null;

		List<? extends ActionInstance> allMoves;
		
		try
			{
			allMoves = dom.generateActions();
			}
		catch (Exception e)
			{
			e.printStackTrace();
			return null;
			}
		
		List<ActionInstance> actions = new ArrayList<>();
		List<ActionInstance> clickActions = new ArrayList<>();

		for (ActionInstance ai: allMoves)
			{
			// A click on one cell matches any action touching it; those with no source or target,
			// or starting and ending there, are click actions and replace the moves.
			if (cellDown[0] == cellUp[0])
				{
				if (ai.fromCell(dom) == cellDown[0] || ai.toCell(dom) == cellUp[0])
					{
					if (ai.fromCell(dom) == -1 || ai.toCell(dom) == -1 || ai.fromCell(dom) == ai.toCell(dom))
						clickActions.add(ai);
					else
						actions.add(ai);
					}
				}
			else
				{
				if (ai.fromCell(dom) == cellDown[0] && ai.toCell(dom) == cellUp[0])
					actions.add(ai);
				}
			}

		if (clickActions.size() != 0)
			actions = clickActions;

		if (actions.size() == 1)
			return new String[]{ actions.get(0).notation(dom) };

		// An empty array, not null, when nothing matches.
		if (actions.size() == 0)
			return new String[0];
		
		// Vertical slot within the clicked cell, counted from the top in fifths of the cell
		int dy = 4 - (upY - posns.get(cellUp[0]).y + cellSize / 2) / (cellSize / 5);
		int cellHeight = JotunheimGame.height(((JotunheimGame)dom).board[cellUp[0]]);
		boolean normalBuilds = true;
		List<String> builds = new ArrayList<String>();
		
		for (ActionInstance ai: actions)
			{
			switch (ai.idx())
				{
				case JotunheimGame.BLOCK_IDX: case JotunheimGame.CAP_IDX:
					builds.add(ai.notation(dom));
					break;
				case JotunheimGame.REMOVE_IDX:
					// Removal needs the slot to lie within the stack; e.g. cellSize 50, cell y
					// 200, release at y 215 gives (215 - 200 + 25) / 10 = 4, so dy is 0 and any
					// stack of height 1 or more removes.
					if (dy < cellHeight)
						return new String[] { ai.notation(dom) };
					break;
				default:
					normalBuilds = false;
					break;
				}
			}

		// Builds are returned only when every remaining action is a block or cap build.
		if (normalBuilds && builds.size() > 0)
			return builds.toArray(new String[0]);
		
		return super.clickActions(dom, downX, downY, upX, upY, lastUpX, lastUpY);
		}
	//-------------------------------------------------------------------------	

	}

package game.cf.storisende;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.XYZ;
import aiai.core.skin.Skin;
import aiai.core.world.board.BoardSkin;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps screen clicks to cell indices, using the positions gathered from every BoardSkin. The
 * position cache is rebuilt whenever the Storisende zoom flag differs from the one last seen.
 */
public class StorisendeController implements Controller 
{
	protected final List<XYZ> posns = new ArrayList<>();
	protected int cellSize;
	private final int boardWidth;
	private static final boolean DEBUG = false;
	public boolean isZoom = false;
	
	/**
	 * 
	 * @param game - the game used to extract information relevant to this controller - eg cellSize
	 * @param width - width of the board
	 * @param height - height of the board
	 */
	public StorisendeController(Game game, int width,int height) 
	{
		// forceReset seeds cellSize with the board width, so that its Math.min can only lower it,
		// never raise it.
		boardWidth = width;
		forceReset(game);
	}
	
	/**
	 * reset everything that is relevant to this controller whenever the zoom state has changed.
	 * @param game - the game used to extract essential information relevant to this controller - eg the board positions
	 */
	private void resetIfDirty(Storisende game) 
	{
		// isZoom starts false, so the constructor's reset covers the unzoomed layout. A game that
		// starts zoomed is reset again on first use.
		if (isZoom == game.isZoom)
			return;
		
		forceReset(game);
		this.isZoom = game.isZoom;
	}

	/**
	 * reset everything that is relevant to this controller. 
	 */
	void forceReset(Game game) 
	{
		posns.clear();
		this.cellSize = boardWidth;
		List<Skin> skins = game.skins();
		for(Skin s: skins) {
			if(s instanceof BoardSkin)
			{
				BoardSkin bs = (BoardSkin)s;
				List<XYZ> positions = bs.getPositions();
				// A BoardSkin without positions adds neither cells nor a cell size.
				if(positions != null)
				{
					// A cell index is the position's place in this combined list, in skin order.
					posns.addAll(positions);
					this.cellSize = Math.min(cellSize, bs.getCellSize());
				}
			}
		}
	}

	/**
	 * return the indexes of the cells nearest to the point specified by the parameters x,y
	 * Will return the nearest single cell when we click on or close to a single cell. When we click more centrally, may return multiple cells.
	 * @param dom
	 * @param x - screen x coordinate
	 * @param y - screen y coordinate
	 * @return
	 */
	@Override
	public int[] closestCell(Domain dom, int x, int y, boolean isPress) 
	{
		if(x<0 || y<0)
			return null;

		resetIfDirty((Storisende) dom);
		int bestChoice=-1;
		// Only points strictly closer than one cellSize can be chosen. For example, cellSize 40
		// allows squared distances below 1600, i.e. under 40 px.
		int rangeSqrd = cellSize*cellSize;
		int minDistSqrd=rangeSqrd;
			
		// bestChoice is the single closest point to x,y
		for(int p=0;p<posns.size();p++)
		{				
			XYZ pt = posns.get(p);
			// Null entries are skipped but keep their slot, so the indices still line up with the
			// board positions.
			if (pt==null)
				continue;
			int dx=pt.x-x, dy=pt.y-y;
			int distSqrd=dx*dx + dy*dy;		         
			// A strict comparison means ties keep the lower index.
			if(distSqrd<minDistSqrd)
			{
				minDistSqrd=distSqrd;
				bestChoice=p;
			}
		}
		
		if (bestChoice < 0)
			return null;
		
		final List<Integer> choices = new ArrayList<Integer>();
		int maxLevel = 0;
		// choices are any points whose squared distance is within 25 of that of bestChoice
		
		for(int p=0;p<posns.size();p++)
		{				
			XYZ pt = posns.get(p);
			if (pt==null)
				continue;
			int dx=pt.x-x, dy=pt.y-y;
			int distSqrd=dx*dx + dy*dy;	
			// The tolerance of 25 applies to squared distance. For example, a best point at 10 px
			// (100) also admits points up to about 11.2 px away (125).
			if(distSqrd <= minDistSqrd + 25)
			{
				choices.add(Integer.valueOf(p));
				// Only whether any candidate has z > 0 matters below, not the largest value.
				if (pt.z > 0)
					maxLevel = pt.z;
			}
		}			
		
		if (choices.size() == 0)
			return null;
		if (choices.size() == 1)
			return new int[] {bestChoice};
		
		// On a flat group of cells, a click near several of them still picks just the closest one.
		if (maxLevel == 0)	// no storeys so we can't click all locations
			return new int[] {bestChoice};
		
		int[] result = new int[choices.size()];
		for(int i=0;i<choices.size();i++)
			result[i] = choices.get(i);
		return result;
	}

	/**
	 * Generate the set of UI instructions which would perform the move currently specified by the buttons pressed.
	 * @param dom
	 * @param downX - previous X
	 * @param downY - previous Y
	 * @param upX - current X
	 * @param upY - current Y
	 * @param lastUpX
	 * @param lastUpY
	 * @return
	 */
	@Override
	public String[] clickActions(Domain dom,int downX,int downY,int upX,int upY,int lastUpX,int lastUpY)
	{
		resetIfDirty((Storisende) dom);

		// Attempt to click a single cell
		int[] cellUp = closestCell(dom, upX, upY, false);
		// Both the release and the press must resolve to exactly one cell. An ambiguous stacked
		// position produces no actions.
		if (cellUp==null || cellUp.length>1)
			return null;
		
		int[] cellDown =  closestCell(dom, downX, downY, true);
		if (cellDown==null || cellDown.length>1)
			return null;
				
		List<? extends ActionInstance> allMoves = null;
		// see if we can generate actions based on the current state of the game. If not we're finished
		try
		{			
			// If actions cannot be generated, the result is null rather than an empty prompt list.
			allMoves = dom.generateActions();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}				
		
		// Look at all possible move and find any which involve moving from the nearestCell to the nearestCellUp
		List<ActionInstance> actions = new ArrayList<ActionInstance>();
		
		// Moves from the press cell to the release cell match. Moves with fromCell -1 (placements)
		// match only when press and release hit the same cell.
		for (ActionInstance ai : allMoves)
			if (ai.fromCell(dom) == cellDown[0] && ai.toCell(dom) == cellUp[0])
				actions.add(ai);
			else
				if (ai.fromCell(dom) == -1 && ai.toCell(dom) == cellUp[0] && ai.toCell(dom) == cellDown[0])
					actions.add(ai);	// to capture add moves
		
		// An empty array means the click was valid but no move fits it.
		String [] prompts = new String[actions.size()];	
			
		for(int i=0;i<actions.size();i++)		
			prompts[i] = actions.get(i).notation(dom);

		return prompts;
	}	
}

package game.cf.storisende;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.AbstractGameDrawer;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.world.board.BoardSkin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws Storisende and rebuilds all skin graphics whenever the zoom flag changes. Each overridden
 * entry point calls reset before delegating, so the geometry is always current.
 */
public class StorisendeDrawer extends AbstractGameDrawer
{		
	public boolean isZoom = false;
	
	/**
	 * 
	 * @param game 
	 * @param width
	 * @param height
	 * @param flags
	 */
	public StorisendeDrawer(Game game, int width, int height, EnumSet<DisplayFlag> flags)
	{
		super(game, width, height, flags);
	}
	
	/**
	 * Check if we've changed geometry (eg normal -> zoom)
	 * @param dom
	 */
	private void reset(Storisende dom) 
	{
		if (this.isZoom == dom.isZoom)
			return;
		
		forceReset(dom);
		this.isZoom = dom.isZoom;
	}

	/**
	 * BoardSkins are rendered first because they set cellSize and the background. Every other skin
	 * is then rendered at that cell size.
	 */
	public void forceReset(Game game) 
	{
		posns.clear();
		imageSets.clear();
		
		List<Skin> skins = game.skins();
		Map<String,ImageSet> bgImageSets = new HashMap<String,ImageSet>();	
		
		for(Skin s: skins)	// allows us to set height and cell size
		{
			if (!(s instanceof BoardSkin))
				continue;
			
			long start = System.currentTimeMillis();			
			BoardSkin bs = (BoardSkin)s;
			// The cell size is capped at the drawer width.
			cellSize = Math.min(width,s.createGraphics(game.topology(),width,height,bgImageSets,-1,displayFlags));
			
			// Unlike the controller, this requires every BoardSkin to return a non-null position
			// list.
			posns.addAll(bs.getPositions());
			System.out.println("Rendered boardSkin in " + (System.currentTimeMillis() - start) + "ms");
		}
		
		// At least one BoardSkin must have stored a "background" image set, otherwise this throws
		// NullPointerException.
		background = bgImageSets.get("background").getImages();	

		for(Skin s: skins)
		{
			// BoardSkins already rendered
			if (s instanceof BoardSkin)
				continue;
			
			long start = System.currentTimeMillis();
			s.createGraphics(game.topology(), cellSize,cellSize, imageSets, game.numAgents(), displayFlags);			
			System.out.println("Rendered " + s.getClass().getSimpleName() + ":" + s.toString() + " in " + (System.currentTimeMillis() - start) + "ms");
		}
	}
	
	
	@Override
	public void render(Graphics2D g2d, Domain domain, EnumSet<DisplayFlag> flags) 
	{
		reset((Storisende)domain);
		super.render(g2d, domain, flags);
	}
	
	/**
	 * Render all the history of a game.	 
	 */
	@Override
	public void renderActionHistory(Domain dom, int[][] positionHistory, Graphics2D g2d, EnumSet<DisplayFlag> flags)
	{
		reset((Storisende)dom);
		super.renderActionHistory(dom, positionHistory, g2d, flags);
	}
	
	/**
	 * Highlights the last move, after making sure the geometry is up to date.
	 */	
	@Override
	public void highlightLastMove(Domain dom, Graphics2D g2d, EnumSet<DisplayFlag> flags, int moveId)
	{
		reset((Storisende)dom);
		super.highlightLastMove(dom, g2d, flags, moveId);
	}
	
	@Override
	protected void renderOneAction(Graphics2D g2d, Domain dom, ActionInstance ai) 
	{
		reset((Storisende)dom);
		super.renderOneAction(g2d, dom, ai);
	}

	/**
	 * The method which adds a representation of the proposed move to g2d
	 * @param g2d
	 * @param dom
	 * @param flags
	 * @param moveId
	 * @param highlight
	 */		
	@Override
	public void renderAction(Graphics2D g2d, Domain dom, EnumSet<DisplayFlag> flags, int moveId, Drawer.ActionDisplayOption highlight)
	{
		reset((Storisende)dom);
		super.renderAction(g2d, dom, flags, moveId, highlight);
	}
	

	/**
	 * Darkens the whole board and renders every action which starts from the selected cell.
	 */	
	@Override
	public void renderActionsForPiece(Graphics2D g2d, int width, int height, Domain dom, EnumSet<DisplayFlag> flags,int selectedCell)
	{
		reset((Storisende)dom);
		try
		{
			// add a translucent rectangle which covers the entire board
			g2d.setColor(new Color(0,0,0,200));
			g2d.fillRect(0, 0, width, height);
			
			List<? extends ActionInstance> actions = dom.generateActions();
			for(int moveNum=0;moveNum<actions.size();moveNum++)
			{
				ActionInstance action = actions.get(moveNum);
				if (action.fromCell(dom) == selectedCell) 
				{
					Domain domCopy = dom.deepCopy(); 
					domCopy.applyNthAction(moveNum);
					renderAction(g2d, dom, flags, moveNum, Drawer.ActionDisplayOption.NONE); // renders the possible action
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override 
	public boolean geometryHasChanged() 
	{
		// Always reports a change, so callers never rely on cached geometry from this drawer.
		return true;
	}

	@Override
	public ImageSet getDraggableImage(Domain dom, Controller cont, int cellStartId, int clickX, int clickY) 
	{
		reset((Storisende)dom);
		return super.getDraggableImage(dom, cont, cellStartId, clickX, clickY);
	}
	
	@Override
	public void highlightDestinations(Domain dom, Graphics2D g2d, int from)
	{
		reset((Storisende)dom);
		super.highlightDestinations(dom, g2d, from);
	}
	
	@Override
	public void highlightMoves(Domain dom, Graphics2D g2d) 
	{
		reset((Storisende)dom);
		super.highlightMoves(dom, g2d);
	}
				
}

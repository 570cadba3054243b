/*
 * Draws a game's board, pieces and move overlays onto a Graphics2D using images prepared by the
 * game's skins. The constructor runs the board skins first: they fix the cell size, the per-cell
 * pixel positions and the background image. It then runs the remaining skins at that cell size to
 * fill the image-set map that piece keys are looked up in. Every drawing method maps a cell id to
 * a pixel centre through the shared position list and skips ids that fall outside it. Action
 * overlays regenerate the domain's legal actions and address one of them by its index in that
 * list.
 */
package aiai.core.graphics.drawable;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionInstance;
import aiai.core.action.standard.CompositeAction;
import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.Game;
import aiai.core.domain.game.Heuristics;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.Shapes;
import aiai.core.graphics.XYZ;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.world.board.BoardSkin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class responsible for rendering a game domain.
 * Renderers look up an image to use for each game piece type in a hashmap.
 */

public abstract class AbstractGameDrawer implements Drawer
{
	/**
	 * Images keyed by the string key of a DrawableItem; filled by the non-board skins and by
	 * add().
	 */
	protected final Map<String, ImageSet>	imageSets = new HashMap<>();
	/**
	 * Pixel centre of each cell, indexed by cell id, in the order the board skins returned them;
	 * an entry may be null, and callers skip such cells.
	 */
	protected final List<XYZ>				posns	  = new ArrayList<>();
	/**
	 * Side length in pixels of one cell; it sizes piece images, highlight boxes and text labels.
	 */
	protected int							cellSize;
	protected BufferedImage					background;
	protected final int						width;
	protected final int						height;
	protected final EnumSet<DisplayFlag>	displayFlags;

	public AbstractGameDrawer(Game game, 
				              int w, 
				              int h,
			                  EnumSet<DisplayFlag> flags)
	{
		width		 = w;
		height		 = h;
		displayFlags = flags;
	
		List<Skin> skins = game.skins();
		
		Map<String, ImageSet> bgImageSets = new HashMap<String, ImageSet>();
		
		for (Skin s : skins)
			if (s instanceof BoardSkin)
			{
				BoardSkin bs = (BoardSkin) s;
				// The board skin's return value is capped at the drawing width; with several board
				// skins, the last one sets cellSize and every one appends its positions.
				cellSize = Math.min(w, s.createGraphics(game.topology(), 
						                                w, h,
						                                bgImageSets, -1,
						                                flags));
				posns.addAll(bs.getPositions());
			}
				
		// A board skin must have stored a "background" entry; otherwise get returns null and this
		// line throws, so construction fails.
		background	 = bgImageSets.get("background").getImages(); 

		// Piece skins run only after cellSize is known, because their images are sized to one cell
		// rather than to the whole drawing.
		for (Skin s : skins)
			if (!(s instanceof BoardSkin))
				s.createGraphics(game.topology(),
						         cellSize, cellSize,
						         imageSets,
						         game.numAgents(),
						         flags);
	}

	@Override
	public void render(Graphics2D g2d, 
			           Domain domain,
			           EnumSet<DisplayFlag> flags)
	{
		// Each item names an image key and a cell; the game builds the list, and this drawer only
		// places it.
		List<DrawableItem> items = ((Game) domain).drawables(this);
		
		// sort images by layer

		ImageStack[] stack    = new ImageStack[items.size() * 2];
		int			 stackPtr = 0;
		
		for (int i = 0; i < items.size(); i++)
		{
			DrawableItem item   = items.get(i);
			// Items whose key has no image set are skipped silently, so a game may list keys that
			// no skin draws.
			ImageSet     imgSet = imageSets.get(item._key);
			
			if (imgSet != null)
			{
				int			itemLayer = imgSet.getLayer();
				BufferedImage img 		= imgSet.getImages();
				Point		  off       = imgSet.getOffset();
				
				// A negative cell id means the image has no cell: it is drawn at its own offset
				// from the top-left corner, with depth 0.
				if (item._cellId < 0)
				{ 
					stack[stackPtr++] = new ImageStack(itemLayer, 0, img, off.x, off.y);
				}
				else if (item._cellId < posns.size())
				{
					// For a cell item, the image offset is added to the cell centre, and the
					// cell's z value is passed on as the depth used in sorting.
					XYZ posn = posns.get(item._cellId); 
					if (posn != null)
						stack[stackPtr++] = new ImageStack(itemLayer, posn.z, img, posn.x + off.x, posn.y + off.y);
				}
			}
		}
		
		// The array is trimmed to the filled entries so that sorting never meets nulls; the order
		// then comes from ImageStack's own comparison of layer and depth.
		ImageStack[] sorted = Arrays.copyOf(stack, stackPtr);
		Arrays.sort(sorted);

		// render onto g2d
		
		g2d.drawImage(background, 0, 0, null);

		// The background is drawn first, then images in sorted order, so entries that sort later
		// are painted over earlier ones.
		for (int i=0; i<stackPtr; i++)
			g2d.drawImage(sorted[i].image, sorted[i].x, sorted[i].y, null);
	}
	
	
	
	
	@Override
	public void renderActionHistory(Domain  dom, 
			                        int[][] positionHistory,
			                        Graphics2D g2d, 
			                        EnumSet<DisplayFlag> flags)
	{
		for (int i=0; i<positionHistory.length; i++)
		{
			// Row i of positionHistory holds the cells visited at step i+1, so each of those cells
			// is labelled with that one-based number.
			String label = "" + (i+1);
			BufferedImage high  = FontUtilities.createTextImage(label, 0.6, Color.ORANGE.brighter(), cellSize, cellSize);
			BufferedImage front = FontUtilities.createTextImage(label, 0.6, Color.ORANGE,  		   cellSize, cellSize);
			BufferedImage low   = FontUtilities.createTextImage(label, 0.6, Color.ORANGE.darker(),  cellSize, cellSize);
			
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,  RenderingHints.VALUE_ANTIALIAS_OFF);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING,     RenderingHints.VALUE_RENDER_QUALITY);

			for (int cellId : positionHistory[i])
				if (cellId >= 0 && cellId < posns.size())
				{
					XYZ posn = posns.get(cellId);
					if (posn == null)
						continue;
					// Each label is drawn three times: a lighter copy shifted up-left, a darker
					// copy shifted down-right, then the plain one centred. For a 40-pixel label on
					// a cell at (100,100), these land at (79,79), (81,81) and (80,80).
					g2d.drawImage(high,  posn.x-high.getWidth() /2-1, posn.y-high.getHeight()/2-1, null);
					g2d.drawImage(low,   posn.x-low.getWidth()  /2+1, posn.y-low.getHeight() /2+1, null);
					g2d.drawImage(front, posn.x-front.getWidth()/2,   posn.y-front.getHeight()/2,   null);					
				}
		}
	}


	@Override
	public void highlightLastMove(Domain dom, Graphics2D g2d, EnumSet<DisplayFlag> flags, int moveId)
	{
		final Color[][] HIGHLIGHTS  = { 
			{ Colours.CYAN.getColour(),    Colours.BLUE.getColour() }, 
			{ Colours.YELLOW.getColour(),  Colours.GREEN.getColour() }, 
			{ Colours.MAGENTA.getColour(), Colours.RED.getColour() } };

		// Colours cycle through three pairs by owner: an owner of 4 gives index 1, so yellow
		// outlines the source and green the destination.
		int pIdx = dom.getOwner() % HIGHLIGHTS.length; 

		
		try
		{
			// moveId is an index into the actions generated for dom's current state, so dom must
			// be in the position before the move was made.
			ActionInstance last = dom.generateActions().get(moveId);
			int from = last.fromCell(dom);
			int to   = last.toCell  (dom);

			if (from >= 0 && from < posns.size())
			{
				XYZ posn = posns.get(from);
				// Draws a cell-sized box centred on the source cell; the third number is
				// cellSize/20, so a 60-pixel cell gives 3.
				ImageProcessing.drawWithGlowingOutline(g2d, 
				       						 		   HIGHLIGHTS[pIdx][0], 
				       						 		   new Rectangle2D.Double(posn.x - cellSize/2,
				       						 								  posn.y - cellSize/2,
				       						 								  cellSize,
				       						 								  cellSize), 
				       						 		   1, 
		 			   					 		       cellSize/20, 
		 			   					 		       2);
			}
				
				if (to >= 0 && to < posns.size())
				{
					XYZ posn = posns.get(to);
					ImageProcessing.drawWithGlowingOutline(g2d, 
					                       						 		   HIGHLIGHTS[pIdx][1], 
					                       						 		   new Rectangle2D.Double(posn.x - cellSize/2,
					                       						 								  posn.y - cellSize/2,
					                       						 								  cellSize,
					                       						 								  cellSize), 
					                       						 		   1, 
			 			   					 		       cellSize/20, 
			 			   					 		       2);
				}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	@Override
	public void highlightLastTurn(DomainWrapper dw, Graphics2D g2d, EnumSet<DisplayFlag> flags)
	{
		try
		{
			int   histCount = dw.historyCount();
			
			if (histCount == 0)
			  return; 
			
			// Replay starts from the state one player-turn back, and each step indexes the history
			// by the replay copy's own history count.
			int[] hist          = dw.actionHistory();
			int   currentPlayer = dw.domain().getOwner();
			Domain dom          = dw.onePlayerTurnBefore();

			// Stops when the copy catches up with the full history or reaches the current player's
			// turn, so only the moves made since that player last moved get highlighted.
			while (dom.historyCount() < histCount && dom.getOwner() != currentPlayer) 
			{
				// The highlight must come before the move is applied, because highlightLastMove
				// looks up the move among the actions of the state it is given.
				highlightLastMove(dom, g2d, flags, hist[dom.historyCount()]);
				dom.applyNthAction(hist[dom.historyCount()]);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	
	
	/**
	 * Chooses the drawing from the action's display type; a composite action recurses into each
	 * sub-action, so nested composites are drawn all the way down.
	 */
	protected void renderOneAction(Graphics2D g2d, Domain dom, ActionInstance ai)
	{
		final int  from   = ai.fromCell(dom);
		final int  to     = ai.toCell(dom);
		
		switch (ai.displayType())
		{
		case ADD :
			highlightAdd(g2d, to);
			break;
		case REMOVE :
			highlightRemove(g2d, from);
			break;
		case TRANSLATE :
			highlightMove(g2d, ai.displayStyle(), from, to);
			break;
		case EXCHANGE :
			highlightSwap(g2d, from, to);
			break;
		case COMPOSITE :
			for (ActionInstance sub : ((CompositeAction) ai).actions())
				renderOneAction(g2d,dom,sub);
			break;
		default :
			break;
		}
	}
	
	
	
	
	

	@Override
	public void renderAction(Graphics2D g2d, 
							 Domain dom,
							 EnumSet<DisplayFlag> flags,
			                 int n, ActionDisplayOption option)
	{
		try
		{
			// n indexes dom.generateActions(); the drawing comes first, and the chosen option then
			// writes a number on the destination cell, or on the source cell when there is none.
			ActionInstance ai = dom.generateActions().get(n);
			
			renderOneAction(g2d, dom, ai);

			final int  from = ai.fromCell(dom);
			final int  to   = ai.toCell(dom);
			final int  cell = to >= 0 ? to : from;
			
			switch (option)
			{
				case HEURISTIC_DELTA :
					if (cell  >= 0 && dom instanceof Heuristics)
					{
						dom.prepareForSearch();
						Domain domCopy = dom.deepCopy();
						domCopy.applyNthAction(n);
						
						// Heuristics are computed before and after applying the move on a copy, so
						// dom itself stays unchanged.
						int[]  values1 = ((Heuristics) dom).calcHeuristics();
						int[]  values2 = ((Heuristics) domCopy).calcHeuristics();
						int    total   = 0;
						
						// Player slot 0 is skipped. The owner's gain counts positive and every
						// other player's gain negative. For owner 1, before [_,5,3] and after
						// [_,8,4], total = (8-5) - (4-3) = 2.
						for (int p=1; p<values1.length; p++)
							total += (p == dom.getOwner() ? 1 : -1) * (values2[p]-values1[p]);
							
						drawString(g2d, cell, ""+total);
					}
					break;
				case HEURISTIC_ABSOLUTE :
					if (cell  >= 0 && dom instanceof Heuristics)
					{
						Domain domCopy = dom.deepCopy();
						domCopy.applyNthAction(n);
						domCopy.prepareForSearch();
							
						int[]  values2 = ((Heuristics) domCopy).calcHeuristics();
						int    total   = 0;
							
						// Same signed sum as the delta case, but over the absolute heuristic
						// values after the move.
						for (int p=1; p<values2.length; p++)
							total += (p == dom.getOwner() ? 1 : -1) * values2[p];
							
						drawString(g2d, cell, ""+total);
					}
					break;
				case PRIORITY :
				{
					Domain domCopy = dom.deepCopy();
					domCopy.applyNthAction(n);
					if (cell >= 0)
						drawString(g2d, cell, ""+ai.priority());
					break;
				}
				default :
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Draws gray shadowed text at 0.9 scale, centred on the cell; the cell id must index posns and
	 * its entry must be non-null.
	 */
	private void drawString(Graphics2D g2d, int cell, String label)
	{
		BufferedImage  front = FontUtilities.createShadowedText(label, 0.9, Color.GRAY, cellSize, cellSize);						
		XYZ            posn  = posns.get(cell);
		g2d.drawImage(front, posn.x-front.getWidth()/2,   posn.y-front.getHeight()/2,   null);					
	}

	
	
	

	/**
	 * Draws an arrow from the source to the destination cell centre. A black copy shifted up-left
	 * and a white copy shifted down-right sit under the coloured arrow so it shows on any
	 * background.
	 */
	protected void highlightMove(Graphics2D g2d, ActionDisplayStyle style, int from, int to)
	{
		if (from < 0)
			return;
		XYZ p1 = posns.get(from);
		if (p1 == null)
			return;

		if (to < 0)
			return;
		XYZ p2 = posns.get(to);
		if (p2 == null)
			return;
		
		Stroke stroke = new BasicStroke(5, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
		g2d.setStroke(stroke);
		
		double dx = p2.x - p1.x;
		double dy = p2.y - p1.y;
		dx *= (cellSize/2 / Math.sqrt(dx*dx + dy*dy));
		dy *= (cellSize/2 / Math.sqrt(dx*dx + dy*dy));

		g2d.setColor(Color.BLACK);
		g2d.draw(Shapes.createArrowShape(p1.x-1, p1.y-1, p2.x-1, p2.y-1));				
		
		g2d.setColor(Color.WHITE);
		g2d.draw(Shapes.createArrowShape(p1.x+1, p1.y+1, p2.x+1, p2.y+1));
				
		// The display style sets the arrow's look: blue when coloured, otherwise orange, and a
		// 9-on, 3-off dash pattern when dashed.
		g2d.setColor(style.isColoured ? Color.BLUE : Color.ORANGE);
		
		if (style.isDashed)
		{
			float[] dash = { 9.0f, 3.0f };
			BasicStroke dashed = new BasicStroke(5, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5, dash, 0);
			g2d.setStroke(dashed);
		}
		
		g2d.draw(Shapes.createArrowShape(p1.x, p1.y, p2.x, p2.y));		
	}
	
	
	

	/**
	 * Same layering as highlightMove, but with a two-headed arrow and always orange, since a swap
	 * moves pieces both ways.
	 */
	protected void highlightSwap(Graphics2D g2d, int from, int to)
	{
		if (from < 0)
			return;
		XYZ p1 = posns.get(from);
		if (p1 == null)
			return;

		if (to < 0)
			return;
		XYZ p2 = posns.get(to);
		if (p2 == null)
			return;
		
		Stroke stroke = new BasicStroke(5, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
		g2d.setStroke(stroke);
		
		double dx = p2.x - p1.x;
		double dy = p2.y - p1.y;
		dx *= (cellSize/2 / Math.sqrt(dx*dx + dy*dy));
		dy *= (cellSize/2 / Math.sqrt(dx*dx + dy*dy));
		
		g2d.setColor(Color.BLACK);
		g2d.draw(Shapes.createDoubleArrowShape(p1.x-1, p1.y-1, p2.x-1, p2.y-1));				
		
		g2d.setColor(Color.WHITE);
		g2d.draw(Shapes.createDoubleArrowShape(p1.x+1, p1.y+1, p2.x+1, p2.y+1));
				
		g2d.setColor(Color.ORANGE);
		g2d.draw(Shapes.createDoubleArrowShape(p1.x, p1.y, p2.x, p2.y));		
	}
	

	
	
	/**
	 * Marks a removed piece with an "X" text label on its cell.
	 */
	private void highlightRemove(Graphics2D g2d, int from)
	{
		if (from < 0)
			return;
		
		drawString(g2d, from, "X");
	}
	
	protected void highlightAdd(Graphics2D g2d, int to)
	{
		if (to < 0 || to >= posns.size())
			return;
		
		XYZ posn = posns.get(to);
		if (posn == null)
			return;
		// The disc is one third of a cell, so a 60-pixel cell gives a 20-pixel disc; black and
		// white copies offset by one pixel outline it.
		int sz = cellSize/3;

		g2d.setColor(Color.BLACK);
		g2d.fillOval(posn.x - sz/2 - 1, posn.y - sz/2 - 1, sz, sz);
		g2d.setColor(Color.WHITE);
		g2d.fillOval(posn.x - sz/2 + 1, posn.y - sz/2 + 1, sz, sz);
		g2d.setColor(Color.ORANGE);
		g2d.fillOval(posn.x - sz/2, posn.y - sz/2, sz, sz);
	}


	@Override
	public void renderActionsForPiece(Graphics2D g2d, int w, int h,
			                          Domain dom,
			                          EnumSet<DisplayFlag> flags,
			                          int from)
	{
		try
		{
			// Covers the whole w by h area in semi-transparent black (alpha 200) so the piece's
			// moves stand out over a dimmed board.
			g2d.setColor(new Color(0, 0, 0, 200));
			g2d.fillRect(0,0,w,h);
			List<? extends ActionInstance> actions = dom.generateActions();
			
			boolean found = false;
			
			for (int i=0; i<actions.size(); i++) 
				if (actions.get(i).fromCell(dom) == from)
				{
					Domain domCopy = dom.deepCopy();
					domCopy.applyNthAction(i);
					// The index i passed here matches dom.generateActions(), since renderAction
					// generates the same list from the same dom.
					renderAction(g2d,dom,flags,i,ActionDisplayOption.NONE);
					found = true;
				}

			// no action starts at this cell: show the actions ending there instead
			if (! found)
				for (int i=0; i<actions.size(); i++) 
					if (actions.get(i).toCell(dom) == from)
					{
						Domain domCopy = dom.deepCopy();
						domCopy.applyNthAction(i);
						renderAction(g2d,dom,flags,i,ActionDisplayOption.NONE);
						found = true;
					}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}




	@Override
	public int cellSize() 
	{ 
		return cellSize; 
	}




	@Override
	public void add(String key, ImageSet image) 
	{
		imageSets.put(key, image);
	}




	@Override
	public boolean containsKey(String key) 
	{
		return imageSets.containsKey(key);
	}




	@Override
	public ImageSet getDraggableImage(Domain domain, Controller controller, int cell, int clickX, int clickY) 
	{
		try
		{
			// A terminal position has no moves, so nothing can be picked up.
			if (domain.isTerminal())
				return null; // no possible moves: game over
			
			for (ActionInstance ai : domain.generateActions())
			{
				int from = ai.fromCell(domain);
				// Only the first action that starts at the clicked cell matters; once one is
				// found, the method returns whether or not an image matches.
				if (from == cell)
				{
					List<DrawableItem> items = ((Game) domain).drawables(this);
					// reverse order of images, so we can find the top item under the mouse
					
					for (int index = items.size()-1; index>=0; index--)
					{
						DrawableItem d = items.get(index);
						// not all image keys are in the model; 
						// mainly because we can't be sure if we should have a graphic for them
						if (d._cellId == cell) 
						{
							if (imageSets.containsKey(d._key))
								return imageSets.get(d._key);
							else
								System.out.println("Image not found: "+d._key);
						}
									
							
					}
					
					return null;
				}
			}
		}
		catch (Exception e) 
		{ 
			e.printStackTrace();
		}		
		
		return null;
	}




	@Override
	public void highlightDestinations(Domain dom, Graphics2D g2d, int from)
	{
		try
		{
			if (dom.isTerminal())
				return; // no possible moves: game over

			for (ActionInstance ai : dom.generateActions())
			{
				if (ai.fromCell(dom) == from)
				{
					int to = ai.toCell(dom);
					// Actions with no destination cell are skipped; each destination gets a
					// thicker black outline and then a white one drawn over it.
					if (to >= 0)
					{
						XYZ posn    = posns.get(to);
						int thickness = cellSize / 20;
						// The box shrinks by the outline thickness so the glow stays inside the
						// cell: 60 pixels gives a thickness of 3 and a box of 57.
						int size = cellSize - thickness;
						
						ImageProcessing.drawWithGlowingOutline(g2d,
															   Colours.BLACK.getColour(),
						                                       new Rectangle2D.Double(posn.x - size/2, posn.y - size/2, size, size),
						                                       1, thickness + 4, 2);

						ImageProcessing.drawWithGlowingOutline(g2d,
																Colours.WHITE.getColour(),
																new Rectangle2D.Double(posn.x - size/2, posn.y - size/2, size, size),
																1, thickness, 2);
					}
				}
			}
				
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	
	

	/**
	 * Outlines the source cell of each move; moves without a source cell
	 * get a yellow dot on their destination cell.
	 * 
	 * @param dom
	 * @param g2d
	 */
	@Override
	public void highlightMoves(Domain dom, Graphics2D g2d)
	{
		try
		{
			if (dom.isTerminal())
				return; // no possible moves: game over
			
			for (ActionInstance ai : dom.generateActions())
			{
				int from = ai.fromCell(dom);
				int to   = ai.toCell(dom);
				
				// Cell ids are checked against posns here, unlike highlightDestinations, which
				// only rejects negative ids.
				if (from >= 0 && from < posns.size())
				{
					XYZ posn    = posns.get(from);
					int thickness = cellSize / 20;
					int size = cellSize - thickness;
						
					ImageProcessing.drawWithGlowingOutline(g2d,
																Colours.BLACK.getColour(),
																new Rectangle2D.Double(posn.x - size/2, posn.y - size/2, size, size),
																1, thickness + 4, 2);

					ImageProcessing.drawWithGlowingOutline(g2d,
								Colours.WHITE.getColour(),
								new Rectangle2D.Double(posn.x - size/2, posn.y - size/2, size, size),
								1, thickness, 2);
				}
				else if (to >= 0 && to < posns.size())
				{
					XYZ    posn     = posns.get(to);
					int thickness = cellSize / 20;
					// The dot is four outline thicknesses wide: a 60-pixel cell gives 12 pixels.
					int size      = thickness * 4;
					ImageProcessing.drawWithGlowingOutline(g2d,
                                                               Colours.BLACK.getColour(), 
                                                               new Ellipse2D.Double(posn.x - size/2, posn.y - size/2, size, size), 
                                                               1, size/20+4, 2); 
					ImageProcessing.drawWithGlowingOutline(g2d, 
					        	                           Colours.YELLOW.getColour(), 
					        	                           new Ellipse2D.Double(posn.x - size/2, posn.y - size/2, size, size), 
					        	                           1, size/20, 2); 
					// The filled disc uses whatever colour the Graphics2D holds after the outline
					// calls.
					g2d.fill(new Ellipse2D.Double(posn.x-size/2, posn.y-size/2, size, size));
				}
			}
				
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}		
		
	}




	@Override
	public boolean geometryHasChanged() 
	{
		// Always false here: the board geometry is fixed when the drawer is built.
		return false;
	}

}

/*
 * Renders a board skin's static background into one image. init reads the topology's size and the
 * skin colours and margin from JSON. createGraphics then works out the cell size and per-cell
 * centre positions, paints a table texture, and layers board, grid, adjacencies, labels, handicaps
 * and sides onto it as the display flags ask. Subclasses supply positions, board, grid and labels.
 * The default adjacency and inner-label layers here read the cached posns and cellSize, so
 * createGraphics must fill those before any layer is drawn. The finished image is stored under the
 * "background" key that displayKeys reports.
 */
package world.board.skin;

import aiai.core.domain.game.Game;
import aiai.core.graphics.FeltTexture;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.XYZ;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.board.BoardSkin;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseBoardSkin implements BoardSkin
{
	/**
	 * Only one margin mode applies: a positive marginPct wins, otherwise marginPx is used as a
	 * pixel margin.
	 */
	protected double marginPct = 0.0;
	protected int marginPx = 0;
	/**
	 * These stay null until init; drawTable falls back to the felt texture when either table
	 * colour is null.
	 */
	protected Color bgHi = null;
	protected Color bgLo = null;
	protected Color woodHi = null;
	protected Color woodLo = null;
	
	protected int rows;
	protected int cols;
	protected int cellsPerSide;
	
	/**
	 * Cached by createGraphics and returned by getCellSize and getPositions; they are zero and
	 * null before the first render.
	 */
	protected int cellSize;
	/**
	 * Indexed by cell number; an entry may be null, and the default layers skip such cells.
	 */
	protected List<XYZ> posns;
	
	@Override
	public int createGraphics(Topology t,int width,int height,Map<String,ImageSet> imageSets,int numPlayers,EnumSet<DisplayFlag> flags)
	{
		
		// Both are computed before any drawing because the default adjacency and inner-label
		// layers read these fields rather than recomputing them.
		cellSize = cellSize(t,width,height);
		posns = getPositions(t, width, height);
		
		long start = System.currentTimeMillis();
		// The table image is the canvas. Every later layer draws onto it through this one
		// Graphics2D in the fixed order below, so later layers paint over earlier ones, and any
		// hint or stroke a layer sets carries into the next.
		BufferedImage image = drawTable(t,width,height,bgLo,bgHi);
		Graphics2D g2d = image.createGraphics();
		
		System.out.println("Rendered table in " + (System.currentTimeMillis() - start) + "ms");
		
		/* Now draw the board. */
		if(flags.contains(DisplayFlag.BOARD))
		{
			start = System.currentTimeMillis();
			drawBoard(g2d,t,width,height,woodLo,woodHi);
			System.out.println("Rendered board in " + (System.currentTimeMillis() - start) + "ms");
		}
		
		/* Now draw the grid. */
		if(flags.contains(DisplayFlag.GRID))
		{
			start = System.currentTimeMillis();
			drawGrid(g2d,t,width,height,new Color(25,10,0),new Color(255,250,125));
			System.out.println("Rendered grid in " + (System.currentTimeMillis() - start) + "ms");
		}
		
		if(flags.contains(DisplayFlag.ADJACENCIES))
		{
			start = System.currentTimeMillis();
			drawAdjacencies(g2d,t,width,height,new Color(25,10,0),new Color(255,250,125));
			System.out.println("Rendered adjacencies in " + (System.currentTimeMillis() - start) + "ms");
		}
		/* Now draw the labels. */
		if(flags.contains(DisplayFlag.OUTER_LABELS))
		{
			start = System.currentTimeMillis();
			drawLabels(g2d,t,width,height,new Color(20,0,00),new Color(250,245,100));
			System.out.println("Rendered labels in " + (System.currentTimeMillis() - start) + "ms");
		}
		
		if(flags.contains(DisplayFlag.INNER_LABELS))
		{
			start = System.currentTimeMillis();
			drawInnerLabels(g2d,t,width,height,new Color(20,0,00),new Color(250,245,100));
			System.out.println("Rendered inner labels in " + (System.currentTimeMillis() - start) + "ms");
		}

		/* Now draw the handicaps. */
		if(flags.contains(DisplayFlag.HANDICAPS))
		{
			start = System.currentTimeMillis();
			drawHandicaps(g2d,t,width,height,new Color(25,10,0),new Color(255,250,125));
			System.out.println("Rendered handicaps in " + (System.currentTimeMillis() - start) + "ms");
		}
		
		/* Now draw the sides. */
		if(flags.contains(DisplayFlag.SIDES))
		{
			start = System.currentTimeMillis();
			// The sides layer gets no colours; the default drawSides is a no-op.
			drawSides(g2d,t,width,height,null,null);
			System.out.println("Rendered sides in " + (System.currentTimeMillis() - start) + "ms");
		}
		
		g2d.dispose();
		// Stored under "background", the only key displayKeys returns.
		ImageSet rv = new ImageSet(ImageSet.TABLE_LAYER, image);
		imageSets.put("background", rv);
		return cellSize;
	}
	
	protected abstract List<XYZ> getPositions(Topology t,int width,int height);
	@Override
	public String[] displayKeys(Object state) 
	{
		return new String[]{"background"}; 
	}
	@Override
	public void init(Object resolver,Object json)
	{
		Map<String,Object> defaults = mglDefaults();
		Topology topology;
		// The resolver must be a Game or a Topology; anything else fails the cast with
		// ClassCastException.
		if(resolver instanceof Game)
		{
			Game dom = (Game)resolver;
			topology = dom.topology();
		}
		else
			topology = (Topology)resolver;
		
		// dimensions() is read as {columns, rows}.
		rows = topology.dimensions()[1];
		cols = topology.dimensions()[0];
		// The topology parameters must hold an Integer "size"; a missing entry unboxes null and
		// throws NullPointerException.
		cellsPerSide = (Integer)topology.parameters().get("size");
		
		// This lookup passes no defaults, so an absent skinMargin gives 0.12 rather than the 0.08
		// in mglDefaults. An Integer is taken as a pixel margin, and a Double as a fraction of the
		// width and height.
		Object o = JSONUtilities.searchValueForKey(json,"skinMargin");
		if(o instanceof Integer)
		{
			marginPx = ((Integer)o).intValue();
		}
		else if(o instanceof Double)
		{
			marginPct = ((Double)o).doubleValue();
		}
		else
		{
			marginPct = 0.12;
		}
		// The colour keys fall back to mglDefaults; each int is a packed RGB value.
		int temp = JSONUtilities.findInt(json,"skinBackgroundHi",defaults);
		bgHi = new Color(temp);
		temp = JSONUtilities.findInt(json,"skinBackgroundLo",defaults);
		bgLo = new Color(temp);
		
		temp = JSONUtilities.findInt(json,"boardBackgroundHi",defaults);
		woodHi = new Color(temp);
		temp = JSONUtilities.findInt(json,"boardBackgroundLo",defaults);
		woodLo = new Color(temp);
	}
	public int cellSize(Topology topology,int width,int height)
	{
		int rs = topology.dimensions()[1];
		int cs = topology.dimensions()[0];
		int marginX = marginX(topology,width,height);
		int marginY = marginY(topology,width,height);
		
		// Spacing fits cs cells plus half a cell into the space left after one margin, then is
		// forced odd, so even values go up by one. Example: width 800 with marginPct 0.12 gives
		// marginX 48; with 19 columns, (800-48)/19.5 = 38.6 truncates to 38, which becomes 39.
		// Taking the smaller of the two axis spacings keeps cells square.
		int spacingX = (int)((width-marginX)/(cs+0.5));
		spacingX = (spacingX / 2) * 2 + 1;
		int spacingY = (int)((height-marginY)/(rs+0.5));
		spacingY = (spacingY / 2) * 2 + 1;
		return Math.min(spacingX,spacingY);
	}
	@Override
	public String describeMe()
	{
		return JSONUtilities.stringObject(
				JSONUtilities.stringKV("type","skin"),
				JSONUtilities.stringKV("name", this.getClass().getCanonicalName())
			);
	}
	@Override
	public Map<String, Object> mglDefaults() {
		Map<String,Object> defaults = new HashMap<String,Object>();
		defaults.put("skinMargin",0.08);
		Color lo = new Color(40,145,0);
		Color hi = new Color(60,175,0);
		defaults.put("skinBackgroundHi", hi.getRGB());
		defaults.put("skinBackgroundLo", lo.getRGB());
		Color woodlo = new Color(215,200,80);
		Color woodhi = new Color(225,220,85);
		defaults.put("boardBackgroundHi", woodhi.getRGB());
		defaults.put("boardBackgroundLo", woodlo.getRGB());
		return defaults;
	}
	
	protected final static BufferedImage newImage(int width,int height)
	{
		// TYPE_INT_ARGB starts every pixel fully transparent.
		BufferedImage imgBoard = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2dBoard = imgBoard.createGraphics();
		g2dBoard.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		g2dBoard.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
		return imgBoard;
	}
	
	protected int marginX(Topology topology,int width,int height)
	{
		// A fractional margin is halved here: 0.12 of 800 px is 96, giving 48.
		return marginPct > 0.0 ? ((int)(marginPct*width))/2 : marginPx;
	}
	
	protected int marginY(Topology topology,int width,int height)
	{
		return marginPct > 0.0 ? ((int)(marginPct*height))/2 : marginPx;
	}
	
	protected BufferedImage drawTable(Topology t,int width,int height,Color lo,Color hi)
	{
		// Both colours must be non-null for the custom background; otherwise the felt texture is
		// used.
		if(lo != null && hi != null)
			return FeltTexture.createArbitraryBackground(lo, hi, width, height); 
		return FeltTexture.createFeltBackground(width, height);
	}
	
	protected void drawAdjacencies(Graphics2D g2dBoard,Topology t,int width,int height,Color lo,Color hi)
	{
		for(int cell : t.liveCells())
		{
			XYZ cellPos = posns.get(cell);
			for(int ncell : t.neighbours()[cell])
			{
				XYZ nPos = posns.get(ncell);
				// Null positions mark cells with no screen location; both ends of the line need
				// one.
				if(cellPos != null && nPos != null)
				{
					// Draws only the middle half of the segment between the two centres: for
					// centres at x 0 and 100, mid is 50 and the line runs from 25 to 75. The white
					// and black copies, offset one pixel to either side of the grey line, give it
					// a raised edge.
					int midX = (cellPos.x + nPos.x)>>1;
					int midY = (cellPos.y + nPos.y)>>1;
					int sX = (cellPos.x + midX)>>1;
					int sY = (cellPos.y + midY)>>1;
					int eX = (midX + nPos.x)>>1;
					int eY = (midY + nPos.y)>>1;
					
					g2dBoard.setColor(Color.WHITE);
					g2dBoard.drawLine(sX-1,sY-1,eX-1,eY-1);
					g2dBoard.setColor(Color.BLACK);
					g2dBoard.drawLine(sX+1,sY+1,eX+1,eY+1);
					g2dBoard.setColor(Color.GRAY);
					g2dBoard.drawLine(sX, sY, eX, eY);
				}
			}
		}
	}
	

	/**
	 * @return the cellSize
	 */
	@Override
	public int getCellSize() {
		return cellSize;
	}

	/**
	 * @return the posns
	 */
	@Override
	public List<XYZ> getPositions()
	{
		return posns;
	}

	protected abstract void drawBoard(Graphics2D g2dBoard,Topology t, int width, int height, Color lo, Color hi);
	
	protected abstract void drawGrid(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi);
	
	protected abstract void drawLabels(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi);
	
	/**
	 * Hook that does nothing by default; subclasses override it to draw the layer.
	 */
	protected void drawHandicaps(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) 
	{
	}
	
	protected void drawSides(Graphics2D g2dBoard,Topology t, int width, int height, Color lo, Color hi)
	{
		
	}
	
	protected void drawInnerLabels(Graphics2D g2dBoard,Topology t, int width, int height, Color lo, Color hi)
	{
		// Antialiasing is switched off on the shared context and stays off for the handicap and
		// side layers drawn after this one.
		g2dBoard.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
		g2dBoard.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
		
		for(int cell : t.liveCells())
		{
			XYZ posn = posns.get(cell);
			if(posn!=null)
			{
				String label = t.cellToDescription(cell);
				// Each label image is requested at cellSize square, and its actual width and
				// height are used to centre it on the cell.
				BufferedImage front = FontUtilities.createShadowedText(label,0.6,hi,cellSize,cellSize);
				g2dBoard.drawImage(front,posn.x-front.getWidth()/2,posn.y-front.getHeight()/2,null);
			}
		}

	}

}

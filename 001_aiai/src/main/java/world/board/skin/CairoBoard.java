/*
 * Draws a board of five-sided cells. Each cell sits at a grid point shifted towards N, S, E or W,
 * and its outline comes from the bisectors of the rays to its five neighbours. prepare sets
 * spacing, axis steps and origin from the image size, and pixel then maps grid coordinates to
 * image points. getPositions and drawGrid each call prepare before mapping. Adjacencies are drawn
 * as full centre-to-centre lines.
 */
package world.board.skin;

import aiai.core.geometry.Line;
import aiai.core.graphics.XYZ;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import world.topology.Cairo;

public class CairoBoard extends BaseBoardSkin
{
	/**
	 * Fraction of a spacing by which a cell's point is pushed from its grid point towards its
	 * orientation.
	 */
	protected final static double CELL_EXPANSION_FACTOR = 0.36787944117144233;
	/**
	 * Orientation codes, which also index CELL_COLS.
	 */
	protected final static int N=0,S=1,E=2,W=3;
	protected int spacing;
	protected Point dX;
	protected Point dY;
	protected Point origin;
	
	/**
	 * Read from JSON in init, with defaults matching mglDefaults.
	 */
	protected Color boardHi = new Color(225,220,85);
	protected Color boardLo = new Color(215,200,80);

	@Override
	public void init(Object resolver,Object json)
	{
		super.init(resolver,json);
		Map<String, Object> defaults = mglDefaults();
		int temp;
		
		temp = JSONUtilities.findInt(json,"boardBackgroundHi",defaults);
		boardHi = new Color(temp);
		temp = JSONUtilities.findInt(json,"boardBackgroundLo",defaults);
		boardLo = new Color(temp);
	}
	@Override
	public Map<String,Object> mglDefaults()
	{
		Map<String,Object> defaults = super.mglDefaults();
		Color lo = new Color(215,200,80);
		Color hi = new Color(225,220,85);
		defaults.put("boardBackgroundHi", hi.getRGB());
		defaults.put("boardBackgroundLo", lo.getRGB());
		return defaults;
	}
	
	protected Point pixel(int col,int row,int orientation)
	{
		// dX and dY are axis-aligned, so x grows with col and y shrinks with row, putting row 0 at
		// the bottom. With spacing 100 and a base y of 500, an N point lands at (int)(500-36.79) =
		// 463.
		int x = origin.x + col*dX.x+row*dY.x;
		int y = origin.y - row*dY.y-col*dX.y;
		switch(orientation)
		{
		case N:
			y = (int)(y-dY.y*CELL_EXPANSION_FACTOR);
			break;
		case S:
			y = (int)(y+dY.y*CELL_EXPANSION_FACTOR);
			break;
		case E:
			x = (int)(x+dX.x*CELL_EXPANSION_FACTOR);
			break;
		case W:
			x = (int)(x-dX.x*CELL_EXPANSION_FACTOR);
			break;
		}
		return new Point(x,y);
	}
	
	protected Point pixel(int [] coords)
	{
		// The third coordinate picks one of the two cells at a grid point. When column and row
		// parity match, the pair is S (0) and N (1); otherwise it is W (0) and E (1). So (2,4,0)
		// is S and (1,2,1) is E.
		if((coords[0]&1) == (coords[1]&1))
			return pixel(coords[0],coords[1],coords[2]==0 ? S : N);
		else
			return pixel(coords[0],coords[1],coords[2]==0 ? W : E);
	}

	protected Point pixel(Topology t,int cell)
	{
		int coords[] = t.getCell(cell).gridPos;
		return pixel(coords);
	}
	
	protected void prepare(int width,int height)
	{
		// Spacing fits cols cells into the smaller image side less a 1/25 margin on each side, so
		// cols must be non-zero. Example: 800 by 600 with 6 columns and 6 rows gives margin 24 and
		// spacing 552/6 = 92.
		int maxFit = Math.min(width, height);
		int marginOuter = maxFit/25;

		int sz = maxFit-2*marginOuter;
		this.spacing = sz/(cols);
		
		Point mid = new Point();
		mid.setLocation(width/2, height/2);
		
		dX = new Point(spacing,0);
		dY = new Point(0,spacing);
		
		// Centres the grid and flips y. In that example the origin is (46+400-276,
		// 600-(46+300-276)) = (170, 530), the centre of the bottom-left grid point.
		origin = new Point(spacing/2+mid.x-(cols*dX.x+rows*dY.x)/2,height-(spacing/2+mid.y-(cols*dX.y+rows*dY.y)/2));
	}
	
	@Override
	public int cellSize(Topology topology,int width,int height)
	{
		int maxFit = Math.min(width, height);
		int marginOuter = maxFit/25;

		int sz = (maxFit-2*marginOuter)/cols;
		// Twice the point offset, roughly the distance between the two paired cells at one grid
		// point: a sz of 92 gives (int)67.7 = 67.
		return (int)(2*sz*CELL_EXPANSION_FACTOR);
	}
	
	@Override
	public void drawBoard(Graphics2D g2dBoard,Topology t, int width, int height, Color lo, Color hi) 
	{
		
	}
	
	protected final static Color[] CELL_COLS = new Color[]
	{
		 new Color(255,194,122), // N: (Light) S
		 new Color(205,68,0), // S: (Dark) N
		 new Color(237,117,22), // E: (Mid) W
		 new Color(253,161,67) // W: (Mid) E
	};
	
	protected Color getColourForCell(int orientation)
	{
		return CELL_COLS[orientation];
	}

	@Override
	public void drawGrid(Graphics2D g2dBoard,Topology t, int width, int height, Color lo, Color hi)
	{
		prepare(width,height);
		
		// rays and intersections are reused for every cell, and all five entries are overwritten
		// each time.
		Stroke stroke = new BasicStroke(3.0f);
		Line [] rays = new Line[5];
		Point [] intersections = new Point[5];
		for(int cell : t.liveCells())
		{
			int [] coords = t.getCell(cell).gridPos;
			Point o = pixel(t,cell);
			GeneralPath path = new GeneralPath();
			
			for(int dirn = 0;dirn < 5; dirn++)
			{
				int [] ncoords = Cairo.nextGridPos(coords,dirn);
				Point p = pixel(ncoords);
				rays[dirn] = new Line(o,p);
			}
			
			// Vertex k is where the bisectors of rays k and k+1 meet, wrapping 4 back to 0, so the
			// vertices follow the order of the five directions from nextGridPos.
			for(int k = 0;k < 5; k++)
			{
				int next = (k + 1) % 5;
				Line bisectA = rays[k].getBisector();
				Line bisectB = rays[next].getBisector();
				intersections[k] = bisectA.getIntersection(bisectB);
			}
			
			path.moveTo(intersections[0].x, intersections[0].y);
			for(int dirn = 1;dirn < 5; dirn++)
			{
				path.lineTo(intersections[dirn].x, intersections[dirn].y);
			}
			path.closePath();

			// Uses the same parity rule as pixel(int[]), so the fill colour matches the cell's
			// orientation.
			Color c = null;
			if((coords[0]&1) == (coords[1]&1))
			{
				c = coords[2] == 0 ? getColourForCell(S) : getColourForCell(N);
			}
			else
			{
				c = coords[2] == 0 ? getColourForCell(W) : getColourForCell(E);
			}
		
			g2dBoard.setColor(c);
			g2dBoard.fill(path);
			// The 3-pixel stroke stays set on the shared context for the layers drawn after the
			// grid.
			g2dBoard.setStroke(stroke);
			g2dBoard.setColor(Color.BLACK);
			g2dBoard.draw(path);
		}
	}
	
	@Override
	public void drawLabels(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) 
	{
	}
	
	@Override
	public List<XYZ> getPositions(Topology t,int width,int height)
	{
		prepare(width,height);
		List<XYZ> positions = new ArrayList<XYZ>();
		for(int cell = 0;cell < t.cellCount();cell++)
		{
			// Dead cells get a null entry so list indices still equal cell numbers.
			if(!t.deadCells()[cell])
			{
				Point pixel = pixel(t,cell);
				positions.add(new XYZ(pixel.x,pixel.y));
			}
			else
				positions.add(null);
		}
		return positions;
	}
	
	@Override
	protected void drawAdjacencies(Graphics2D g2dBoard,Topology t,int width,int height,Color lo,Color hi)
	{
		for(int cell : t.liveCells())
		{
			XYZ cellPos = posns.get(cell);
			for(int ncell : t.neighbours()[cell])
			{
				XYZ nPos = posns.get(ncell);
				// Only the neighbour's position is checked for null, and the whole segment between
				// centres is drawn rather than the middle half drawn by the base.
				if(nPos != null)
				{
					int sX = cellPos.x;
					int sY = cellPos.y;
					int eX = nPos.x;
					int eY = nPos.y;
					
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
}

/*
 * Draws dots on a topology whose grid is 2*cols+1 by 2*rows+1 points, placing a dot wherever
 * column and row are both even. The table is painted with FeltTexture.createWhiteBackground
 * whatever the colours. prepareGrid lays out the full point grid into spacing, offset and margin
 * fields, and getPositions, drawBoard and drawLabels each recompute it before use. cellSize, by
 * contrast, is sized on the reduced cols by rows count.
 */
package world.board.skin;

import aiai.core.domain.game.Game;
import aiai.core.graphics.FeltTexture;
import aiai.core.graphics.XYZ;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import world.board.skin.components.Labels;

public class BoundedBoard extends BaseBoardSkin
{
	/**
	 * Layout fields written by prepare or prepareGrid. The marginX and marginY fields hold half a
	 * spacing and are separate from the inherited marginX() and marginY() methods.
	 */
	protected int spacing;
	protected int sW;
	protected int sH;
	protected int offsetX;
	protected int offsetY;
	protected int marginX;
	protected int marginY;
	
	@Override
	public void init(Object resolver,Object json)
	{
		// Unlike the base init, no "size" parameter is needed and the board colours are not read,
		// so woodLo and woodHi stay null; drawBoard here ignores them.
		Map<String, Object> defaults = mglDefaults();
		Topology topology;
		if(resolver instanceof Game)
		{
			Game dom = (Game)resolver;
			topology = dom.topology();
		}
		else
			topology = (Topology)resolver;
		
		// A dimension of 9 gives 4, since the grid holds 2*4+1 points.
		rows = (topology.dimensions()[1]-1)/2;
		cols = (topology.dimensions()[0]-1)/2;
		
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
		int temp = JSONUtilities.findInt(json,"skinBackgroundHi",defaults);
		bgHi = new Color(temp);
		temp = JSONUtilities.findInt(json,"skinBackgroundLo",defaults);
		bgLo = new Color(temp);
	}
	protected void prepare(Topology t,int width,int height)
	{
		spacing = cellSize(t, width, height);
		sW = spacing * cols +spacing/2;
		sH = spacing * rows + spacing/2;
		offsetX = (width - sW) >> 1;
		offsetY = (height - sH) >> 1;
		marginX = spacing/4;
		marginY = spacing/4;
	}

	protected void prepareGrid(Topology t,int width,int height)
	{
		int rs = t.dimensions()[1];
		int cs = t.dimensions()[0];
		int marX = marginX(t,width,height);
		int marY = marginY(t,width,height);
		
		int spacingX = (int)((width-marX)/(cs+0.5));
		spacingX = (spacingX / 2) * 2 + 1;
		int spacingY = (int)((height-marY)/(rs+0.5));
		spacingY = (spacingY / 2) * 2 + 1;
		// Example: 9 by 9 points at 600 by 600 with margin fraction 0.12 gives marY 36;
		// (600-36)/9.5 truncates to 59, which is already odd. Then sW is 531, offsetX 34 and
		// marginX 29, so the first point sits at x 63 and the ninth at 535.
		spacing = Math.min(spacingX,spacingY);
		sW = spacing * cs;
		sH = spacing * rs;
		offsetX = (width - sW) >> 1;
		offsetY = (height - sH) >> 1;
		marginX = spacing/2;
		marginY = spacing/2;
	}
	
	@Override
	public int cellSize(Topology topology,int width,int height)
	{
		// Sized on the reduced count, so the cell size returned from createGraphics is about twice
		// the point spacing used for positions.
		int rs = (topology.dimensions()[1]-1)/2;
		int cs = (topology.dimensions()[0]-1)/2;
		int marX = marginX(topology,width,height);
		int marY = marginY(topology,width,height);
		
		int spacingX = (int)((width-marX)/(cs+0.5));
		spacingX = (spacingX / 2) * 2 + 1;
		int spacingY = (int)((height-marY)/(rs+0.5));
		spacingY = (spacingY / 2) * 2 + 1;
		return Math.min(spacingX,spacingY);
	}
	
	@Override
	protected void drawGrid(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) 
	{
		
	}
	
	@Override
	protected void drawLabels(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) 
	{
		// Recomputed first so spacing and offsets match the full point grid.
		prepareGrid(t,width,height);
		Labels.labelSquareGrid(g2dBoard, spacing, spacing, cols*2+1, rows*2+1, 240, offsetX+marginX-spacing/2, offsetY+marginY-spacing/2, offsetX+marginX+(cols*2+1)*spacing-spacing/2, height-offsetY-marginY+spacing-5);
	}
	
	@Override
	protected void drawHandicaps(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) 
	{
		
	}
	
	@Override
	protected void drawSides(Graphics2D g2dBoard,Topology t, int width, int height, Color lo, Color hi)
	{
		
	}

	@Override
	protected List<XYZ> getPositions(Topology t, int width, int height)
	{
		List<XYZ> positions = new ArrayList<XYZ>();
		prepareGrid(t,width,height);
		// Cell c is read row-major, with rows 2*cols+1 points long; every cell gets a position and
		// none is null.
		for(int c = 0;c<t.cellCount();c++)
		{
			int i = c%(2*cols+1);
			int j = c/(2*cols+1);
			
			int x = offsetX+marginX+i*spacing;
			// Flipped so row 0 lies at the bottom of the image.
			int y = height-(offsetY+marginY+j*spacing+1);
			
			positions.add(new XYZ(x,y));
		}
		return positions;
	}
	
	@Override
	protected void drawBoard(Graphics2D g2dBoard,Topology t,int width,int height,Color lo, Color hi)
	{
		/* Draw the board stuff first, then the labels last so that they don't get obscured. */
		prepareGrid(t,width,height);
		g2dBoard.setColor(new Color(69,67,67));
		// Dots are 60% of a spacing wide and are drawn only where both indices are even.
		int dotSize = (int)(spacing*0.6);
		for(int c = 0;c<t.cellCount();c++)
		{
			int i = c%(2*cols+1);
			int j = c/(2*cols+1);
			
			int x = offsetX+marginX+i*spacing;
			int y = height-(offsetY+marginY+j*spacing+1);
			
			if((i & 1) == 0 && (j & 1) == 0)
			{
				g2dBoard.fillOval(x-dotSize/2, y-dotSize/2, dotSize, dotSize);
			}
		}
	}
	
	@Override
	protected BufferedImage drawTable(Topology t,int width,int height,Color lo,Color hi)
	{
		return FeltTexture.createWhiteBackground(width, height);
	}
	
}

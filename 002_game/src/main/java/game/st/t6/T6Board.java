/*
 * Lays out and paints a rectangular board whose grid lines join cell centres, over a background
 * image made by running a life simulation. cellSize picks an odd pixel spacing that fits the grid
 * plus two extra columns. prepare turns that spacing into the offset and margin fields. Each
 * drawing method and getPositions calls prepare first, so they all use the same geometry for the
 * given size.
 */
package game.st.t6;

import aiai.core.graphics.Colours;
import aiai.core.graphics.FastLife;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.RectangleBoard;
import world.board.skin.components.Cells;
import world.board.skin.components.Labels;

public class T6Board extends RectangleBoard 
{
/**
 * Allow not-square grids.
*/
	final int CELL_SIZE = 3; // pixel size of a cell in the background life pattern

  @Override
	public int cellSize(Topology topology,int width, int height)
	{ final int r = topology.dimensions()[1];
	  final int c = topology.dimensions()[0]+2;
	  // The divisor counts two spare columns plus half a cell, and /2*2+1 makes the spacing odd;
	  // e.g. width 800 with 8 columns gives 760/10.5 = 72, which becomes 73.
	  int spacingX = ((int)((0.95*width)/(c+0.5)))/2*2 + 1;
	  int spacingY = ((int)((0.95*height)/(r+0.5)))/2*2 + 1;  
	  return Math.min(spacingX,spacingY);
	}
	
@Override
public void prepare(Topology t,int width,int height) 
	{ spacing = cellSize(t,width,height);
	  sW = spacing*cols;
	  sH = spacing*rows;
	  // Centres the grid area; cols and rows are inherited fields, so the offsets are only right
	  // when they match the topology.
	  offsetX = (width-sW)>>1;
	  offsetY = (height-sH)>>1;
	  marginX = spacing/2;
	  marginY = spacing/2;
	}
@Override
protected BufferedImage drawTable(Topology t,int width, int height,Color lo,Color hi)
{		        
    FastLife fl = new FastLife(width/CELL_SIZE, height/CELL_SIZE);

    // run the life pattern for about 100ms before rendering it
    long time = System.currentTimeMillis();
    int count = 0;
    // The number of generations depends on machine speed, so the background pattern differs from
    // run to run.
    while(System.currentTimeMillis()-time<100)
    	{ count++;
    	  fl.advance();
    	}
         
    System.out.println(count+" frames rendered in 100ms");
    return fl.render(Colours.RED.getColour(), width/CELL_SIZE, height/CELL_SIZE, CELL_SIZE);
}

@Override
public void drawBoard(Graphics2D g2d,Topology t,int width, int height,Color lo,Color hi)
{ 
}

@Override
public void drawGrid(Graphics2D g2d,Topology t,int width, int height,Color lo,Color hi)
{
	prepare(t,width,height);
	final int COLS = t.dimensions()[0];
	final int ROWS = t.dimensions()[1];
	int row,col;

	Line2D line;
	for (col = 0; col < COLS; col++)
		{ line = new Line2D.Double(offsetX+marginX+col*spacing, offsetY+marginY, 
						  offsetX+marginX+col*spacing, offsetY+marginY+(ROWS-1)*spacing);
		  ImageProcessing.drawWithGlowingOutline(g2d, Colours.FLUORESCENT_GREEN.getColour(), line, 3, spacing/10, 2);
		}
	for (row = 0; row < ROWS; row++)
		{ line = new Line2D.Double(offsetX+marginX, offsetY+marginY+row*spacing,
						  offsetX+marginX+(COLS-1)*spacing, offsetY+marginY+row*spacing);
		  ImageProcessing.drawWithGlowingOutline(g2d, Colours.FLUORESCENT_GREEN.getColour(), line, 3, spacing/10, 2);
		}
}

@Override
public void drawLabels(Graphics2D g2d,Topology t,int width, int height,Color lo,Color hi)
{	
	prepare(t,width,height);
	// now label the grid
	Labels.labelSquareGrid(g2d,spacing,spacing,cols,rows,
	        48,
			offsetX+marginX,offsetY+marginY,
			offsetX+marginX+(cols-1)*spacing,height-offsetY+spacing/2+3);		
	
	// The second pass starts marginX further left and ends marginY higher than the first.
	Labels.labelSquareGrid(g2d,spacing,spacing,cols,rows,
	        192,
			offsetX,offsetY+marginY,
			offsetX+marginX+(cols-1)*spacing,height-offsetY-marginY+spacing/2+3);		
}

@Override
public List<XYZ> getPositions(Topology t,int width,int height)
{	
	List<XYZ> positions = new ArrayList<XYZ>();
	this.prepare(t,width,height);

	// the board cells
	Cells.generateCells(positions, t, offsetX+marginX,offsetY+marginY,width,height,spacing,true);
	
	// extra cells in two columns on each side of the board, one row per half spacing
	final int ROWS = t.dimensions()[1];
	int row = 0;
	int col = 0;
	
	// Appends ROWS*2 rows of four positions after the board cells, so an extra position sits at
	// board-cell count + row*4 + col; with 8 rows that adds 64 positions, half a spacing apart
	// vertically.
	for (row = 0; row < ROWS*2; row++)
		for (col = 0; col < 4; col++)
		{	int x = 0;
			switch(col)
			{
			// Columns 0 and 1 sit one full and one half spacing left of offsetX+marginX/2; columns
			// 2 and 3 mirror them from the right edge.
			case 0: x = offsetX+marginX/2-spacing; break;
			case 1: x = offsetX+marginX/2-spacing/2; break;
			case 2: x = width-(offsetX+marginX/2)+spacing; break;
			case 3: x = width-(offsetX+marginX/2)+spacing/2; break;
			}	
			positions.add( new XYZ(x,offsetY+marginY+spacing/2*row));
		}
	return positions;
}
}

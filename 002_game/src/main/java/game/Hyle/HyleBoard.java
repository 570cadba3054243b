/*
 * Computes screen positions for a rectangular board that also keeps spots around the grid for pawn
 * stacks. cellSize sizes cells as if the grid had two extra rows and columns. getPositions first
 * calls prepare to set the inherited spacing, margins and offsets. It then lists the grid cells
 * row by row from the bottom, followed by a hold spot, a left column, a row above, a right column,
 * and three spots near each top corner.
 */
package game.Hyle;

import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.util.ArrayList;
import java.util.List;

import world.board.skin.RectangleBoard;

public class HyleBoard extends RectangleBoard
{

	@Override
	public int cellSize(Topology topology,int width,int height)
	{
		int rs = topology.dimensions()[1] + 2;			// Allow for pawn stacks
		int cs = topology.dimensions()[0] + 2;			// Allow for pawn Stacks
		int mX = marginX(topology,width,height);
		int mY = marginY(topology,width,height);
		// Dividing by 2, multiplying by 2 and adding 1 makes the spacing odd; e.g. 800 pixels over
		// 7 columns gives (int)(800 / 7.5) = 106, then 107.
		int spacingX = (int)((width - mX) / (cs + 0.5)) / 2 * 2 + 1;
		int spacingY = (int)((height - mY) / (rs + 0.5)) / 2 * 2 + 1;
		
		return Math.min(spacingX,spacingY);

	}

	/**
	 * Two extra rows of cells used for Pawn stackings
	 */
	@Override
	protected List<XYZ> getPositions(Topology t, int width, int height)
	{
		List<XYZ> positions = new ArrayList<XYZ>();
		prepare(t,width,height);
		
		for (int c = 0; c < t.cellCount(); c++)
		{
			int i = c % cols;
			int j = c / cols;
			int x = offsetX + marginX + i*spacing + spacing/2;
			int y = height - offsetY - marginY - j*spacing - spacing/2 - 1;
			positions.add(new XYZ(x, y));
		}
		
		// Two columns right of the grid, level with the bottom row.
		int xHold = offsetX + marginX + (t.dimensions()[0]+1) * spacing + spacing/2;
		int yHold = height - offsetY - marginY - 0*spacing - spacing/2 - 1;
		positions.add(new XYZ(xHold, yHold));
		
		for (int j = 0; j < t.dimensions()[1];j++)
		{
			int x = offsetX + marginX -spacing;
			int y = height - offsetY - marginY - j*spacing - spacing/2 - 1;
			positions.add(new XYZ(x, y));
		}
		
		for (int i = 0; i < t.dimensions()[0]; i++)
		{
			int j = t.dimensions()[1];
			int x = offsetX + marginX + i*spacing + spacing/2;
			int y = height - offsetY - marginY - j*spacing - spacing/2 - 1;
			positions.add(new XYZ(x, y));
		}		
		
		for (int j = 0; j < t.dimensions()[1];j++)
		{
			int i = t.dimensions()[0];
			int x = offsetX + marginX + i*spacing + spacing/2;
			int y = height - offsetY - marginY - j*spacing - spacing/2 - 1;
			positions.add(new XYZ(x, y));
		}		
		
		// Filled from the inside out: x is 1.5, 1, then 0.5 spacings.
		for(int i=2;i>-1;i--)
		{
			positions.add(new XYZ(spacing*(i+1)/2,spacing/2));
		}
		
		for(int i=0;i<3;i++)
		{
			positions.add(new XYZ(width-spacing*(i+1)/2,spacing/2));
		}
		
		return positions;
	}

}

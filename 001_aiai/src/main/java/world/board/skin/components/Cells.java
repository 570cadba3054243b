package world.board.skin.components;

import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.util.List;

/**
 * Cell position generation shared by board skins.
 */
public final class Cells
{
	private Cells()
	{
	}

	/**
	 * Appends to out the centre of every cell of a square-grid topology, cell k at the grid
	 * position the topology gives it, spacing pixels apart, starting from (x0, y0).
	 *
	 * @param out receives one position per cell, in cell order (null for dead cells)
	 * @param t the topology
	 * @param x0 x of column 0's centre
	 * @param y0 y of row 0's centre, or with flipY of the top row's centre
	 * @param width image width
	 * @param height image height
	 * @param spacing distance between neighbouring centres
	 * @param flipY true to put row 0 at the bottom
	 */
	public static void generateCells(List<XYZ> out, Topology t, int x0, int y0, int width, int height, int spacing, boolean flipY)
	{
		int rows = t.dimensions()[1];
		for (int c = 0; c < t.cellCount(); c++)
		{
			if (t.deadCells()[c])
			{
				out.add(null);
				continue;
			}
			int[] pos = t.getCell(c).gridPos;
			int x = x0 + pos[0] * spacing;
			int y = flipY ? y0 + (rows - 1 - pos[1]) * spacing : y0 + pos[1] * spacing;
			out.add(new XYZ(x, y));
		}
	}
}

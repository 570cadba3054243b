package world.topology;

import aiai.core.world.topology.Cell;
import aiai.core.world.topology.Topology;

/**
 * A rectangular grid of cols x rows square cells, cell id = row*cols + col, row 0 at the bottom.
 * The size is read from "size" (default 8), "cols" and "rows" (each default size). Subclasses
 * choose the directions, each given as a (dx, dy) step.
 */
public abstract class SquareGrid extends Topology
{
	protected int cols;
	protected int rows;

	/**
	 * @return the direction names, in clockwise order
	 */
	protected abstract String[] names();

	/**
	 * @return the {dx, dy} step of each direction, in the order of names()
	 */
	protected abstract int[][] steps();

	@Override
	protected void build()
	{
		int size = intParameter("size", 8);
		cols = intParameter("cols", size);
		rows = intParameter("rows", size);
		if (cols <= 0 || rows <= 0)
			throw new IllegalArgumentException("size must be positive: " + cols + "x" + rows);
		parameters.put("size", size);
		parameters.put("cols", cols);
		parameters.put("rows", rows);
		dimensions = new int[] {cols, rows};
		directionNames = names();
		cells = new Cell[cols * rows];
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				cells[r * cols + c] = new Cell(r * cols + c, new int[] {c, r}, false);
	}

	@Override
	protected int step(int cell, int dirn)
	{
		int[] d = steps()[dirn];
		int c = cell % cols + d[0];
		int r = cell / cols + d[1];
		if (c < 0 || c >= cols || r < 0 || r >= rows)
			return -1;
		return r * cols + c;
	}

	@Override
	protected void addRegions()
	{
		int[] bottom = liveCellsWhere(c -> c / cols == 0);
		int[] top = liveCellsWhere(c -> c / cols == rows - 1);
		int[] left = liveCellsWhere(c -> c % cols == 0);
		int[] right = liveCellsWhere(c -> c % cols == cols - 1);
		addRegion("bottom", bottom);
		addRegion("top", top);
		addRegion("left", left);
		addRegion("right", right);
		addRegion("S", bottom);
		addRegion("N", top);
		addRegion("W", left);
		addRegion("E", right);
	}
}

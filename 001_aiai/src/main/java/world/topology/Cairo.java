package world.topology;

import aiai.core.world.topology.Cell;
import aiai.core.world.topology.Topology;

import java.util.Arrays;

/**
 * The Cairo pentagonal tiling: a grid of cols x rows points (from "size", "cols", "rows"), each
 * holding two pentagons. At a point whose x and y have the same parity the pair is vertical
 * (k=0 below, k=1 above the point), otherwise horizontal (k=0 left, k=1 right). A cell's grid
 * position is {x, y, k}, its id (y*cols + x)*2 + k, and its name the point's name with "S", "N",
 * "W" or "E" (e.g. "a1S").
 * <p>
 * Every pentagon has five neighbours; direction d is the d-th of them in anticlockwise order,
 * starting from the first anticlockwise of straight right, so directions are local to a cell.
 */
public class Cairo extends Topology
{
	/** Distance of a cell's centre from its point, in grid spacings. */
	private static final double OFFSET = 0.36787944117144233;
	/** Candidate neighbours: the same point and the four orthogonal points. */
	private static final int[][] POINTS = {{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}};

	protected int cols;
	protected int rows;

	public Cairo()
	{
	}

	/**
	 * @return the centre of the cell at grid position {x, y, k}, in grid spacings
	 */
	private static double[] centre(int[] p)
	{
		boolean vertical = (p[0] & 1) == (p[1] & 1);
		double sign = p[2] == 0 ? -1 : 1;
		return vertical ? new double[] {p[0], p[1] + sign * OFFSET} : new double[] {p[0] + sign * OFFSET, p[1]};
	}

	/**
	 * @param coords grid position {x, y, k} of a cell (the grid is unbounded)
	 * @param dirn direction 0-4
	 * @return grid position of the cell's neighbour in that direction
	 */
	public static int[] nextGridPos(int[] coords, int dirn)
	{
		double[] c = centre(coords);
		int[][] found = new int[5][];
		double[] angles = new double[5];
		int n = 0;
		for (int[] d : POINTS)
		{
			for (int k = 0; k < 2; k++)
			{
				int[] p = {coords[0] + d[0], coords[1] + d[1], k};
				if (Arrays.equals(p, coords))
					continue;
				double[] o = centre(p);
				double dx = o[0] - c[0], dy = o[1] - c[1];
				// Neighbours are about 0.74 away; the next nearest cells are over 1.0 away.
				if (dx * dx + dy * dy < 0.81 && n < 5)
				{
					found[n] = p;
					double a = Math.atan2(dy, dx);
					angles[n++] = a < 0 ? a + 2 * Math.PI : a;
				}
			}
		}
		// Sort by angle (five entries, insertion sort).
		for (int i = 1; i < n; i++)
			for (int j = i; j > 0 && angles[j] < angles[j - 1]; j--)
			{
				double ta = angles[j]; angles[j] = angles[j - 1]; angles[j - 1] = ta;
				int[] tp = found[j]; found[j] = found[j - 1]; found[j - 1] = tp;
			}
		return found[dirn];
	}

	@Override
	protected void build()
	{
		int size = intParameter("size", 6);
		cols = intParameter("cols", size);
		rows = intParameter("rows", size);
		if (cols <= 0 || rows <= 0)
			throw new IllegalArgumentException("size must be positive: " + cols + "x" + rows);
		parameters.put("size", size);
		dimensions = new int[] {cols, rows};
		directionNames = new String[] {"1", "2", "3", "4", "5"};
		cells = new Cell[cols * rows * 2];
		for (int y = 0; y < rows; y++)
			for (int x = 0; x < cols; x++)
				for (int k = 0; k < 2; k++)
				{
					int id = (y * cols + x) * 2 + k;
					cells[id] = new Cell(id, new int[] {x, y, k}, false);
				}
	}

	@Override
	protected int step(int cell, int dirn)
	{
		return calcCellId(nextGridPos(cells[cell].gridPos, dirn));
	}

	@Override
	protected String describe(Cell cell)
	{
		int[] p = cell.gridPos;
		boolean vertical = (p[0] & 1) == (p[1] & 1);
		String side = vertical ? (p[2] == 0 ? "S" : "N") : (p[2] == 0 ? "W" : "E");
		return columnName(p[0]) + (p[1] + 1) + side;
	}
}

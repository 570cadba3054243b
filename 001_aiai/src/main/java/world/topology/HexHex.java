package world.topology;

import aiai.core.world.topology.Cell;
import aiai.core.world.topology.Topology;

/**
 * A hexagon of hexagonal cells with "size" cells per side (default 4). Cells lie on a
 * (2*size-1)-square grid of columns and rows, row 0 at the bottom, each row shifted half a cell
 * right of the one below: (col, row) is on the board when size-1 <= col+row <= 3*(size-1). Every
 * grid position is a cell (id row*(2*size-1) + col); those off the hexagon are dead. The bottom
 * row is "d1".."g1" and the top row "a7".."d7" for size 4.
 * <p>
 * Directions, clockwise: NE=0, E=1, SE=2, SW=3, W=4, NW=5 (opposite = d+3). Regions: each side
 * "D1-D2-side" for consecutive directions (e.g. "NW-NE-side" is the top row), each "D-wards"
 * (the cells with no neighbour in direction D), and "top"/"bottom".
 */
public class HexHex extends Topology
{
	private static final String[] NAMES = {"NE", "E", "SE", "SW", "W", "NW"};
	/** {dcol, drow} of each direction. */
	private static final int[][] STEPS = {{0, 1}, {1, 0}, {1, -1}, {0, -1}, {-1, 0}, {-1, 1}};

	protected int size;

	public HexHex()
	{
	}

	@Override
	protected void build()
	{
		size = intParameter("size", 4);
		if (size < 1)
			throw new IllegalArgumentException("size must be positive: " + size);
		parameters.put("size", size);
		int n = 2 * size - 1;
		dimensions = new int[] {n, n};
		directionNames = NAMES;
		cells = new Cell[n * n];
		for (int r = 0; r < n; r++)
			for (int c = 0; c < n; c++)
				cells[r * n + c] = new Cell(r * n + c, new int[] {c, r}, c + r < size - 1 || c + r > 3 * (size - 1));
	}

	@Override
	protected int step(int cell, int dirn)
	{
		int[] p = cells[cell].gridPos;
		// The grid index is filled before the tables are derived.
		return calcCellId(p[0] + STEPS[dirn][0], p[1] + STEPS[dirn][1]);
	}

	@Override
	protected void addRegions()
	{
		int nd = numDirections();
		for (int d = 0; d < nd; d++)
		{
			final int d1 = d, d2 = (d + 1) % nd;
			addRegion(NAMES[d1] + "-" + NAMES[d2] + "-side", liveCellsWhere(c -> adjacencies[c][d1] < 0 && adjacencies[c][d2] < 0));
			addRegion(NAMES[d1] + "-wards", liveCellsWhere(c -> adjacencies[c][d1] < 0));
		}
		addRegion("top", findRegion("NW-NE-side").cellIds);
		addRegion("bottom", findRegion("SE-SW-side").cellIds);
		addDirections("orthogonal", 0, 1, 2, 3, 4, 5);
	}
}

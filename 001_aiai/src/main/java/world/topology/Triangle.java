package world.topology;

import aiai.core.world.topology.Cell;
import aiai.core.world.topology.Topology;

/**
 * A triangle of cells on a triangular lattice, "size" cells per side (default 8): row 0 at the
 * bottom holds size cells, each row up one fewer, shifted half a cell right. Every position of
 * the size x size grid is a cell (id row*size + col); those with col+row >= size are dead.
 * <p>
 * Directions as in HexHex, clockwise: NE=0, E=1, SE=2, SW=3, W=4, NW=5 (opposite = d+3). Regions:
 * the three sides "bottom", "left" and "right", and as on HexHex "D1-D2-side" and "D-wards".
 */
public class Triangle extends Topology
{
	private static final String[] NAMES = {"NE", "E", "SE", "SW", "W", "NW"};
	private static final int[][] STEPS = {{0, 1}, {1, 0}, {1, -1}, {0, -1}, {-1, 0}, {-1, 1}};

	protected int size;

	public Triangle()
	{
	}

	@Override
	protected void build()
	{
		size = intParameter("size", 8);
		if (size < 1)
			throw new IllegalArgumentException("size must be positive: " + size);
		parameters.put("size", size);
		dimensions = new int[] {size, size};
		directionNames = NAMES;
		cells = new Cell[size * size];
		for (int r = 0; r < size; r++)
			for (int c = 0; c < size; c++)
				cells[r * size + c] = new Cell(r * size + c, new int[] {c, r}, c + r >= size);
	}

	@Override
	protected int step(int cell, int dirn)
	{
		int[] p = cells[cell].gridPos;
		return calcCellId(p[0] + STEPS[dirn][0], p[1] + STEPS[dirn][1]);
	}

	@Override
	protected void addRegions()
	{
		addRegion("bottom", liveCellsWhere(c -> cells[c].gridPos[1] == 0));
		addRegion("left", liveCellsWhere(c -> cells[c].gridPos[0] == 0));
		addRegion("right", liveCellsWhere(c -> cells[c].gridPos[0] + cells[c].gridPos[1] == size - 1));
		// As on HexHex: the edge cells facing each direction, and each pair of consecutive ones.
		int nd = numDirections();
		for (int d = 0; d < nd; d++)
		{
			final int d1 = d, d2 = (d + 1) % nd;
			addRegion(NAMES[d1] + "-" + NAMES[d2] + "-side", liveCellsWhere(c -> adjacencies[c][d1] < 0 && adjacencies[c][d2] < 0));
			addRegion(NAMES[d1] + "-wards", liveCellsWhere(c -> adjacencies[c][d1] < 0));
		}
		addDirections("orthogonal", 0, 1, 2, 3, 4, 5);
	}
}

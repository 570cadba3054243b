package game.misc;

import world.topology.SquareGrid;

/**
 * A Hex board: a rhombus of cols x rows hexagonal cells (size x size by default), cell id =
 * row*cols + col, row 0 at the bottom, each row half a cell right of the one below. Directions as
 * in HexHex and Triangle, clockwise: NE=0, E=1, SE=2, SW=3, W=4, NW=5 (opposite = d+3), so its
 * grid positions and directions match the triangle frame YReductionGame embeds it in. Regions as
 * on square grids: "bottom", "top", "left", "right".
 */
public class HexRhombus extends SquareGrid
{
	private static final String[] NAMES = {"NE", "E", "SE", "SW", "W", "NW"};
	private static final int[][] STEPS = {{0, 1}, {1, 0}, {1, -1}, {0, -1}, {-1, 0}, {-1, 1}};

	public HexRhombus()
	{
	}

	@Override
	protected String[] names()
	{
		return NAMES;
	}

	@Override
	protected int[][] steps()
	{
		return STEPS;
	}

	@Override
	protected void addRegions()
	{
		super.addRegions();
		addDirections("orthogonal", 0, 1, 2, 3, 4, 5);
	}
}

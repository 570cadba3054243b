package world.topology;

/**
 * Square grid where each cell connects in all eight directions. Directions are numbered clockwise
 * from NW: NW=0, N=1, NE=2, E=3, SE=4, S=5, SW=6, W=7 (N is towards higher rows).
 */
public class SquareAll extends SquareGrid
{
	private static final String[] NAMES = {"NW", "N", "NE", "E", "SE", "S", "SW", "W"};
	private static final int[][] STEPS = {{-1, 1}, {0, 1}, {1, 1}, {1, 0}, {1, -1}, {0, -1}, {-1, -1}, {-1, 0}};

	public SquareAll()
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
		addDirections("orthogonal", 1, 3, 5, 7);
		addDirections("diagonal", 0, 2, 4, 6);
	}
}

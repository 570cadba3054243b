package world.topology;

/**
 * Square grid where each cell connects only orthogonally. Directions: N=0, E=1, S=2, W=3 (N is
 * towards higher rows).
 */
public class SquareOrtho extends SquareGrid
{
	private static final String[] NAMES = {"N", "E", "S", "W"};
	private static final int[][] STEPS = {{0, 1}, {1, 0}, {0, -1}, {-1, 0}};

	public SquareOrtho()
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
		addDirections("orthogonal", 0, 1, 2, 3);
	}
}

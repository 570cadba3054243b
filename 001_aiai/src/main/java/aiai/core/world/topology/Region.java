package aiai.core.world.topology;

/**
 * A named set of cells of a topology (a side, a corner, a goal area).
 */
public class Region
{
	public final String name;
	/** The cells of the region. */
	public int[] cellIds;

	public Region(String name, int[] cellIds)
	{
		this.name = name;
		this.cellIds = cellIds;
	}
}

package aiai.core.world.topology;

/**
 * One cell of a topology.
 */
public class Cell
{
	/** Index of the cell in its topology. */
	public int cellId;
	/** Grid coordinates of the cell (col, row for square and hex grids). */
	public int[] gridPos;
	/** True for a cell that is part of the grid but not of the board. */
	public boolean isDead;

	public Cell(int cellId, int[] gridPos, boolean isDead)
	{
		this.cellId = cellId;
		this.gridPos = gridPos;
		this.isDead = isDead;
	}
}

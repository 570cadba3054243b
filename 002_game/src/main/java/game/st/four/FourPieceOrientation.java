package game.st.four;

/**
 * How a piece lies on the board: the directions (numbered as in Constants, clockwise from NW) from
 * its key cell to the other cells it covers. A line lies H (key cell and the cell east) or V (key
 * cell and the cell north); an L covers its key cell and the two cells in the directions its name
 * points between, e.g. NE covers north and east; a box covers the cells north, north-east and east.
 */
public enum FourPieceOrientation
{
	BOX(Constants.I_NORTH, Constants.I_NE, Constants.I_EAST),
	DOT(),
	H(Constants.I_EAST),
	V(Constants.I_NORTH),
	NE(Constants.I_NORTH, Constants.I_EAST),
	NW(Constants.I_NORTH, Constants.I_WEST),
	SE(Constants.I_SOUTH, Constants.I_EAST),
	SW(Constants.I_SOUTH, Constants.I_WEST),
	;

	/** Directions from the key cell to the other covered cells. */
	public final int[] directions;

	private FourPieceOrientation(int... directions)
	{
		this.directions = directions;
	}
}

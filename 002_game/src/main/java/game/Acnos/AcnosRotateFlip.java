package game.Acnos;

/**
 * The ways a piece may be turned in place: a quarter turn either way, or a mirror image
 * (left to right). They act on a piece's arrows, a bit set over the eight directions of the
 * square board (NW=0, N=1, NE=2, E=3, SE=4, S=5, SW=6, W=7, clockwise).
 */
public enum AcnosRotateFlip
{
	ROTATE_CW("R"),
	ROTATE_CCW("L"),
	FLIP("F");

	private final String shortName;

	private AcnosRotateFlip(final String shortName)
	{
		this.shortName = shortName;
	}

	/**
	 * @return the letter used in move notation
	 */
	public String shortName()
	{
		return shortName;
	}

	/**
	 * @param arrows bit set of directions
	 * @return the arrows after this turn
	 */
	public int apply(final int arrows)
	{
		int result = 0;
		for (int d = 0; d < 8; d++)
		{
			if ((arrows & (1 << d)) == 0)
				continue;
			final int nd;
			switch (this)
			{
				case ROTATE_CW:
					nd = (d + 2) & 7;
					break;
				case ROTATE_CCW:
					nd = (d + 6) & 7;
					break;
				default:
					// Mirror about the N-S line: NW<->NE, E<->W, SE<->SW.
					nd = (2 - d) & 7;
			}
			result |= 1 << nd;
		}
		return result;
	}
}

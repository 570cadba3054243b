package game.asmv;

/**
 * The values a cell of Actual Size May Vary can hold, with the short name used in move notation
 * and the index of the DiscSkin colour it is drawn with: NULL (-2) a block placed at setup, DEAD
 * (-1) a killed cell, NONE (0) an empty cell, then the colours 1.. handed out by the .mgl's
 * "colourCounts" (whose entry 0 stays 0, since 0 marks an empty cell).
 */
public enum Colours
{
	NULL(-2, "#", 2),
	DEAD(-1, "x", 0),
	NONE(0, "-", 0),
	RED(1, "R", 3),
	BLUE(2, "B", 4),
	YELLOW(3, "Y", 6),
	WHITE(4, "W", 1),
	ORANGE(5, "O", 7),
	GREEN(6, "G", 5);

	/** The value held in a cell. */
	public final int value;
	/** Name in move notation and the colour panel. */
	public final String shortName;
	/** Colour index for DiscSkin.key. */
	public final int index;

	Colours(int value, String shortName, int index)
	{
		this.value = value;
		this.shortName = shortName;
		this.index = index;
	}

	/**
	 * @return the entry for a cell value (NULL, DEAD, NONE or a colour number)
	 */
	public static Colours lookup(int value)
	{
		return values()[value - NULL.value];
	}
}

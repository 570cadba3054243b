package aiai.analysis.arena;

import java.awt.Color;

/**
 * Gives each of n teams its own colour, with hues spread evenly round the colour wheel. The
 * exact colour marks a team's points; the spread colour is a paler version for its confidence
 * band.
 */
public class DistinctColourGenerator
{
	private final Color[] exact;
	private final Color[] spread;

	/**
	 * @param n Number of colours
	 * @param translucent Whether the spread colours are see-through
	 */
	public DistinctColourGenerator(final int n, final boolean translucent)
	{
		exact = new Color[Math.max(1, n)];
		spread = new Color[exact.length];
		for (int i = 0; i < exact.length; i++)
		{
			final float hue = (float) i / exact.length;
			exact[i] = Color.getHSBColor(hue, 0.9f, 0.8f);
			final Color pale = Color.getHSBColor(hue, 0.3f, 1.0f);
			spread[i] = translucent ? new Color(pale.getRed(), pale.getGreen(), pale.getBlue(), 128) : pale;
		}
	}

	/**
	 * @param i Team index (taken modulo the number of colours)
	 * @return Pale colour for the team's confidence band
	 */
	public Color getSpreadColour(final int i)
	{
		return spread[i % spread.length];
	}

	/**
	 * @param i Team index (taken modulo the number of colours)
	 * @return Full colour for the team's points
	 */
	public Color getExactColour(final int i)
	{
		return exact[i % exact.length];
	}
}

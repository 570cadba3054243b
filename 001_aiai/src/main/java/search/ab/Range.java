package search.ab;

/**
 * The alpha-beta window [minValue, maxValue] of a node; a cutoff happens once maxValue <= minValue.
 */
public class Range
{
	public int minValue, maxValue;

	public Range(int min, int max)
	{
		minValue = min;
		maxValue = max;
	}

	@Override
	public String toString()
	{
		return "[" + minValue + ", " + maxValue + "]";
	}
}

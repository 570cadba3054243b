package aiai.core.utility;

/**
 * Bit operations on board bit sets.
 */
public final class BitTwiddling
{
	private BitTwiddling()
	{
	}

	/** @return the number of set bits. */
	public static int countBits(long bits)
	{
		return Long.bitCount(bits);
	}

	/** @return the number of set bits. */
	public static int countBits(int bits)
	{
		return Integer.bitCount(bits);
	}

	/** @return the position of the lowest set bit (32 if none is set). */
	public static int lowBitPos(int bits)
	{
		return Integer.numberOfTrailingZeros(bits);
	}

	/** @return 1 if the value is 0, else 0, without a branch. */
	public static int oneIfZero(int value)
	{
		return ((value | -value) >>> 31) ^ 1;
	}
}

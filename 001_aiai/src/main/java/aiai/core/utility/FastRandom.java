package aiai.core.utility;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Source of fresh random seeds.
 */
public final class FastRandom
{
	private static final AtomicLong uniquifier = new AtomicLong(System.nanoTime());

	private FastRandom()
	{
	}

	/**
	 * @return a new seed, never 0 or -1 (both mean "no seed").
	 */
	public static long seed()
	{
		long seed;
		do
		{
			seed = mix(uniquifier.addAndGet(0x9E3779B97F4A7C15L) ^ System.nanoTime());
		}
		while (seed == 0 || seed == -1);
		return seed;
	}

	/** The SplitMix64 finaliser. */
	private static long mix(long z)
	{
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		return z ^ (z >>> 31);
	}
}

package aiai.core.utility;

/**
 * Random permutations from a small xorshift generator, one per thread, which is cheaper than
 * java.util.Random.
 */
public final class PermutationEngine
{
	/**
	 * A xorshift64* generator. Not thread safe: use one per thread (see threadLocal).
	 */
	public static final class Rng
	{
		private long state;

		public Rng(long seed)
		{
			state = seed == 0 ? 0x9E3779B97F4A7C15L : seed;
		}

		public long nextLong()
		{
			state ^= state >>> 12;
			state ^= state << 25;
			state ^= state >>> 27;
			return state * 0x2545F4914F6CDD1DL;
		}

		/** @return a value in [0, bound). */
		public int nextInt(int bound)
		{
			return (int) (((nextLong() >>> 32) * bound) >>> 32);
		}
	}

	/** One generator per thread, freshly seeded. */
	public static final ThreadLocal<Rng> threadLocal = ThreadLocal.withInitial(() -> new Rng(FastRandom.seed()));

	private PermutationEngine()
	{
	}

	/**
	 * @return the numbers 0 to n-1 in random order.
	 */
	public static int[] randomPermutation(Rng rand, int n)
	{
		int[] result = new int[n];
		for (int i = 0; i < n; i++)
		{
			// inside-out Fisher-Yates
			int j = rand.nextInt(i + 1);
			result[i] = result[j];
			result[j] = i;
		}
		return result;
	}
}

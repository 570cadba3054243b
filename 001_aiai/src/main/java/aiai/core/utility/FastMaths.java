package aiai.core.utility;

import aiai.core.action.ActionInstance;

import java.util.List;
import java.util.Random;

/**
 * Arithmetic and random helpers used in the inner loops of the searches. The square root terms of
 * the UCB formula are read from tables for small arguments.
 */
public final class FastMaths
{
	private static final int TABLE_SIZE = 1 << 16;
	private static final float[] ROOT_LOG = new float[TABLE_SIZE];
	private static final float[] ROOT_RECIP = new float[TABLE_SIZE];

	static
	{
		for (int n = 0; n < TABLE_SIZE; n++)
		{
			ROOT_LOG[n] = rootLog(n);
			ROOT_RECIP[n] = rootRecip(n);
		}
	}

	private FastMaths()
	{
	}

	private static float rootLog(int n)
	{
		return n <= 1 ? 0f : (float) Math.sqrt(Math.log(n));
	}

	private static float rootRecip(int n)
	{
		return n <= 0 ? Float.POSITIVE_INFINITY : (float) (1.0 / Math.sqrt(n));
	}

	/** @return sqrt(ln n), 0 for n of 1 or less. */
	public static float intRootLog(int n)
	{
		return n >= 0 && n < TABLE_SIZE ? ROOT_LOG[n] : rootLog(n);
	}

	/** @return 1 / sqrt(n), infinite for n of 0 or less, so unvisited nodes come first in UCB. */
	public static float intRootRecip(int n)
	{
		return n >= 0 && n < TABLE_SIZE ? ROOT_RECIP[n] : rootRecip(n);
	}

	/** @return a / b, or 0 if b is 0 (the mean of no samples). */
	public static float divideByInt(int a, int b)
	{
		return b == 0 ? 0f : (float) a / b;
	}

	/**
	 * @return the numbers 0 to n-1 in random order.
	 */
	public static int[] randomPermutation(Random r, int n)
	{
		int[] result = new int[n];
		for (int i = 0; i < n; i++)
		{
			// inside-out Fisher-Yates
			int j = r.nextInt(i + 1);
			result[i] = result[j];
			result[j] = i;
		}
		return result;
	}

	/**
	 * Shuffles the array in place.
	 */
	public static void scramble(Random r, int[] a)
	{
		for (int i = a.length - 1; i > 0; i--)
		{
			int j = r.nextInt(i + 1);
			int t = a[i];
			a[i] = a[j];
			a[j] = t;
		}
	}

	/**
	 * @return n equal weights that sum to 1.
	 */
	public static double[] flatDistribution(int n)
	{
		double[] result = new double[n];
		java.util.Arrays.fill(result, 1.0 / n);
		return result;
	}

	/**
	 * Picks an index with a probability in proportion to its weight (a dart thrown at the weights laid
	 * end to end). The weights need not sum to 1.
	 */
	public static int selectRandom(Random r, double[] weights)
	{
		double sum = 0;
		for (double w : weights)
			sum += w;
		double dart = r.nextDouble() * sum;
		int selected = 0;
		while (selected < weights.length - 1 && dart >= weights[selected])
		{
			dart -= weights[selected];
			selected++;
		}
		return selected;
	}

	/**
	 * @return the indices of the actions ordered by ascending priority (forcing actions first); equal
	 * priorities keep their order.
	 */
	public static int[] priorityOrdering(List<? extends ActionInstance> actions)
	{
		int n = actions.size();
		long[] keyed = new long[n];
		for (int i = 0; i < n; i++)
			keyed[i] = ((long) actions.get(i).priority() << 32) | i;
		java.util.Arrays.sort(keyed);
		int[] result = new int[n];
		for (int i = 0; i < n; i++)
			result[i] = (int) keyed[i];
		return result;
	}
}

package aiai.core.utility;

import java.util.Random;

/**
 * Zobrist hash tables. The keys come from a generator seeded from the class name, so a class gets the
 * same keys on every run and stored hashes (opening books, logs) stay valid.
 */
public final class HashGenerator
{
	private HashGenerator()
	{
	}

	/**
	 * @return a generator whose stream depends only on the class's name.
	 */
	public static Random classRng(Class<?> c)
	{
		// FNV-1a over the name; String.hashCode alone would give only 32 bits of seed.
		long seed = 0xcbf29ce484222325L;
		for (char ch : c.getName().toCharArray())
		{
			seed ^= ch;
			seed *= 0x100000001b3L;
		}
		return new Random(seed);
	}

	public static long[] hashArray1D(Random r, int n)
	{
		long[] result = new long[n];
		for (int i = 0; i < n; i++)
			result[i] = r.nextLong();
		return result;
	}

	public static long[][] hashArray2D(Random r, int n, int m)
	{
		long[][] result = new long[n][];
		for (int i = 0; i < n; i++)
			result[i] = hashArray1D(r, m);
		return result;
	}

	public static long[][][] hashArray3D(Random r, int n, int m, int k)
	{
		long[][][] result = new long[n][][];
		for (int i = 0; i < n; i++)
			result[i] = hashArray2D(r, m, k);
		return result;
	}

	/**
	 * Hash of a 64 bit board: the XOR, over its eight bytes b, of h[rowOffset + b][value of byte b].
	 *
	 * @param h a table of at least rowOffset + 8 rows of 256 keys
	 */
	public static long bitboardHash(long[][] h, long bits, int rowOffset)
	{
		long result = 0;
		for (int b = 0; b < 8; b++)
			result ^= h[rowOffset + b][(int) ((bits >>> (b << 3)) & 0xFF)];
		return result;
	}
}

package aiai.core.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class RandomStreamsTest
{
	@Test
	public void hashesRepeatPerClassAndSeed()
	{
		// stored hashes (books, logs) rely on the same keys for a class on every run
		long[][] a = HashGenerator.hashArray2D(HashGenerator.classRng(String.class), 16, 256);
		long[][] b = HashGenerator.hashArray2D(HashGenerator.classRng(String.class), 16, 256);
		assertArrayEquals(a, b);
		assertNotEquals(a[0][0], HashGenerator.hashArray1D(HashGenerator.classRng(Integer.class), 1)[0]);

		// bitboard hash: XOR of one key per byte, at the given row offset
		long bits = 0x0102L;
		assertEquals(a[8][2] ^ a[9][1] ^ a[10][0] ^ a[11][0] ^ a[12][0] ^ a[13][0] ^ a[14][0] ^ a[15][0],
				HashGenerator.bitboardHash(a, bits, 8));

		assertArrayEquals(FastMaths.randomPermutation(new Random(7), 50), FastMaths.randomPermutation(new Random(7), 50));
		int[] p = FastMaths.randomPermutation(new Random(7), 50);
		Arrays.sort(p);
		for (int i = 0; i < p.length; i++)
			assertEquals(i, p[i]);
		int[] q = PermutationEngine.randomPermutation(new PermutationEngine.Rng(7), 50);
		assertArrayEquals(q, PermutationEngine.randomPermutation(new PermutationEngine.Rng(7), 50));
		Arrays.sort(q);
		assertEquals(49, q[49]);
	}

	@Test
	public void randomChoiceFollowsWeights()
	{
		// a chance turn picks by weight: a zero weight is never chosen
		Random r = new Random(1);
		int[] counts = new int[3];
		for (int i = 0; i < 3000; i++)
			counts[FastMaths.selectRandom(r, new double[] { 1, 0, 3 })]++;
		assertEquals(0, counts[1]);
		assertTrue(counts[2] > 2 * counts[0]);
	}
}

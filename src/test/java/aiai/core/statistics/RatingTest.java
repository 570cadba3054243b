package aiai.core.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The figures behind the win-rate ranges and ELO estimates in the reports and the arena.
 */
public class RatingTest
{
	@Test
	public void bayesianRangeFollowsTheBetaPosterior()
	{
		// 98 games at 50%: Beta(50, 50), sd = sqrt(2500 / (100^2 * 101)) = 0.049752
		BayesianStats even = new BayesianStats(0.5, 98);
		assertEquals(0.5, even.w1, 0.0);
		assertEquals(1.96 * 0.049752, even.range(ConfidenceIntervals.Z95), 1e-5);
		assertEquals(0.5 - 1.96 * 0.049752, even.lowerBound(ConfidenceIntervals.Z95), 1e-5);

		// A clean sweep still has a spread, and the bounds stay within 0..1.
		BayesianStats sweep = new BayesianStats(1.0, 4);
		assertTrue(sweep.range(ConfidenceIntervals.Z95) > 0.2);
		assertEquals(1.0, sweep.upperBound(ConfidenceIntervals.Z95), 0.0);
		assertTrue(sweep.lowerBound(ConfidenceIntervals.Z95) < 1.0);
		assertEquals(0.0, new BayesianStats(0.0, 4).lowerBound(ConfidenceIntervals.Z95), 0.0);
	}

	@Test
	public void eloDifferenceFromScoreShares()
	{
		assertEquals(0, ELO.eloDiff(0.5, 0.5));
		assertEquals(191, ELO.eloDiff(0.75, 0.25));
		assertEquals(-191, ELO.eloDiff(0.25, 0.75));
		// A clean sweep gives a finite difference.
		assertEquals(800, ELO.eloDiff(1.0, 0.0));
	}
}

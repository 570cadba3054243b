/*
 * Checks that a z value or a percentage maps to the highest listed interval it reaches, or to NONE
 * when it reaches none of them.
 */
package aiai.core.statistics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConfidenceIntervalsTest
{
	@Test
	public void intervalsRoundDownToTheBestListedConfidence()
	{
		assertEquals(ConfidenceIntervals.NONE, ConfidenceIntervals.bestInterval(1.0));
		assertEquals(ConfidenceIntervals.Z95, ConfidenceIntervals.bestInterval(2.0));
		assertEquals(ConfidenceIntervals.Z95, ConfidenceIntervals.fromPct(97));
		assertEquals(ConfidenceIntervals.NONE, ConfidenceIntervals.fromPct(80));
	}
}

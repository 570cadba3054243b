package aiai.analysis.arena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.statistics.ConfidenceIntervals;

import org.junit.Test;

/**
 * The arena's tally: results are given from the first mover's view and credited to the teams in
 * half-points, with a running snapshot per team.
 */
public class ArenaResultsTest
{
	@Test
	public void countsWinsDrawsAndLossesFromTheFirstMoversView() throws Exception
	{
		Domain dom = DomainWrapper.defaultForTesting("app/mgl/External/Noughts and Crosses.mgl").initialState();
		ArenaResults results = new ArenaResults(2, 10);
		// Team 0 moves first and wins, draws, loses; then team 1 moves first and wins.
		results.addResult(dom, 1, 0, 1, 5);
		results.addResult(dom, 0, 0, 1, 9);
		results.addResult(dom, -1, 0, 1, 6);
		results.addResult(dom, 1, 1, 0, 7);

		assertEquals(3, results.ptotals[0]);
		assertEquals(5, results.ptotals[1]);
		assertEquals(4, results.pcounts[0]);
		assertEquals(4, results.snapshots[1].count);
		assertEquals(5.0, results.snapshots[1].total, 0.0);
		// Team 1's running score after its second game: a loss then a draw.
		assertEquals(1.0, results.results[1][1].total, 0.0);
		assertEquals(0.625, results.mean(), 1e-9);
		assertTrue(results.summary(ConfidenceIntervals.Z95), results.summary(ConfidenceIntervals.Z95).startsWith("1st player w=2, d=1, l=1 "));
	}
}

package aiai.analysis.statistics;

import static org.junit.Assert.assertEquals;

import aiai.core.domain.DomainWrapper;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class UniquePositionsByDepthTest
{
	@Test
	public void countsDistinctNoughtsAndCrossesPositionsPerPly() throws Exception
	{
		DomainWrapper dw = DomainWrapper.defaultForTesting("app/mgl/External/Noughts and Crosses.mgl");
		List<Long> counts = UniquePositionsByDepth.countByDepth(dw.initialState(), 60.0, null);
		// 9, 9*8, C(9,2)*7 and C(9,2)*C(7,2) distinct boards (no line can be made before ply 5); the
		// last level holds the full boards, at ply 9.
		assertEquals(Arrays.asList(9L, 72L, 252L, 756L), counts.subList(0, 4));
		assertEquals(9, counts.size());
	}
}

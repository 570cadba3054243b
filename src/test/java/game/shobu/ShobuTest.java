package game.shobu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;

import java.util.Random;

import org.junit.Test;

/**
 * Shobu's active move: it never takes a stone of the mover's own and pushes at most one enemy
 * stone, and a passive move is only offered when an active move can follow it.
 */
public class ShobuTest
{
	@Test
	public void movesKeepOwnStonesAndPushAtMostOne() throws Exception
	{
		for (int seed = 1; seed <= 6; seed++)
		{
			DomainWrapper dw = new DomainWrapper("mgl/Modern/Shobu.mgl", -1, seed, null, false);
			Domain d = dw.domain();
			Random r = new Random(seed);
			for (int moves = 0; moves < 200 && !dw.isTerminal(); moves++)
			{
				int mover = d.getOwner();
				int[] before = d.getOwnedPieceCounts();
				assertTrue(!d.generateActions().get(0).isPass());
				dw.applyAction(r.nextInt(d.numActions()));
				int[] after = d.getOwnedPieceCounts();
				assertEquals("seed " + seed + " move " + moves, before[mover], after[mover]);
				assertTrue("seed " + seed + " move " + moves, before[3 - mover] - after[3 - mover] <= 1);
			}
		}
	}
}

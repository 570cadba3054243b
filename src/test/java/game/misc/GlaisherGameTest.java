package game.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;

import org.junit.Test;

/**
 * Glaisher: six stacks of six are placed in turn; then a turn splits one's stack in a line into
 * rising parts, a part of n landing n cells on, on an empty cell, one's own stack or an enemy
 * stack no higher than n (taking it over), then adds a single piece; joining two opposite sides
 * wins.
 */
public class GlaisherGameTest
{
	private static void play(DomainWrapper dw, String... moves)
	{
		for (String m : moves)
			dw.applyAction(m);
	}

	private static boolean legal(Domain d, String move)
	{
		return DomainUtils.actionIndex(d, move) >= 0;
	}

	@Test
	public void splitsLandByHeightTakeOverLowerStacksAndJoiningSidesWins() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Glaisher.mgl", -1, 1L, null, false);
		Domain d = dw.domain();
		play(dw, "e1", "a5", "e5", "i1", "e9", "a9");
		assertEquals("Red to split a stack", d.stateDescription());
		assertTrue(legal(d, "e1 split 1-2-3 E"));
		assertFalse("4 may not land on Blue's 6 on i1", legal(d, "e1 split 2-4 E"));
		assertFalse("off the board", legal(d, "e5 split 1-5 NE"));
		play(dw, "e1 split 1-2-3 NE", "e1", "a5 split 1-2-3 E", "i5");
		// Blue's stacks of 1, 2 and 3 on b5, c5, d5: 1 may not land on d5, 2 takes c5 over.
		assertFalse(legal(d, "e5 split 1-2-3 W"));
		play(dw, "e5 split 2-4 W", "e5");
		assertEquals(8, d.getOwnedPieceCounts()[1]);
		assertEquals(5, d.getOwnedPieceCounts()[2]);
		play(dw, "i1 split 1-2-3 NW", "d9", "e9 split 1-2-3 SW");
		// e1 to e8 are Red's and e9 is empty: Blue's d9 on the far side joins nothing for Red.
		assertFalse(dw.isTerminal());
		play(dw, "e9");
		assertTrue(dw.isTerminal());
		assertEquals("Red won", d.stateDescription());
	}
}

package game.misc;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;

import java.util.Set;

import org.junit.Test;

/**
 * Clobber rules: every move takes an orthogonally adjacent enemy stone, and the player who cannot
 * take loses.
 */
public class ClobberTest
{
	@Test
	public void stonesTakeOrthogonalNeighboursAndThePlayerWhoCannotLoses() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Clobber.mgl", -1, 1L, null, false);
		Domain d = dw.domain();
		// The full chequered board: one capture for each of the 49 orthogonal pairs.
		assertEquals(49, moves(d).size());
		assertTrue(moves(d).contains("c3-c4"));
		for (String m : new String[] {"a1-b1", "d1-e1", "b2-c2", "e2-f2", "a3-b3", "d3-e3", "b4-c4", "e4-f4", "a5-b5"})
			dw.applyAction(m);
		assertEquals(11, d.getOwnedPieceCounts()[1]);
		assertEquals(10, d.getOwnedPieceCounts()[2]);
		// Only moves onto an orthogonally adjacent white stone are offered.
		assertEquals(Set.of("d5-c5", "d5-d4", "d5-e5", "f5-e5"), moves(d));
		assertFalse(dw.isTerminal());
		// The move itself ends the game, as a search applying it sees.
		Domain c = d.deepCopy();
		c.applyNthAction(DomainUtils.actionIndex(c, "d5-e5"));
		assertEquals(1, c.mcScore(2));
		dw.applyAction("d5-e5");
		// White has no stone next to a black one.
		assertTrue(dw.isTerminal());
		assertEquals(1, d.mcScore(2));
		assertEquals("Black won", d.stateDescription());
	}

	@Test
	public void theGameGoesOnWhileTheMoverCanTakeInOneDirectionOnly() throws Exception
	{
		// After moves 13, 14, 16 and 17 the mover's only captures go right, left, up and down.
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Clobber.mgl", -1, 1L, null, false);
		for (String m : new String[] {"c5-c4", "d3-d4", "b2-b1", "b5-b4", "f4-f3", "a4-a3", "c1-d1", "b4-c4", "e5-e4", "b3-c3",
			"e3-e2", "a2-a1", "f2-f1", "a1-b1", "d2-c2", "d4-e4", "c2-c3"})
		{
			dw.applyAction(m);
			assertFalse(m, dw.isTerminal());
		}
		assertEquals(Set.of("c4-c3"), moves(dw.domain()));
	}
}

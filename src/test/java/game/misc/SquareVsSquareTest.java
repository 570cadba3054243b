package game.misc;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;

import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Square vs Square: after a single opening stone, a turn places a stone on an empty cell and then
 * turns one enemy stone; a 2x2 square of one's own, made by either step, wins.
 */
public class SquareVsSquareTest
{
	/** Both sides' stones: Red a1, a2; Blue b1, g7, g8, h8; Red to place */
	private static final String[] OPENING = {"a1", "h8", "a1->BLACK", "a2", "a1->WHITE", "g8", "a2->BLACK", "b1",
			"a2->WHITE", "g7", "b1->BLACK"};

	private static DomainWrapper opened() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Square vs Square.mgl", -1, 1L, null, false);
		for (String m : OPENING)
			dw.applyAction(m);
		return dw;
	}

	@Test
	public void placeThenTurnAnEnemyStoneAndASquareWins() throws Exception
	{
		DomainWrapper dw = opened();
		Domain d = dw.domain();
		assertEquals(58, moves(d).size());
		assertFalse(moves(d).contains("b1"));
		dw.applyAction("b2");
		assertEquals(1, d.getOwner());
		assertEquals(new TreeSet<>(List.of("b1->WHITE", "g7->WHITE", "g8->WHITE", "h8->WHITE")), moves(d));
		// Turning b1 completes a1 a2 b1 b2.
		dw.applyAction("b1->WHITE");
		assertTrue(dw.isTerminal());
		assertEquals("Red(p1) won", d.stateDescription());

		dw = opened();
		d = dw.domain();
		dw.applyAction("c5");
		dw.applyAction("b1->WHITE");
		assertFalse(dw.isTerminal());
		// Blue's placement on h7 completes g7 g8 h7 h8.
		dw.applyAction("h7");
		assertTrue(dw.isTerminal());
		assertEquals(-1, d.mcScore(1));
		assertEquals(1, d.mcScore(2));
	}
}

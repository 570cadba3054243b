package game.Entrapment;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;

import java.util.Set;

import org.junit.Test;

/**
 * Entrapment: roamers step or jump two cells, never through an enemy roamer or an enemy or
 * neutral barrier, and an own barrier jumped turns neutral; a roamer that cannot move at all is
 * captured, and losing all three loses.
 */
public class EntrapmentGameTest
{
	/**
	 * Black's roamers in the corners a1, g1 and a7, White's beside two of them; White's single
	 * first action walls in a1, and with g1 walled in too Black keeps only a7, shuffling it.
	 */
	private static final String[] OPENING = {"b1", "a1", "f1", "g1", "d4", "a7", "a1N", "a7-a6", "a6-a7", "d4-d5",
			"g1N"};

	private static DomainWrapper opened() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Entrapment.mgl", -1, 1L, null, false);
		for (String m : OPENING)
			dw.applyAction(m);
		return dw;
	}

	@Test
	public void walledInRoamersAreCapturedAndLosingAllThreeLoses() throws Exception
	{
		DomainWrapper dw = opened();
		Domain d = dw.domain();
		assertEquals("Black to move a roamer", d.stateDescription());
		// Only a7 is left; it steps or jumps two cells.
		assertEquals(Set.of("a7-a6", "a7-a5", "a7-b7", "a7-c7"), moves(d));
		for (String m : new String[] {"a7-a6", "a6-a7", "d5-d4", "a7E"})
			dw.applyAction(m);
		// White's barrier on a7's east edge blocks both the step and the jump.
		assertEquals(Set.of("a7-a6", "a7-a5"), moves(d));
		for (String m : new String[] {"a7-a6", "a6-a7", "d4-d5"})
			dw.applyAction(m);
		assertFalse(dw.isTerminal());
		dw.applyAction("a6N");
		assertTrue(dw.isTerminal());
		assertEquals("White won", d.stateDescription());
	}

	@Test
	public void anOwnBarrierJumpedTurnsNeutral() throws Exception
	{
		DomainWrapper dw = opened();
		Domain d = dw.domain();
		// Black's own barrier between a6 and a7, then White's on a7's east edge.
		for (String m : new String[] {"a7-a6", "a6N", "d5-d4", "a7E"})
			dw.applyAction(m);
		assertTrue(moves(d).contains("a6-a7"));
		// Crossed, the barrier is neutral: a7 is shut in and its roamer, Black's last, is taken.
		dw.applyAction("a6-a7");
		assertTrue(dw.isTerminal());
		assertEquals("White won", d.stateDescription());
	}
}

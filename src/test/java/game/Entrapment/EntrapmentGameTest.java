package game.Entrapment;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

import java.util.Set;

import org.junit.Test;

/**
 * Entrapment: roamers are placed on empty cells, then step or jump two cells, over at most one own
 * roamer or own barrier, never through an enemy roamer or an enemy or neutral barrier, and an own
 * barrier jumped turns neutral; barriers go on free edges, and with all 25 laid an own one is
 * moved; a stuck roamer must move or be freed, and is captured if it cannot move at all or
 * another of its side is stuck too; losing all three loses.
 */
public class EntrapmentGameTest
{
	/**
	 * Black's roamers in the corners a1, g1 and a7, White's beside two of them; White's single
	 * first action walls in a1, and with g1 walled in too Black keeps only a7, shuffling it.
	 */
	private static final String[] OPENING = {"b1", "a1", "f1", "g1", "d4", "a7", "a1N", "a7-a6", "a6-a7", "d4-d5",
			"g1N"};

	private static DomainWrapper play(String... moves) throws Exception
	{
		return RulesTesting.play("mgl/Modern/Entrapment.mgl", -1, moves);
	}

	private static DomainWrapper opened() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Entrapment.mgl", -1, 1L, null, false);
		for (String m : OPENING)
			dw.applyAction(m);
		return dw;
	}

	@Test
	public void aRoamerStepsOrJumpsOverOneOwnRoamerOrBarrier() throws Exception
	{
		DomainWrapper dw = play("d4", "e4", "d5", "a5", "c5", "g1", "d4N", "g1-g2", "b4E", "c5-c6", "d2N", "g2-g1",
				"f7E", "c6-c5", "d5E", "g1-g2", "g2-g1");
		// White's barriers d4N, d2N and d5E, Black's b4E. d4 jumps over its own d2N, but not over
		// its own d4N and roamer d5 together, nor over Black's b4E or e4; c5 does not jump over d5
		// and d5E together, nor onto Black's a5; no roamer steps onto d4, d5 or c5.
		assertEquals(Set.of("d4-d3", "d4-d2", "d4-c4", "d5-d6", "d5-d7", "d5-e5", "d5-f5", "d5-b5", "c5-c6", "c5-c7",
				"c5-c4", "c5-c3", "c5-b5"), moves(dw.domain()));
		// A barrier goes on a free edge only.
		dw.applyAction("c5-c6");
		Set<String> second = moves(dw.domain());
		assertTrue(second.contains("d3N"));
		assertFalse(second.contains("d4N") || second.contains("d2N") || second.contains("d5E") || second.contains("b4E"));
	}

	@Test
	public void roamersArePlacedOnEmptyCells() throws Exception
	{
		DomainWrapper dw = play("d4");
		assertFalse(moves(dw.domain()).contains("d4"));
	}

	@Test
	public void aStuckRoamerMustMoveOrBeFreed() throws Exception
	{
		DomainWrapper dw = play("c3", "a3", "a1", "a2", "b2", "c2", "a1E");
		Domain d = dw.domain();
		// White's own a1E leaves a1 no step, but it may still cross it, and no other White
		// roamer is stuck: a1 stays.
		assertEquals(4, d.getOwnedPieceCounts()[1]);
		// Black's a2, between White's a1 and b2 and its own a3, has no step: Black jumps it or
		// moves a3.
		assertEquals(Set.of("a2-a4", "a3-a4", "a3-a5", "a3-b3"), moves(d));
		// White's a1 behind its own a1N and a1E: a1 crosses one, or a2 beyond a1N moves.
		dw = play("a1", "g7", "a2", "g5", "d4", "e7", "a1N", "g7-g6", "g6-g7", "d4-d5", "a1E", "g7-g6", "g6-g7");
		assertEquals(Set.of("a1-b1", "a1-c1", "a2-a3", "a2-a4", "a2-b2", "a2-c2"), moves(dw.domain()));
	}

	@Test
	public void aStuckRoamerIsCapturedWhenAnotherOfItsSideIsStuck() throws Exception
	{
		DomainWrapper dw = play("c2", "c1", "e2", "b1", "d3", "f1", "d3-d2", "f1-e1", "e1E");
		Domain d = dw.domain();
		// Black: three roamers and e1E.
		assertEquals(4, d.getOwnedPieceCounts()[2]);
		// d1 leaves c1 (which may jump b1) and e1 (which may cross its own e1E) no step: one of
		// them is taken.
		dw.applyAction("d2-d1");
		assertEquals(3, d.getOwnedPieceCounts()[2]);
	}

	@Test
	public void aStuckRoamerWithNoLegalJumpIsCaptured() throws Exception
	{
		// White's d4 has its own d5 and d3 beside it, Black's e4 and, after the last move, c4.
		// Over d5 it would also cross its own d4N, over d3 its own d2N: both are two things.
		DomainWrapper dw = play("d4", "e4", "d5", "b4", "d3", "g1", "d4N", "g1-g2", "g2-g1", "d5-d6", "d2N", "g1-g2",
				"g2-g1", "d6-d5", "a7E");
		Domain d = dw.domain();
		assertEquals(6, d.getOwnedPieceCounts()[1]);
		dw.applyAction("b4-c4");
		assertEquals(5, d.getOwnedPieceCounts()[1]);
		// Here Black's d5N stops the jump over d5, and Black's d2 the jump over d3.
		dw = play("d4", "e4", "d5", "d2", "d3", "b4", "a7E", "b4-b5", "d5N", "d3-c3", "c3-d3", "b5-b4");
		d = dw.domain();
		assertEquals(4, d.getOwnedPieceCounts()[1]);
		dw.applyAction("b4-c4");
		assertEquals(3, d.getOwnedPieceCounts()[1]);
	}

	@Test
	public void withAllBarriersLaidAPlayerMovesOneOfItsOwn() throws Exception
	{
		DomainWrapper dw = play("a7", "e5", "b7", "f5", "c7", "g5", "a1E", "g5-g4", "a4N", "a7-a6", "a2E", "g4-g5",
				"a4E");
		Domain d = dw.domain();
		// White lays the rest of its 25 barriers in rows 1 to 3; both sides step back and forth.
		String[] edges = {"b1E", "c1E", "d1E", "e1E", "f1E", "b2E", "c2E", "d2E", "e2E", "f2E", "a3E", "b3E", "c3E", "d3E",
				"e3E", "f3E", "a1N", "b1N", "c1N", "d1N", "e1N", "f1N", "g1N"};
		for (int i = 0; i < edges.length; i++)
			for (String m : new String[] {i % 2 == 0 ? "a6-a7" : "a7-a6", edges[i], "g5-g4", "g4-g5"})
				dw.applyAction(m);
		dw.applyAction("a7-a6");
		// No barrier left to lay: one of White's is moved, not Black's a4N or a4E.
		Set<String> second = moves(d);
		assertFalse(second.contains("d6N"));
		assertTrue(second.contains("a1N-d6N"));
		assertTrue(second.contains("a1E-d6N"));
		assertFalse(second.contains("a4N-d6N") || second.contains("a4E-d6N"));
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
		assertEquals(1, d.getOwnedPieceCounts()[0]);
		assertTrue(dw.isTerminal());
		assertEquals("White won", d.stateDescription());
	}
}

package game.misc;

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
 * Delta rules: two placing turns, then a piece slides at least two cells over empty ones and
 * leaves a new piece on the cell before where it stops (the fourth turn may still place); with nine
 * pieces the mover instead shifts another of its pieces into that cell. Four in a line win, and a
 * player who cannot slide loses.
 */
public class DeltaTest
{
	private static DomainWrapper play(String... moves) throws Exception
	{
		return RulesTesting.play("mgl/Modern/Delta.mgl", -1, moves);
	}

	@Test
	public void piecesSlideTwoOrMoreAndFourInALineWins() throws Exception
	{
		DomainWrapper dw = play("a1", "e5");
		Domain d = dw.domain();
		// No placing now; e5 stops the diagonal.
		assertEquals(Set.of("a1-a3", "a1-a4", "a1-a5", "a1-c1", "a1-d1", "a1-e1", "a1-c3", "a1-d4"), moves(d));
		dw.applyAction("a1-a5");
		assertEquals(2, d.getOwnedPieceCounts()[1]);
		Set<String> fourth = moves(d);
		assertTrue(fourth.contains("b1"));
		assertTrue(fourth.contains("e5-c5"));
		assertFalse(fourth.contains("a5"));
		assertFalse(fourth.contains("e5-d5"));
		for (String m : new String[] {"b1", "a4-a1", "b1-b3"})
			dw.applyAction(m);
		assertFalse(dw.isTerminal());
		// a5 to a3 leaves a new piece on a4: a1 to a4.
		dw.applyAction("a5-a3");
		assertTrue(dw.isTerminal());
		assertEquals(1, d.mcScore(1));
		assertEquals("White won", d.stateDescription());
	}

	@Test
	public void withNinePiecesASlideIsFollowedByShiftingAnotherPiece() throws Exception
	{
		DomainWrapper dw = play("a4", "a1", "a4-e4", "a1-c3", "d4-a4", "c3-e3", "a4-a2", "d3-b3", "e4-c4", "c3-c1",
			"d4-d1", "b2-d4", "c4-e2", "c1-a1", "a3-c1", "c3-c5", "a2-a5", "c5-e5");
		Domain d = dw.domain();
		assertEquals(9, d.getOwnedPieceCounts()[1]);
		dw.applyAction("a5-c5");
		// No new piece on b5: White, still to move, shifts there one of its pieces other than c5.
		assertEquals(9, d.getOwnedPieceCounts()[1]);
		assertEquals(Set.of("...c1-b5", "...d1-b5", "...b2-b5", "...d2-b5", "...e2-b5", "...d3-b5", "...a4-b5", "...b4-b5"),
			moves(d));
		for (String m : new String[] {"...c1-b5", "a1-a3", "...c4-a2", "c5-c3"})
			dw.applyAction(m);
		assertFalse(dw.isTerminal());
		// The shift d2 to c4 completes White's diagonal b5 to e2.
		dw.applyAction("...d2-c4");
		assertTrue(dw.isTerminal());
		assertEquals(1, d.mcScore(1));
	}

	@Test
	public void aPlayerWhoCannotSlideLoses() throws Exception
	{
		DomainWrapper dw = play("a1", "e5", "a1-a4", "b5", "a3-e3", "e5-c5");
		assertFalse(dw.isTerminal());
		// White's b4, c4, d3 and e3 leave none of b5, c5, d5 two free cells in a line.
		dw.applyAction("a4-c4");
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(1));
	}
}

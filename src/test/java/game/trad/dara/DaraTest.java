package game.trad.dara;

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
 * Dara rules: a drop may not make three in a row, a move that makes three lets the same player
 * capture any enemy piece, and a move may not make four.
 */
public class DaraTest
{
	/** A checkerboard drop: no two pieces of one side touch, so no drop makes a line. */
	private static final String[] P1 = {"a1", "c1", "e1", "b2", "d2", "f2", "a3", "c3", "e3", "b4", "d4", "f4"};
	private static final String[] P2 = {"b1", "d1", "f1", "a2", "e2", "b3", "d3", "f3", "a4", "c4", "e4", "b5"};

	@Test
	public void dropsMayNotMakeThreeAndMovesCaptureThroughLinesOfThree() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Classic/Dara.mgl", -1, 1L, null, false);
		Domain d = dw.domain();
		dw.applyAction("a5");
		dw.applyAction("f5");
		dw.applyAction("b5");
		dw.applyAction("e5");
		assertFalse(moves(d).contains("c5"));
		assertTrue(moves(d).contains("d5"));

		dw = new DomainWrapper("mgl/Classic/Dara.mgl", -1, 1L, null, false);
		d = dw.domain();
		for (int i = 0; i < P1.length; i++)
		{
			dw.applyAction(P1[i]);
			dw.applyAction(P2[i]);
		}
		// Dropping is over; b2 to c2 makes the line c1-c2-c3.
		assertTrue(moves(d).contains("b2-c2"));
		dw.applyAction("b2-c2");
		assertEquals(1, d.getOwner());
		Set<String> captures = moves(d);
		assertEquals(12, captures.size());
		assertTrue(captures.contains("xc4"));
		dw.applyAction("xc4");
		assertEquals(2, d.getOwner());
		assertEquals(11, d.getOwnedPieceCounts()[2]);
		dw.applyAction("b5-a5");
		// Filling c4 now would make c1-c4 a line of four.
		assertFalse(moves(d).contains("b4-c4"));
		assertFalse(moves(d).contains("d4-c4"));
		assertTrue(moves(d).contains("d4-d5"));
	}

	/**
	 * A game: lines of three made at either end of a move capture, and the player left with two
	 * pieces loses; a player who cannot move loses too.
	 */
	@Test
	public void playerLeftWithTwoPiecesOrUnableToMoveLoses() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Classic/Dara.mgl", -1, "c5", "f4", "b3", "a2", "d3", "e5", "d4", "f1", "f3",
				"e3", "b5", "a5", "f2", "a3", "b1", "c1", "c4", "e2", "a4", "d5", "c2", "d1", "f5", "b2", "c4-c3", "xe3",
				"d1-e1", "c5-c4", "xe5", "a2-a1", "c2-d2", "xa1", "b2-a2", "c4-b4", "xa5", "c1-c2", "b4-c4", "c2-b2", "a4-b4",
				"xa2", "a3-a2", "d3-e3", "a2-a1", "e3-d3", "xa1", "b2-a2", "b3-b2", "e1-d1", "f3-e3", "xf1", "f4-e4", "d2-c2",
				"xa2", "d1-c1", "d3-d2", "xd5", "e2-e1", "d4-d3");
		assertFalse(dw.isTerminal());
		dw.applyAction("xe1");
		assertTrue(dw.isTerminal());
		assertEquals(2, dw.domain().getOwnedPieceCounts()[2]);
		assertEquals(1, dw.domain().mcScore(1));
		assertEquals(-1, dw.domain().mcScore(2));

		// Every drop left to Black would make three in a row.
		dw = RulesTesting.play("mgl/Classic/Dara.mgl", -1, "f2", "b1", "e5", "c2", "a1", "d3", "e1", "a3", "d1", "b2", "b5",
				"c3", "e2", "f4", "c5", "a4", "b4", "d4", "f5", "f1", "f3");
		assertTrue(dw.domain().generateActions().get(0).isPass());
		dw.applyAction("Pass");
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(1));
		assertEquals(-1, dw.domain().mcScore(2));
	}
}

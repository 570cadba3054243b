package game.trad.dara;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;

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
}

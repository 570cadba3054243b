package game.rey_alicea;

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
 * MultiShot rules: after the first turn a queen moves only to a cell seen from a half marker or
 * beyond itself on a half marker's line; its first shot completes a half marker it sees, its
 * second leaves a new one; a player who cannot act loses.
 */
public class MultiShotTest
{
	private static DomainWrapper play(String... moves) throws Exception
	{
		return RulesTesting.play("mgl/Rey Alicea/MultiShot.mgl", -1, moves);
	}

	@Test
	public void queensMoveOnHalfMarkerLinesAndShootThem() throws Exception
	{
		// A first move goes anywhere a queen can, but not onto or over a queen: a1 up to a4 and
		// along the diagonal to d4.
		assertEquals(Set.of("a1-a2", "a1-a3", "a1-a4", "a1-b2", "a1-c3", "a1-d4"),
				RulesTesting.movesFrom(play().domain(), "a1"));
		// White's first turn moves freely and leaves half markers on a1 and a2.
		DomainWrapper dw = play("a1-a3", "a1", "a2");
		Domain d = dw.domain();
		assertEquals(2, d.getOwner());
		Set<String> moves = moves(d);
		// e2 is seen from a2; e4 and e3, on the way, are not.
		assertTrue(moves.contains("e5-e2"));
		assertFalse(moves.contains("e5-e4"));
		assertTrue(moves.contains("d5-d4"));
		dw.applyAction("d5-d4");
		// d4 sees only the half marker on a1: the one shot that completes a marker.
		assertEquals(Set.of("a1"), moves(d));
		dw.applyAction("a1");
		assertEquals(2, d.getOwner());
		assertFalse(moves(d).contains("a2"));
		dw.applyAction("e3");
		assertEquals(1, d.getOwner());
		moves = moves(d);
		// a4 lies beyond a3 on the line from a2; b4 is seen from no half marker.
		assertTrue(moves.contains("a3-a4"));
		assertFalse(moves.contains("b1-b4"));
		assertTrue(moves.contains("b1-b3"));

		// b2 sees the full marker on a1 and the half marker on a2: it may complete only a2.
		dw.applyAction("b1-b2");
		assertEquals(Set.of("a2"), moves(d));
		dw.applyAction("a2");
		// The new half marker goes on an empty cell b2 sees, not on or past a marker.
		assertEquals(Set.of("b1", "b3", "b4", "c1", "c2", "c3", "d2", "e2"), moves(d));
		dw.applyAction("c2");
		// Black now moves by the half markers on e3 and c2, not the full one on a2: c5 is seen
		// from c2.
		assertTrue(moves(d).contains("b5-c5"));
	}

	@Test
	public void playerWithoutAMoveLoses() throws Exception
	{
		DomainWrapper dw = play("d1-c1", "c2", "d1", "d5-d2");
		assertEquals(Set.of("c2", "d1"), moves(dw.domain()));
		dw.applyAction("c2");
		assertFalse(dw.isTerminal());
		// With c2 full and Black on d2, no White queen reaches a cell d1 or e2 sees.
		dw.applyAction("e2");
		assertTrue(dw.isTerminal());
		assertEquals("Black won", dw.domain().stateDescription());
		assertEquals(0, dw.domain().numActions());
	}
}

package game.linear_pursuit;

import static game.RulesTesting.moves;
import static game.RulesTesting.movesFrom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

import java.util.Set;

import org.junit.Test;

/**
 * Linear Pursuit: a piece enters from the outer ring onto the empty play point in front of it; on
 * the play ring a 1 steps one link, a 2 moves two links through an empty point, a king either;
 * moving onto an enemy captures it, never onto an own piece; taking the enemy king wins, and a
 * player who cannot move loses.
 */
public class LPGameTest
{
	private static DomainWrapper play(String... moves) throws Exception
	{
		return RulesTesting.play("mgl/Modern/Linear Pursuit.mgl", -1, moves);
	}

	@Test
	public void piecesMoveByTheirMarksCaptureAndTakingTheKingWins() throws Exception
	{
		// White's 2 on c3 (linked to g3 and h4) jumps through either; Black's king sits on a4.
		DomainWrapper dw = play("a1-a3", "a2-a4", "c1-c3", "d2-d4");
		Domain d = dw.domain();
		assertEquals(Set.of("c3-b4", "c3-e3", "c3-a4", "c3-d4"), movesFrom(d, "c3"));
		// Black's a4 and its entry piece on f1 are not White's to move.
		assertTrue(movesFrom(d, "a4").isEmpty() && movesFrom(d, "f1").isEmpty());
		dw.applyAction("c3-a4");
		assertTrue(dw.isTerminal());
		assertEquals("White won", d.stateDescription());

		// Black's king on h4 blocks the jumps through it and the entry from h2, and is not
		// taken by the 2 beside it.
		dw = play("a1-a3", "a2-a4", "c1-c3", "a4-h4");
		d = dw.domain();
		assertEquals(Set.of("c3-b4"), movesFrom(d, "c3"));
		assertTrue(movesFrom(d, "h2").isEmpty());
		dw.applyAction("b1-b3");
		dw.applyAction("h4-c3");
		assertFalse(dw.isTerminal());
		assertEquals(6, d.getOwnedPieceCounts()[1]);
		dw.applyAction("a3-b4");
		dw.applyAction("c3-b4");
		assertTrue(dw.isTerminal());
		assertEquals("Black won", d.stateDescription());
	}

	@Test
	public void aPieceDoesNotMoveOntoItsOwnSide() throws Exception
	{
		// White's 1s on d3 and f4 are linked: each steps only to its other link, f4 taking Black's
		// b4.
		Domain d = play("f2-f4", "b2-b4", "d1-d3", "a2-a4").domain();
		assertEquals(Set.of("d3-h3"), movesFrom(d, "d3"));
		assertEquals(Set.of("f4-b4"), movesFrom(d, "f4"));
	}

	@Test
	public void aPlayerWhoCannotMoveLoses() throws Exception
	{
		// White holds the play points in front of Black's last three pieces, all on the entry ring.
		DomainWrapper dw = play("c1-c3", "c2-c4", "h2-h4", "d2-d4", "f2-f4", "c4-b3", "h4-b4", "b3-h3", "b4-h3", "f1-f3",
				"c3-d4", "b2-b4", "f4-b4", "f3-b3", "b4-g3", "b3-a4", "d4-a4");
		Domain d = dw.domain();
		assertEquals(Set.of("Pass"), moves(d));
		dw.applyAction("Pass");
		assertTrue(dw.isTerminal());
		assertEquals("White won", d.stateDescription());
	}
}

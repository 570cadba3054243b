package game.linear_pursuit;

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
 * moving onto an enemy captures it, and taking the enemy king wins.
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
}

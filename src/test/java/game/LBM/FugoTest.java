package game.LBM;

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
 * Fugo rules: a stone may not go where its group has no liberty unless it smothers an enemy group,
 * a player with a smothered stone must move one that touches an enemy to a free point, the second
 * player may swap on the first turn, and a player who cannot move loses.
 */
public class FugoTest
{
	private static DomainWrapper play(int size, String... moves) throws Exception
	{
		return RulesTesting.play("mgl/LBM/Fugo.mgl", size, moves);
	}

	@Test
	public void suicideOnlySmothersAndASmotheredStoneMustEscape() throws Exception
	{
		assertTrue(moves(play(-1, "e5").domain()).contains("Swap"));
		assertEquals(1, play(-1, "e5", "Swap").domain().getOwnedPieceCounts()[2]);
		DomainWrapper dw = play(-1, "e5", "a2", "a3", "b1");
		Domain d = dw.domain();
		assertFalse(moves(d).contains("Swap"));
		// a1 would have no liberty, and a2 still has b2.
		assertFalse(moves(d).contains("a1"));
		dw.applyAction("b2");
		dw.applyAction("i9");
		assertTrue(moves(d).contains("a1"));
		// a1 smothers a2, and itself.
		dw.applyAction("a1");
		Set<String> escapes = moves(d);
		for (String m : escapes)
			assertTrue(m, m.startsWith("a2-"));
		assertTrue(escapes.contains("a2-b3"));
		dw.applyAction("a2-e6");
		assertEquals(3, d.getOwnedPieceCounts()[2]);
		// Freeing a2 gave a1 its liberty back: Black places again.
		assertTrue(moves(d).contains("a2"));
		assertEquals(4, d.getOwnedPieceCounts()[1]);
		// The escaped stone is free too: White places again.
		dw.applyAction("c5");
		assertTrue(moves(d).contains("c6"));
	}

	@Test
	public void onlyAStoneTouchingAnEnemyEscapesAndOnlyToAFreePoint() throws Exception
	{
		// c1 smothers White's a1-a2-b1, and itself; i9 is empty with no liberty.
		DomainWrapper dw = play(-1, "i8", "a1", "h9", "a2", "a3", "b1", "b2", "d1", "e5", "c2", "c1");
		Domain d = dw.domain();
		assertTrue(movesFrom(d, "a1").isEmpty());
		assertTrue(movesFrom(d, "a2").contains("a2-e6"));
		assertFalse(movesFrom(d, "a2").contains("a2-i9"));
		// a2 leaving does not free c1, which must escape.
		dw.applyAction("a2-e6");
		Set<String> escapes = moves(d);
		for (String m : escapes)
			assertTrue(m, m.startsWith("c1-"));
		// i9 has no liberty but joins h9 and i8, which have.
		assertTrue(escapes.contains("c1-i9"));
		dw.applyAction("c1-e4");
		// c1 has no liberty but joins b1, which has a2.
		assertTrue(moves(d).contains("c1"));
	}

	@Test
	public void aPlayerWithNoMoveLoses() throws Exception
	{
		// The program's board size option, on a 3x3 board.
		DomainWrapper dw = play(3, "a1", "b1", "a2", "c2", "a3", "b3");
		Domain d = dw.domain();
		// b2, c1 and c3 have no liberty and smother nothing.
		assertEquals(1, d.numActions());
		assertTrue(d.generateActions().get(0).isPass());
		assertFalse(dw.isTerminal());
		dw.applyAction(0);
		assertTrue(dw.isTerminal());
		assertEquals(1, d.mcScore(2));
	}
}

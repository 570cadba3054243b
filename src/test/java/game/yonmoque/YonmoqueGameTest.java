package game.yonmoque;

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
 * Yonmoque rules: a piece on a cell of its own colour slides diagonally past its first step, a
 * move flips the enemy pieces it encloses, and a move that makes four in a row wins while one
 * that makes five loses; drops make no line.
 */
public class YonmoqueGameTest
{
	private static DomainWrapper play(String... moves) throws Exception
	{
		return RulesTesting.play("mgl/Modern/Yonmoque.mgl", -1, moves);
	}

	@Test
	public void slidesOnOwnColourAndMovesFlipEnclosedPieces() throws Exception
	{
		DomainWrapper dw = play("c1", "b2");
		Domain d = dw.domain();
		// c1 is a blue cell: its piece slides NE past d2 to e3, but White on b2 blocks the NW slide.
		Set<String> moves = moves(d);
		assertTrue(moves.contains("c1-e3"));
		assertTrue(moves.contains("c1-d2"));
		assertFalse(moves.contains("c1-a3"));
		assertFalse(moves.contains("c1-b2"));
		dw.applyAction("a4");
		dw.applyAction("e5");
		// a4 stands on a white cell: it only steps.
		assertFalse(moves(d).contains("a4-c2"));
		// Stepping to a3 encloses White's b2 against c1.
		dw.applyAction("a4-a3");
		assertEquals(3, d.getOwnedPieceCounts()[1]);
		assertEquals(1, d.getOwnedPieceCounts()[2]);
		assertFalse(dw.isTerminal());
	}

	@Test
	public void moveMakingFourWinsAndFiveLoses() throws Exception
	{
		// White's four drops on the top row make no line; Blue's step fills a1-d1.
		DomainWrapper dw = play("a1", "a5", "b1", "b5", "d1", "c5", "c2", "d5");
		assertFalse(dw.isTerminal());
		dw.applyAction("c2-c1");
		assertTrue(dw.isTerminal());
		assertEquals("Blue won", dw.domain().stateDescription());
		assertEquals(1, dw.domain().mcScore(1));

		dw = play("a1", "a5", "b1", "b5", "d1", "c5", "e1", "e4", "c2", "d4", "c2-c1");
		assertTrue(dw.isTerminal());
		assertEquals("White won", dw.domain().stateDescription());
	}
}

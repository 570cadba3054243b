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
 * that makes five (without four) loses; drops make no line, and a player with no move passes,
 * which draws.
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
		dw.applyAction("a2");
		// a4 stands on a white cell: it only steps.
		assertFalse(moves(d).contains("a4-c2"));
		// Stepping to a3 encloses White's b2 against c1, but not a2: a1 beyond is empty.
		dw.applyAction("a4-a3");
		assertEquals(3, d.getOwnedPieceCounts()[1]);
		assertEquals(1, d.getOwnedPieceCounts()[2]);
		assertFalse(dw.isTerminal());
		// White's a2 slides NE past b3 as far as d5.
		assertTrue(moves(d).contains("a2-d5"));

		// Stepping to a1 flips b1 against c1, and not White's d1 beyond it.
		d = play("c1", "b1", "a2", "d1", "a2-a1").domain();
		assertEquals(3, d.getOwnedPieceCounts()[1]);
		assertEquals(1, d.getOwnedPieceCounts()[2]);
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

		// Blue's three on row 1 between White's a1 and e1 make no four.
		dw = play("b1", "a1", "d1", "e1", "c2", "e5", "c2-c1");
		assertFalse(dw.isTerminal());

		// a1 flips b1-d1 against e1, making five on row 1 and, through c1, four on column c.
		dw = play("c2", "b1", "c3", "c1", "c4", "d1", "e1", "e5", "a2", "d5", "a2-a1");
		assertEquals("Blue won", dw.domain().stateDescription());
	}

	@Test
	public void aPlayerWithNoMovePassesAndTheGameIsDrawn() throws Exception
	{
		// Blue has dropped all six pieces, and White's drops hem them in.
		DomainWrapper dw = play("a1", "b2", "b1", "c2", "c1", "d2", "d1", "e2", "e1", "a3", "a2", "b3");
		Domain d = dw.domain();
		assertEquals(Set.of("Pass"), moves(d));
		dw.applyAction("Pass");
		assertTrue(dw.isTerminal());
		assertEquals("Draw", d.stateDescription());
		assertEquals(0, d.mcScore(1));
	}
}

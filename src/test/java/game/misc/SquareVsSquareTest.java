package game.misc;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Square vs Square: after a single opening stone, a turn places a stone on an empty cell and then
 * turns one enemy stone; a 2x2 square of one's own, made by either step at any corner, wins, and
 * with no empty cell left the game is drawn.
 */
public class SquareVsSquareTest
{
	/** Both sides' stones: Red a1, a2; Blue b1, g7, g8, h8; Red to place */
	private static final String[] OPENING = {"a1", "h8", "a1->BLACK", "a2", "a1->WHITE", "g8", "a2->BLACK", "b1",
			"a2->WHITE", "g7", "b1->BLACK"};

	private static DomainWrapper opened() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Square vs Square.mgl", -1, 1L, null, false);
		for (String m : OPENING)
			dw.applyAction(m);
		return dw;
	}

	@Test
	public void placeThenTurnAnEnemyStoneAndASquareWins() throws Exception
	{
		DomainWrapper dw = opened();
		Domain d = dw.domain();
		assertEquals(58, moves(d).size());
		assertFalse(moves(d).contains("b1"));
		dw.applyAction("b2");
		assertEquals(1, d.getOwner());
		assertEquals(new TreeSet<>(List.of("b1->WHITE", "g7->WHITE", "g8->WHITE", "h8->WHITE")), moves(d));
		// Turning b1 completes a1 a2 b1 b2.
		dw.applyAction("b1->WHITE");
		assertTrue(dw.isTerminal());
		assertEquals("Red(p1) won", d.stateDescription());

		dw = opened();
		d = dw.domain();
		dw.applyAction("c5");
		dw.applyAction("b1->WHITE");
		assertFalse(dw.isTerminal());
		// Blue's placement on h7 completes g7 g8 h7 h8.
		dw.applyAction("h7");
		assertTrue(dw.isTerminal());
		assertEquals(-1, d.mcScore(1));
		assertEquals(1, d.mcScore(2));
	}

	@Test
	public void aSquareWinsWhicheverCornerIsChangedLast() throws Exception
	{
		// Blue's last flip, on a2, is the bottom-left corner of a2 a3 b2 b3 ...
		assertSquareWins("b3", "c2", "b3->BLACK", "a2", "c2->WHITE", "a3", "c2->BLACK", "b1", "c2->WHITE", "b2", "a2->BLACK");
		// ... the top-left of a1 a2 b1 b2 ...
		assertSquareWins("a1", "a3", "a1->BLACK", "a2", "a3->WHITE", "b1", "a3->BLACK", "c1", "a3->WHITE", "b2", "a2->BLACK");
		// ... and on c2 the top-right of b1 b2 c1 c2.
		assertSquareWins("b1", "c2", "b1->BLACK", "b3", "c2->WHITE", "b2", "c2->BLACK", "a1", "c2->WHITE", "c1", "c2->BLACK");
	}

	private static void assertSquareWins(String... moves) throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Square vs Square.mgl", -1, moves);
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(2));
	}

	@Test
	public void noCellLeftToPlaceOnDraws() throws Exception
	{
		// The program's board size option, on a 3x3 board without a square.
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Square vs Square.mgl", 3, "a3", "a1", "a3->BLACK", "b1", "a1->WHITE",
				"b3", "a1->BLACK", "a2", "a3->WHITE", "c2", "a2->BLACK", "b2", "b3->WHITE", "c1", "b3->BLACK", "c3", "a2->WHITE");
		assertEquals(Set.of("Pass"), moves(dw.domain()));
		dw.applyAction("Pass");
		assertTrue(dw.isTerminal());
		assertEquals(0, dw.domain().mcScore(1));
	}
}

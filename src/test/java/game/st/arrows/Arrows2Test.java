package game.st.arrows;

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
 * Arrows 2 rules: an arrow turns on the spot or captures the first arrow along its line if that is
 * an enemy's; the fifth turn in a row without a capture ends the game, won by the side with more
 * arrows. The board is laid out at random from the seed (1 here): White 18 arrows, Black 19.
 */
public class Arrows2Test
{
	private static DomainWrapper play(String... moves) throws Exception
	{
		return RulesTesting.play("mgl/ST/Arrows 2.mgl", -1, moves);
	}

	@Test
	public void arrowsCaptureTheFirstEnemyOnTheirLineAndFiveTurnsEnd() throws Exception
	{
		// White turns c2 east, where its own d2 stands before Black's e2, and f1 north-east at
		// Black's f2.
		DomainWrapper dw = play("c2E", "a4NE", "f1NE", "a4E");
		Domain d = dw.domain();
		Set<String> moves = moves(d);
		assertTrue(moves.contains("f1-f2NE"));
		assertTrue(moves.contains("c2SE"));
		assertFalse(moves.contains("c2-e2E"));
		assertFalse(moves.contains("c2-d2E"));
		assertFalse(dw.isTerminal());
		dw.applyAction("f1SE");
		assertTrue(dw.isTerminal());
		assertEquals("Black won, w=18 b=19", d.stateDescription());

		// With two captures more than Black, White wins the fifth turn without a capture.
		dw = play("g1-g2SE", "b6SW", "d3-d4NE", "c5SE", "d4NW", "b4SW", "f4NW", "d1SW");
		assertTrue(dw.isTerminal());
		assertEquals("White won, w=18 b=17", dw.domain().stateDescription());
	}

	@Test
	public void aCaptorReachesPastEmptyCellsAndLandsFacingAnyWay() throws Exception
	{
		// Each side captures once: White's c6 moves onto c5, Black's d4 onto d3.
		DomainWrapper dw = play("c6-c5SW", "d4-d3SW");
		Set<String> moves = moves(dw.domain());
		// b7 captures d5 past the emptied c6, landing in any of the six directions.
		assertEquals(Set.of("b7-d5E", "b7-d5NE", "b7-d5NW", "b7-d5SE", "b7-d5SW", "b7-d5W"),
				RulesTesting.movesFrom(dw.domain(), "b7"));
		// Black's captor on d3 stays Black's: White may not turn it.
		assertFalse(moves.contains("d3E"));
	}

	@Test
	public void capturingTheLastEnemyArrowWins() throws Exception
	{
		DomainWrapper dw = play("a7-a6SW", "e6-d7SE", "e3-d4W", "e2-d3SW", "g1-g2W", "f3-g3E", "c4-d3NE", "f2-g2SW",
				"b5-a5SE", "b6-b7NW", "d4-b4SE", "a4-b3SW", "c7-d7W", "b3E", "f4-e5W", "b3-c3E", "c2-c3E", "f5-e5SW",
				"d3-d5SE", "d6-d5NW", "g4-e4SE", "g2E", "d2-d5E", "e5NW", "d7-b7NE", "g3SE", "e4-g2W", "e5SW", "b7NE", "e1W",
				"c6-c5SE", "d1E", "d5-e5NW", "e1W", "c3-g3W", "e1E", "b4-e1SW", "d1-e1SE");
		assertFalse(dw.isTerminal());
		dw.applyAction("a5-e1E");
		assertTrue(dw.isTerminal());
		assertEquals("White won, w=8 b=0", dw.domain().stateDescription());
	}

	@Test
	public void aCaptureRestartsTheCountAndEqualArmiesDraw() throws Exception
	{
		DomainWrapper dw = play("f1NE", "a4NE", "f1E", "a4E", "g1-g2NE", "a4SE", "f1SE", "a4SW", "f1SW");
		assertFalse(dw.isTerminal());
		dw.applyAction("a4W");
		assertTrue(dw.isTerminal());
		assertEquals("Draw, w=18 b=18", dw.domain().stateDescription());
	}
}

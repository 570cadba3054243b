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

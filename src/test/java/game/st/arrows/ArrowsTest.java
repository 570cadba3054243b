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
 * Arrows rules: an arrow goes on an empty cell along the last arrow's line, before the first
 * occupied cell, pointing at an empty neighbour; pointing along a line whose first arrow is one's
 * own loses, and a player who cannot place wins.
 */
public class ArrowsTest
{
	private static DomainWrapper play(String... moves) throws Exception
	{
		return RulesTesting.play("mgl/ST/Arrows.mgl", -1, moves);
	}

	@Test
	public void arrowsFollowTheLastLineAndAPlayerWhoCannotPlaceWins() throws Exception
	{
		DomainWrapper dw = play("c2E");
		Domain d = dw.domain();
		Set<String> moves = moves(d);
		// d2 to g2 lie on c2's line; d2 may not point back at c2.
		assertEquals(21, moves.size());
		assertTrue(moves.contains("d2SE"));
		assertFalse(moves.contains("d2W"));
		assertFalse(moves.contains("c3NE"));
		dw.applyAction("d2SE");
		// e1 may not point at d2.
		assertEquals(Set.of("e1NE", "e1E", "e1W"), moves(d));
		dw.applyAction("e1W");
		// d1's neighbours are all taken: Black cannot place, and wins.
		assertTrue(d.generateActions().get(0).isPass());
		assertEquals(1, d.numActions());
		dw.applyAction(0);
		assertTrue(dw.isTerminal());
		assertEquals("Black won", d.stateDescription());
	}

	@Test
	public void pointingAtOnesOwnArrowLoses() throws Exception
	{
		DomainWrapper dw = play("d4E", "g4W");
		assertFalse(dw.isTerminal());
		// d4 closes g4's line: c4, beyond it, is out of reach.
		Set<String> moves = moves(dw.domain());
		assertTrue(moves.contains("e4NE"));
		assertFalse(moves.contains("c4W"));
		// f4 points past the empty e4 at White's own d4.
		dw.applyAction("f4W");
		assertTrue(dw.isTerminal());
		assertEquals("Black won", dw.domain().stateDescription());

		// Only the first arrow along the line counts: e4 points at Black's c4, with White's a4
		// beyond it.
		assertFalse(play("a4E", "c4E", "e4W").isTerminal());
	}
}

package game.misc;

import static game.RulesTesting.movesFrom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * Susan: place a stone on an empty cell or slide one's own to an empty neighbour; a stone with no
 * empty neighbour, after a placement or a slide, loses for its owner, the mover when the move
 * surrounds stones of both sides; six slides in a row, with no placement between, draw.
 */
public class SusanTest
{
	private static DomainWrapper play(String... moves) throws Exception
	{
		return RulesTesting.play("mgl/Modern/Susan.mgl", -1, moves);
	}

	@Test
	public void aSurroundedStoneLosesForItsOwnerAndTheMoverFirst() throws Exception
	{
		// The corner e1 has the neighbours d2, e2 and f1.
		DomainWrapper dw = play("e1", "e2", "a5", "f1");
		Domain d = dw.domain();
		assertEquals(Set.of("e1-d2"), movesFrom(d, "e1"));
		assertEquals(Set.of("a5-a6", "a5-b4", "a5-b5"), movesFrom(d, "a5"));
		assertTrue(movesFrom(d, "e2").isEmpty());
		assertFalse(d.generateActions().stream().anyMatch(ai -> List.of("e1", "e2", "f1").contains(ai.notation(d))));
		dw.applyAction("i5");
		dw.applyAction("d2");
		assertTrue(dw.isTerminal());
		assertEquals("Black won", d.stateDescription());

		// A slide surrounds too: Black's c3-d2.
		dw = play("e1", "e2", "a5", "f1", "i5", "c3", "a5-a6");
		assertFalse(dw.isTerminal());
		dw.applyAction("c3-d2");
		assertTrue(dw.isTerminal());
		assertEquals("Black won", dw.domain().stateDescription());

		// Black's d2 now surrounds White's e1 and itself (c3, d3 are White's): Black loses.
		dw = play("e1", "e2", "d3", "f1", "c3", "d2");
		assertTrue(dw.isTerminal());
		assertEquals("White won", dw.domain().stateDescription());
	}

	@Test
	public void sixSlidesInARowDraw() throws Exception
	{
		DomainWrapper dw = play("e1", "a5", "e1-e2", "a5-a6", "e2-e1", "a6-a5", "e1-e2");
		assertFalse(dw.isTerminal());
		dw.applyAction("a5-a6");
		assertTrue(dw.isTerminal());
		assertEquals("Draw", dw.domain().stateDescription());
		assertEquals(0, dw.domain().mcScore(1));

		// Black's c3 after three slides starts the count again: five more slides go on.
		dw = play("e1", "a5", "e1-e2", "a5-a6", "e2-e1", "c3", "e1-e2", "a6-a5", "e2-e1", "a5-a6", "e1-e2");
		assertFalse(dw.isTerminal());
	}
}

package game.misc;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;

import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * Cats and Dogs rules: the first animal may not go in the centre, no animal goes orthogonally next
 * to one of the other kind, and the player who cannot place loses.
 */
public class CatsNDogsTest
{
	@Test
	public void animalsKeepAwayFromTheOtherKind() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Cats and Dogs.mgl", -1, 1L, null, false);
		Domain d = dw.domain();
		assertEquals(60, moves(d).size());
		assertFalse(moves(d).contains("d4"));
		assertFalse(moves(d).contains("e5"));
		dw.applyAction("c3");
		Set<String> dogs = moves(d);
		assertEquals(59, dogs.size());
		assertTrue(dogs.containsAll(List.of("d4", "b2", "b4")));
		assertFalse(dogs.contains("b3") || dogs.contains("c2") || dogs.contains("c4") || dogs.contains("d3"));
		dw.applyAction("b2");
		// A cat may go next to a cat, but not next to the dog.
		Set<String> cats = moves(d);
		assertTrue(cats.contains("c4"));
		assertFalse(cats.contains("b3") || cats.contains("c2") || cats.contains("a2") || cats.contains("b1"));
	}

	@Test
	public void thePlayerWhoCannotPlaceLoses() throws Exception
	{
		// The program's board size option, on a 3x3 board.
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Cats and Dogs.mgl", 3, 1L, null, false);
		Domain d = dw.domain();
		assertFalse(moves(d).contains("b2"));
		for (String m : new String[] {"a1", "c1", "a2"})
			dw.applyAction(m);
		assertFalse(dw.isTerminal());
		// Every empty cell is now next to a dog.
		dw.applyAction("b3");
		assertTrue(dw.isTerminal());
		assertEquals(1, d.mcScore(2));
		assertEquals("Black won", d.stateDescription());
	}
}

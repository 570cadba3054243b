package game.LBM;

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
 * Veletas rules: shooters go on cells with no neighbour, four by White then three by Black, who
 * then moves first; a turn moves a shooter like a queen (or leaves it) and shoots a stone from it;
 * a shooter left without an empty neighbour goes to the player with the largest group touching it,
 * and four shooters win. Played on a 5x5 board through the program's board size option.
 */
public class VeletasTest
{
	private static final String[] PLACED = {"a1", "c1", "e1", "a3", "c3", "e3", "a5"};

	private static DomainWrapper play(String... moves) throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/LBM/Veletas.mgl", 5, 1L, null, false);
		for (String m : moves)
			dw.applyAction(m);
		return dw;
	}

	@Test
	public void shootersArePlacedApartThenMoveAndShootAlongOpenLines() throws Exception
	{
		DomainWrapper dw = play("a1");
		Domain d = dw.domain();
		assertFalse(moves(d).contains("b2") || moves(d).contains("a2") || moves(d).contains("b1"));
		assertTrue(moves(d).contains("c1"));
		for (int i = 1; i < PLACED.length; i++)
		{
			assertEquals(i < 4 ? 1 : 2, d.getOwner());
			dw.applyAction(PLACED[i]);
		}
		assertEquals(2, d.getOwner());
		Set<String> turn = moves(d);
		assertTrue(turn.containsAll(List.of("c3=", "c3-d3", "c3-b3", "c3-e5")));
		assertFalse(turn.contains("c3-a3") || turn.contains("c3-e3"));
		dw.applyAction("c3-d3");
		assertEquals(2, d.getOwner());
		Set<String> shots = moves(d);
		assertTrue(shots.containsAll(List.of("d3->c3", "d3->b3", "d3->d1")));
		assertFalse(shots.contains("d3->a3") || shots.contains("d3->e3"));
	}

	@Test
	public void aTrappedShooterGoesToTheLargerGroupAndThreeDoNotWin() throws Exception
	{
		DomainWrapper dw = play(PLACED);
		Domain d = dw.domain();
		for (String m : new String[] {"a3=", "a3->a2", "c1=", "c1->b1", "c3=", "c3->b2"})
			dw.applyAction(m);
		// b2 closes a1 in: Black's a2-b2 outweighs White's b1.
		assertEquals(1, d.getOwnedPieceCounts()[1]);
		assertEquals(3, d.getOwnedPieceCounts()[2]);
		for (String m : new String[] {"e3=", "e3->e2", "c3=", "c3->c2", "a5=", "a5->b5", "c1=", "c1->d1", "a5=", "a5->a4", "c3=", "c3->d2"})
			dw.applyAction(m);
		// d2 closes c1 and e1 in: Black holds three of the seven shooters, not more than half.
		assertEquals(8, d.getOwnedPieceCounts()[2]);
		assertFalse(dw.isTerminal());
	}

	@Test
	public void trappedShootersGoToTheLargestGroupAndFourWin() throws Exception
	{
		DomainWrapper dw = play(PLACED);
		Domain d = dw.domain();
		for (String m : new String[] {"a3=", "a3->b2", "e1=", "e1->e2", "a3-b3", "b3->a2", "a5-a4", "a4->b5", "b3-d1"})
			dw.applyAction(m);
		// Black's d2 closes e1 in; of its orthogonal neighbours only White's e2 is a stone.
		dw.applyAction("d1->d2");
		assertEquals(3, d.getOwnedPieceCounts()[1]);
		assertEquals(3, d.getOwnedPieceCounts()[2]);
		assertFalse(moves(d).contains("e1="));
		for (String m : new String[] {"c3-d3", "d3->e4", "d3-b1"})
			dw.applyAction(m);
		assertFalse(dw.isTerminal());
		// c2 closes in a1, b1, c1 and d1, all touching Black's a2-d2.
		dw.applyAction("b1->c2");
		assertTrue(dw.isTerminal());
		assertEquals(1, d.mcScore(2));
		assertEquals("Black won", d.stateDescription());
	}
}

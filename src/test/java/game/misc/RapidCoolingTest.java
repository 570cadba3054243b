package game.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;

import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Rapid Cooling: a tower moves exactly its height in a line onto an enemy tower, capturing it;
 * its owner then adds as many pieces as were captured, each to one of their lowest towers; a
 * tower of five wins, and a player who cannot move loses.
 */
public class RapidCoolingTest
{
	private static DomainWrapper load() throws Exception
	{
		return new DomainWrapper("mgl/Modern/Rapid Cooling.mgl", -1, 1L, null, false);
	}

	private static Set<String> moves(Domain d, String prefix)
	{
		Set<String> s = new TreeSet<>();
		for (ActionInstance ai : d.generateActions())
			if (ai.notation(d).startsWith(prefix))
				s.add(ai.notation(d));
		return s;
	}

	@Test
	public void towersCaptureByTheirHeightAndAddToTheLowest() throws Exception
	{
		DomainWrapper dw = load();
		Domain d = dw.domain();
		// Single towers step one cell onto an orthogonal enemy; diagonal neighbours are friends.
		assertEquals(60, d.numActions());
		assertEquals(Set.of("b1-a1", "b1-b2", "b1-c1"), moves(d, "b1-"));
		dw.applyAction("b1-a1");
		assertEquals("White to add 1 pieces", d.stateDescription());
		assertEquals(18, d.numActions());
		dw.applyAction("a1");
		dw.applyAction("f6-f5");
		dw.applyAction("a3");
		// The tower of two on a1 moves exactly two, onto Black's a3 (two), c1 or c3.
		assertEquals(Set.of("a1-a3", "a1-c1", "a1-c3"), moves(d, "a1-"));
		dw.applyAction("a1-a3");
		assertEquals("White to add 2 pieces", d.stateDescription());
		// Only White's singles take a piece, not the tower of two on a3.
		assertEquals(16, d.numActions());
		assertTrue(moves(d, "a3").isEmpty());
	}

	private static int highest(RapidCooling d)
	{
		int h = 0;
		for (int t : d.board)
			h = Math.max(h, Math.abs(t));
		return h;
	}

	@Test
	public void aTowerOfFiveWinsAndNoMoveLoses() throws Exception
	{
		DomainWrapper dw = load();
		RapidCooling d = (RapidCooling) dw.domain();
		while (!dw.isTerminal())
			dw.applyAction(0);
		assertEquals(5, highest(d));
		assertEquals("White won", d.stateDescription());

		dw = load();
		d = (RapidCooling) dw.domain();
		Random r = new Random(1);
		boolean passed = false;
		while (!dw.isTerminal())
		{
			passed = d.generateActions().get(0).isPass();
			dw.applyAction(r.nextInt(d.numActions()));
		}
		// Black's towers reach no White tower: Black has to pass and loses.
		assertTrue(passed);
		assertEquals(2, highest(d));
		assertEquals("White won", d.stateDescription());
	}
}

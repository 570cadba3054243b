package game.Draughts;

import static org.junit.Assert.assertArrayEquals;

import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.MinimaxGame;

import org.junit.Test;

/**
 * Draughts (heuristic): the rules of Draughts, with a material evaluation for the searches in
 * which a king weighs kingWt (2) more than a man.
 */
public class DraughtsGameHeuristicsTest
{
	@Test
	public void aKingWeighsKingWtMoreThanAMan() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Classic/Draughts (heuristic).mgl", -1, 1L, null, false);
		MinimaxGame d = (MinimaxGame) dw.domain();
		for (String m : new String[] {"e3-f4", "d6-e5", "f4-d6", "e7-c5", "c3-b4", "f8-e7", "b4-d6"})
			dw.applyAction(m);
		assertArrayEquals(new int[] {0, 11, 10}, d.calcHeuristics());
		// The jump on over e7 lands on the far row: eleven white men, one of them a king.
		dw.applyAction("d6-f8");
		assertArrayEquals(new int[] {0, 11 + 2, 9}, d.calcHeuristics());
	}
}

package game.misc;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainWrapper;

import org.junit.Test;

/**
 * Fill the Board from its .mgl: the players take turns placing on empty cells, and whoever fills
 * the last cell wins.
 */
public class FillTheBoardTest
{
	@Test
	public void lastCellWins() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Fill the Board.mgl", -1, 1L, null, false);
		FillTheBoard g = (FillTheBoard) dw.domain();
		for (int i = 0; i < 8; i++)
		{
			assertFalse(dw.isTerminal());
			dw.applyAction(0);
		}
		assertEquals(1, g.getOwner());
		// The filled a1 is not offered again.
		assertFalse(moves(g).contains("a1"));
		dw.applyAction(0);
		assertTrue(dw.isTerminal());
		assertEquals(1, g.mcScore(1));
		// The players took turns: five stones and four.
		assertArrayEquals(new int[] {0, 5, 4}, g.getOwnedPieceCounts());
	}
}

package game.cf.emergo;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;

import java.util.Set;

import org.junit.Test;

/**
 * Emergo captures: compulsory, carried on over every enemy column in reach, each jumped column
 * losing its top piece to the bottom of the capturing column; a player left without a move loses.
 */
public class EmergoTest
{
	/**
	 * @return the shipped Emergo with the number of pieces a side set on its definition as Game
	 *         Parameters sets a value, rebuilt as Board Size does
	 */
	private static DomainWrapper emergo(int pieces) throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Emergo.mgl", -1, 1L, null, false);
		JSONUtilities.setOjectByPath(dw.domConfig(), "piecesPerPlayer", pieces);
		dw.setBoardSize(dw.boardSize());
		return dw;
	}

	@Test
	public void captureIsCompulsoryAndGoesOnOverEveryColumnInReach() throws Exception
	{
		DomainWrapper dw = emergo(3);
		for (String m : new String[] {"e1", "b2", "a5", "d4", "a1", "c1"})
			dw.applyAction(m);
		Emergo g = (Emergo) dw.domain();
		assertEquals(Set.of("a1xc3xe5"), moves(g));
		dw.applyAction("a1xc3xe5");
		// White on top of the two black pieces taken; the jumped cells are empty.
		int e5 = g.topologyCellToCell(g.topology().descriptionToCell("e5").cellId);
		assertEquals(3, g.heights[e5]);
		assertEquals(1, g.owner(e5));
		assertEquals(0, g.heights[g.topologyCellToCell(g.topology().descriptionToCell("b2").cellId)]);
		assertArrayEquals(new int[] {0, 3, 3}, g.getOwnedPieceCounts());
		// Black now steps its one column.
		assertTrue(moves(g).contains("c1-d2"));
	}

	@Test
	public void playerWithoutAMoveLoses() throws Exception
	{
		DomainWrapper dw = emergo(1);
		dw.applyAction("c3");
		dw.applyAction("d4");
		assertEquals(Set.of("c3xe5"), moves(dw.domain()));
		dw.applyAction("c3xe5");
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(1));
	}
}

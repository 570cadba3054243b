package game.variable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;

import org.junit.Test;

/**
 * The variable board from its shipped definition: a stone on an edge grows the board beyond that
 * edge (stones keeping their places), and four in a row wins.
 */
public class VariableBoardGameTest
{
	private static void play(VariableBoardGame g, String... moves)
	{
		for (String m : moves)
		{
			int n = DomainUtils.actionIndex(g, m);
			assertTrue(m + " not offered", n >= 0);
			g.applyNthAction(n);
		}
	}

	@Test
	public void edgeStonesGrowTheBoardAndFourInARowWins() throws Exception
	{
		VariableBoardGame g = (VariableBoardGame) new DomainWrapper("mgl/Modern/Variable Board.mgl", -1, 7L, null, false).domain();
		assertEquals(9, g.numActions());

		play(g, "b2");
		assertEquals(3, g.cols());
		// A corner adds a column on the left and a row below: the centre stone moves to c3.
		play(g, "a1");
		assertEquals(4, g.cols());
		assertEquals(4, g.rows());
		assertEquals(1, g.getOwnedPieceCounts()[1]);
		assertFalse(DomainUtils.actionIndex(g, "c3") >= 0);
		assertFalse(DomainUtils.actionIndex(g, "b2") >= 0);

		play(g, "c2", "b3", "c1", "d2");
		assertEquals(5, g.cols());
		assertEquals(5, g.rows());
		assertFalse(g.isTerminal());
		// White holds c2, c3 and c4: c5 makes four.
		play(g, "c5");
		assertTrue(g.isTerminal());
		assertEquals("White won", g.stateDescription());
	}
}

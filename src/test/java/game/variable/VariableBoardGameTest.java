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

	@Test
	public void fourAcrossOrDiagonallyWinsForBlackToo() throws Exception
	{
		VariableBoardGame g = (VariableBoardGame) new DomainWrapper("mgl/Modern/Variable Board.mgl", -1, 7L, null, false).domain();
		// Corner stones grow the board to 7x7; then Black gets three in a row across (a7-c7) and on
		// both diagonals (e5-g7, d3-f1).
		play(g, "a1", "d4", "a1", "f6", "a1", "g7", "g1", "a7", "g2", "b7", "a4", "c7", "b5", "e2", "f3", "f1", "g4",
				"d3", "e6");
		for (String four : new String[] { "d7", "d4", "c4" })
		{
			VariableBoardGame line = g.deepCopy();
			play(line, four);
			assertEquals(four, "Black won", line.stateDescription());
		}
	}

	@Test
	public void aFullBoardThatCannotGrowIsADraw() throws Exception
	{
		VariableBoardGame g = (VariableBoardGame) new DomainWrapper("mgl/Modern/Variable Board.mgl", -1, 7L, null, false).domain();
		play(g, "a1", "b1", "d2", "d1", "e6", "e7", "f6", "f3", "f4", "g1", "c2", "g4", "b2", "a4", "e1", "b5", "c3", "e5",
				"e2", "b1", "f1", "a2", "d7", "a5", "c7", "e3", "c5", "g2", "g3", "f7", "g5", "a7", "f2", "f5", "d1", "e4", "a3",
				"c4", "g7", "d6", "b7", "d4", "g6", "c1", "a6", "c6", "d5", "b6");
		// The board has grown to 7x7 and stops there; the last empty cell fills it with no line.
		assertEquals(7, g.cols());
		assertEquals(7, g.rows());
		assertFalse(g.isTerminal());
		play(g, "a1");
		assertTrue(g.isTerminal());
		assertEquals("Draw", g.stateDescription());
	}
}

package game.makealine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Connect 4 from its .mgl: discs drop to the lowest empty cell of their column, four in a row
 * wins and a full board is a draw.
 */
public class Connect4Test
{
	/**
	 * Drops a disc in each column named, in turn, through the move whose cell is in that column.
	 */
	private static DomainWrapper play(String columns) throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/MakeALine/Connect 4.mgl", -1, 1L, null, false);
		for (char column : columns.toCharArray())
			dw.applyAction(movesIn(dw.domain(), column).get(0));
		return dw;
	}

	private static List<String> movesIn(Domain d, char column)
	{
		List<String> moves = new ArrayList<>();
		for (int i = 0; i < d.numActions(); i++)
			if (d.actionDescription(i).charAt(0) == column)
				moves.add(d.actionDescription(i));
		return moves;
	}

	@Test
	public void discDropsToTheLowestEmptyCellOfItsColumn() throws Exception
	{
		DomainWrapper dw = play("");
		assertEquals(7, dw.domain().numActions());
		assertEquals(List.of("d1"), movesIn(dw.domain(), 'd'));
		dw = play("dd");
		assertEquals(List.of("d3"), movesIn(dw.domain(), 'd'));
		assertEquals(7, dw.domain().numActions());
		dw = play("dddddd");
		assertTrue(movesIn(dw.domain(), 'd').isEmpty());
		assertEquals(6, dw.domain().numActions());
	}

	@Test
	public void fourInARowWins() throws Exception
	{
		DomainWrapper vertical = play("ababab");
		assertFalse(vertical.isTerminal());
		vertical.applyAction("a4");
		assertTrue(vertical.isTerminal());
		assertEquals(1, vertical.domain().mcScore(1));

		// The first player has a1, b2, c3 and, last, d4.
		DomainWrapper diagonal = play("abbccdcddg");
		assertFalse(diagonal.isTerminal());
		diagonal.applyAction("d4");
		assertTrue(diagonal.isTerminal());
		assertEquals(1, diagonal.domain().mcScore(1));

		// The first player has d1, c2 and b3; a4 ends the other diagonal.
		DomainWrapper otherDiagonal = play("dccbgbbagaga");
		assertFalse(otherDiagonal.isTerminal());
		otherDiagonal.applyAction("a4");
		assertTrue(otherDiagonal.isTerminal());
		assertEquals(1, otherDiagonal.domain().mcScore(1));

		// The first player has a1, b1 and d1; c1 fills the row between them.
		DomainWrapper horizontal = play("agbgdg");
		assertFalse(horizontal.isTerminal());
		horizontal.applyAction("c1");
		assertTrue(horizontal.isTerminal());
		assertEquals(1, horizontal.domain().mcScore(1));
	}

	@Test
	public void fullBoardWithNoLineIsADraw() throws Exception
	{
		DomainWrapper dw = play("abffacdcadefdgedfgccccdaebgbaefabbbeedfgg");
		assertFalse(dw.isTerminal());
		dw.applyAction("g6");
		assertTrue(dw.isTerminal());
		assertEquals(0, dw.domain().mcScore(1));
		assertEquals(0, dw.domain().mcScore(2));
	}
}

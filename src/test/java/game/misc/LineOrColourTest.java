package game.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Line or Colour: a piece goes on any empty cell; five in a line, or five on cells of one colour
 * anywhere, win; a full board without a win draws.
 */
public class LineOrColourTest
{
	private static DomainWrapper play(String... moves) throws Exception
	{
		return RulesTesting.play("mgl/Modern/Line or Colour.mgl", -1, moves);
	}

	/** White on four grey cells (a1 f2 d3 b4), Black on b2, a2, d2 and e2 of the second row */
	private static DomainWrapper fourEach() throws Exception
	{
		return play("a1", "b2", "f2", "a2", "d3", "d2", "b4", "e2");
	}

	@Test
	public void fiveInALineOrOnOneColourWin() throws Exception
	{
		DomainWrapper dw = fourEach();
		Domain d = dw.domain();
		assertFalse(dw.isTerminal());
		assertEquals(41, d.numActions());
		assertTrue(DomainUtils.actionIndex(d, "a2") < 0);
		// g5 is the fifth grey cell, in no line with the other four.
		dw.applyAction("g5");
		assertTrue(dw.isTerminal());
		assertEquals("White won", d.stateDescription());

		dw = fourEach();
		d = dw.domain();
		// g6 is red: White holds four greys and one red, no win.
		dw.applyAction("g6");
		assertFalse(dw.isTerminal());
		// c2 joins a2-b2 and d2-e2: five in a line.
		dw.applyAction("c2");
		assertTrue(dw.isTerminal());
		assertEquals("Black won", d.stateDescription());
	}

	@Test
	public void aDiagonalWinsAndSoDoFiveBlackOnOneColour() throws Exception
	{
		// White on a7, b6, c5 and d4 of a diagonal; Black on the orange c3, a4, f5 and d6.
		String[] fourEach = {"a7", "c3", "b6", "a4", "c5", "f5", "d4", "d6"};
		DomainWrapper dw = play(fourEach);
		dw.applyAction("e3");
		assertTrue(dw.isTerminal());
		assertEquals("White won", dw.domain().stateDescription());
		dw = play(fourEach);
		dw.applyAction("g7");
		assertFalse(dw.isTerminal());
		// b7 is Black's fifth orange.
		dw.applyAction("b7");
		assertTrue(dw.isTerminal());
		assertEquals("Black won", dw.domain().stateDescription());
	}

	@Test
	public void aFullBoardWithoutAWinDraws() throws Exception
	{
		// The full board, top row first: no five in a line, and no side with five on one colour.
		String[] rows = {"BWBBBBW", "BBWBWBW", "WBBWBBB", "WWWBWWW", "BBWWWBW", "WWWBBWB", "BBWWBWW"};
		List<String> white = new ArrayList<>();
		List<String> black = new ArrayList<>();
		for (int r = 0; r < 7; r++)
			for (int c = 0; c < 7; c++)
				(rows[r].charAt(c) == 'W' ? white : black).add("" + (char) ('a' + c) + (7 - r));
		DomainWrapper dw = play();
		for (int i = 0; i < black.size(); i++)
		{
			dw.applyAction(white.get(i));
			dw.applyAction(black.get(i));
		}
		assertFalse(dw.isTerminal());
		dw.applyAction(white.get(24));
		assertTrue(dw.isTerminal());
		assertEquals(0, dw.domain().mcScore(1));
	}
}

package game.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;

import org.junit.Test;

/**
 * Line or Colour: a piece goes on any empty cell; five in a line, or five on cells of one colour
 * anywhere, win.
 */
public class LineOrColourTest
{
	/** White on four grey cells (a1 f2 d3 b4), Black on a2 to d2 of the second row */
	private static DomainWrapper fourEach() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Line or Colour.mgl", -1, 1L, null, false);
		for (String m : new String[] {"a1", "a2", "f2", "b2", "d3", "c2", "b4", "d2"})
			dw.applyAction(m);
		return dw;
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
		// a2 to e2 are five colours in a line.
		dw.applyAction("e2");
		assertTrue(dw.isTerminal());
		assertEquals("Black won", d.stateDescription());
	}
}

package game.misc;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * Distrify rules: up to two stones a turn, the second not diagonally next to the first; no stone
 * crossing an enemy diagonal pair; a stone making three in a row only as the first of its turn,
 * and it ends the turn; White wins by joining left and right, Black top and bottom, and play stops
 * undecided at the move limit.
 */
public class DistrifyTest
{
	private static DomainWrapper play(int size, String... moves) throws Exception
	{
		return RulesTesting.play("mgl/Modern/Distrify.mgl", size, moves);
	}

	@Test
	public void secondStonesCrosscutsAndLinesOfThreeAreLimited() throws Exception
	{
		DomainWrapper dw = play(-1, "f6", "f5");
		Domain d = dw.domain();
		// Black's second stone: not diagonally next to f5.
		Set<String> second = moves(d);
		assertTrue(second.containsAll(List.of("Pass", "f4", "e5", "f3")));
		assertFalse(second.contains("e4") || second.contains("g4") || second.contains("e6") || second.contains("g6"));
		assertFalse(second.contains("f6"));
		for (String m : new String[] {"f7", "a1", "b1", "e6", "g6"})
			dw.applyAction(m);
		// Black's f5, e6, f7 and g6 surround White's f6: each diagonal of f6 would cross a Black
		// pair. c1 makes a1-b1-c1.
		assertFalse(moves(d).contains("e5") || moves(d).contains("g5") || moves(d).contains("e7") || moves(d).contains("g7"));
		assertTrue(moves(d).contains("c1"));
		dw.applyAction("k11");
		assertFalse(moves(d).contains("c1"));
		assertEquals(1, d.getOwner());
	}

	@Test
	public void whiteWinsByJoiningLeftAndRight() throws Exception
	{
		// The program's board size option, on a 5x5 board.
		DomainWrapper dw = play(5, "c3", "a1", "Pass", "a3", "e3", "a5", "Pass");
		Domain d = dw.domain();
		// b3 makes three in a row: it is the whole turn.
		dw.applyAction("b3");
		assertEquals(2, d.getOwner());
		dw.applyAction("e5");
		dw.applyAction("Pass");
		assertFalse(dw.isTerminal());
		dw.applyAction("d3");
		assertTrue(dw.isTerminal());
		assertEquals(1, d.mcScore(1));
		assertEquals("White won", d.stateDescription());
	}

	@Test
	public void blackWinsByJoiningTopAndBottom() throws Exception
	{
		DomainWrapper dw = play(5, "a1", "c1", "c2", "a3", "Pass", "c3", "e1", "Pass", "c4", "e3", "Pass");
		Domain d = dw.domain();
		assertFalse(dw.isTerminal());
		dw.applyAction("c5");
		assertTrue(dw.isTerminal());
		assertEquals(1, d.mcScore(2));
	}

	@Test
	public void playStopsUndecidedAfterTheMoveLimit() throws Exception
	{
		DomainWrapper dw = play(-1);
		Domain d = dw.domain();
		// Each turn takes the first cell by notation, then passes: no side joins its edges.
		int played = 0;
		while (!dw.isTerminal() && played < 200)
		{
			dw.applyAction(moves(d).iterator().next());
			++played;
		}
		assertEquals(121, played);
		assertEquals(0, d.mcScore(1));
	}
}

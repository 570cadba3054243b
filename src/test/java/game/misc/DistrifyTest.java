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
 * and it ends the turn; White wins by joining left and right.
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
		for (String m : new String[] {"Pass", "a1", "c1", "e6", "Pass"})
			dw.applyAction(m);
		// e5 would cross Black's e6-f5 with White's f6; b1 makes a1-b1-c1.
		assertFalse(moves(d).contains("e5"));
		assertTrue(moves(d).contains("b1"));
		dw.applyAction("k11");
		assertFalse(moves(d).contains("b1"));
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
}

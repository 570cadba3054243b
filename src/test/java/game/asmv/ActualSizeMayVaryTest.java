package game.asmv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Actual Size May Vary rules: each move spends a colour of the pool and one of the mover's
 * numbers; a number may not join a colour group that already holds it, a cell may instead be
 * killed, and on a full board each number equal to its group's size scores its value; the higher
 * total wins, a tie going to the last player to move.
 */
public class ActualSizeMayVaryTest
{
	private static final String FILE = "mgl/Modern/Actual Size May Vary.mgl";

	/** The moves on one cell */
	private static Set<String> moves(Domain d, String cell)
	{
		Set<String> s = new TreeSet<>();
		for (ActionInstance ai : d.generateActions())
		{
			String n = ai.notation(d);
			if (n.endsWith("-" + cell) || n.endsWith(", " + cell + ")"))
				s.add(n);
		}
		return s;
	}

	private static DomainWrapper play(int size, String... moves) throws Exception
	{
		return RulesTesting.play(FILE, size, moves);
	}

	@Test
	public void aNumberMayNotJoinAGroupHoldingIt() throws Exception
	{
		DomainWrapper dw = play(-1);
		Domain d = dw.domain();
		// 32 free cells (four are blocks), four colours, five numbers, placed or killed.
		assertEquals(32 * 4 * 5 * 2, d.numActions());
		dw.applyAction("R2-a1");
		Set<String> b1 = moves(d, "b1");
		assertFalse(b1.contains("R2-b1"));
		assertTrue(b1.containsAll(List.of("R1-b1", "B2-b1", "x (R, 2, b1)")));
		dw.applyAction("R2-b2");
		// b1 would join two red groups that both hold a 2.
		b1 = moves(d, "b1");
		assertFalse(b1.contains("R1-b1") || b1.contains("R3-b1"));
		assertTrue(b1.containsAll(List.of("B1-b1", "x (R, 1, b1)")));

		// e1 joins d1's red group to e2-e3's; d3, next to e3 only, may take none of their numbers.
		d = play(-1, "R1-d1", "R2-e2", "R3-e3", "R4-e1").domain();
		Set<String> d3 = moves(d, "d3");
		assertFalse(d3.contains("R3-d3"));
		assertTrue(d3.contains("R5-d3"));
	}

	@Test
	public void coloursAndNumbersRunOut() throws Exception
	{
		// Red's eight are spent, Green's two 5s with them, placed or killed.
		Domain d = play(-1, "R5-a1", "x (R, 1, f6)", "x (R, 5, e6)", "R1-d4", "x (R, 1, a6)", "x (R, 1, b6)", "x (R, 1, c6)", "x (R, 1, d6)").domain();
		Set<String> e3 = moves(d, "e3");
		assertFalse(e3.contains("R1-e3"));
		assertFalse(e3.contains("B5-e3"));
		assertTrue(e3.contains("B4-e3"));
	}

	@Test
	public void eachSideOwnsTheNumbersItPlaced() throws Exception
	{
		// Green placed a1 and c3, Purple b2; the cell Purple killed is no one's.
		Domain d = play(-1, "R2-a1", "B2-b2", "Y5-c3", "x (R, 1, f6)").domain();
		assertArrayEquals(new int[] {0, 2, 1}, d.getOwnedPieceCounts());
	}

	@Test
	public void numbersMatchingTheirGroupScoreAndTiesGoToTheLastMover() throws Exception
	{
		// The program's board size option: a 3x3 board; with seed 1 its four blocks are the corners.
		DomainWrapper dw = play(3, "x (R, 1, a2)", "B2-b2", "x (R, 1, c2)", "B1-b1");
		Domain d = dw.domain();
		assertFalse(dw.isTerminal());
		dw.applyAction("R1-b3");
		// Purple's 2 in its two-cell group beats Green's lone 1; Purple's 1 scores nothing.
		assertTrue(dw.isTerminal());
		assertEquals(1, d.mcScore(2));
		assertEquals("Purple won", d.stateDescription());

		// One each (Purple's 5 on b1 is alone): Green moved last.
		dw = play(3, "R1-a2", "B1-c2", "x (R, 1, b2)", "Y5-b1", "x (R, 1, b3)");
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(1));

		// b2 joins a2 and c2 into one red group of three: Purple's 3 scores, Green's 1 and 2 not.
		dw = play(3, "R1-a2", "R3-c2", "R2-b2", "x (B, 1, b1)", "x (B, 1, b3)");
		assertEquals("Purple won", dw.domain().stateDescription());
	}
}

package game.dtroyka.breakthrough;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Breakthrough rules: a piece steps one square forward, straight onto an empty square or
 * diagonally, where it may capture; the first to reach the far row wins, and a player left without
 * a move loses.
 */
public class BreakthroughTest
{
	@Test
	public void diagonalStepsCaptureAndTheFarRowWins() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Breakthrough.mgl", -1, 1L, null, false);
		Domain d = dw.domain();
		// No step lands on an own piece.
		assertFalse(moves(d).contains("a1-a2") || moves(d).contains("a1-b2"));
		for (String m : new String[] {"a2-a3", "h7-h6", "a3-a4", "h6-h5", "a4-a5", "h5-h4", "a5-a6", "g7-g6"})
			dw.applyAction(m);
		// a7 blocks the straight step; the diagonal step takes b7.
		Set<String> fromA6 = new TreeSet<>();
		for (String m : moves(d))
			if (m.startsWith("a6-"))
				fromA6.add(m);
		assertEquals(Set.of("a6-b7"), fromA6);
		dw.applyAction("a6-b7");
		assertEquals(15, d.getOwnedPieceCounts()[2]);
		dw.applyAction("g6-g5");
		assertFalse(moves(d).contains("b7-b8"));
		assertTrue(moves(d).contains("b7-c8"));
		assertFalse(dw.isTerminal());
		dw.applyAction("b7-a8");
		assertTrue(dw.isTerminal());
		assertEquals(1, d.mcScore(1));
		assertEquals("White won", d.stateDescription());
	}

	@Test
	public void aPlayerLeftWithoutAMoveLoses() throws Exception
	{
		// The program's board size option, on a 4x4 board: Black loses its last piece.
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Breakthrough.mgl", 4, "c2-b3", "c3-c2", "b1-c2", "b4-c3", "b2-a3", "c3-b2", "c1-b2",
				"a4-b3", "c2-b3", "c4-c3", "b2-c3", "d3-c2", "d1-c2", "d4-c3", "d2-c3");
		Domain d = dw.domain();
		assertEquals(Set.of("Pass"), moves(d));
		assertFalse(dw.isTerminal());
		dw.applyAction("Pass");
		assertTrue(dw.isTerminal());
		assertEquals("White won", d.stateDescription());
	}
}

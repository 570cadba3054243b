package game.misc;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Leap Frog: each player first removes a frog; then a frog jumps an adjacent frog into the empty
 * cell beyond and the jumper's player scores the jumped frog; a frog that can jump on may go on,
 * or stop with a pass; when no jump is left the higher score wins, and equal scores draw.
 */
public class LeapFrogTest
{
	@Test
	public void removeThenJumpIntoGapsChainAndTheHigherScoreWins() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Leap Frog.mgl", -1, 1L, null, false);
		Domain d = dw.domain();
		assertEquals(49, d.numActions());
		dw.applyAction("d4");
		assertFalse(moves(d).contains("d4"));
		dw.applyAction("d6");
		assertEquals("Player 1 to jump (1 vs 4).", d.stateDescription());
		// Only jumps over a frog into d4 or d6; none from the empty d6.
		assertEquals(new TreeSet<>(List.of("b2-d4", "d2-d4", "f2-d4", "b4-d4", "f4-d4", "b6-d4", "f6-d4", "b4-d6",
				"f4-d6", "b6-d6", "f6-d6")), moves(d));
		dw.applyAction("d2-d4");
		// The frog on d4 can jump d5 into d6: only it may go on, or stop.
		assertEquals(1, d.getOwner());
		assertEquals(2, d.numActions());
		assertTrue(moves(d).contains("d4-d6"));
		dw.applyAction("d4-d6");
		assertEquals("Player 2 to jump (3 vs 4).", d.stateDescription());
		for (int n = 0; n < 100 && !dw.isTerminal(); n++)
			dw.applyAction(0);
		assertTrue(dw.isTerminal());
		assertEquals("Player 1 won (42 vs 37).", d.stateDescription());
		assertEquals(1, d.mcScore(1));
	}

	@Test
	public void aPassEndsTheChainAndTheTurn() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Leap Frog.mgl", -1, "d4", "d6", "d2-d4", "Pass");
		Domain d = dw.domain();
		assertEquals(2, d.getOwner());
		assertTrue(moves(d).contains("b2-d2"));
	}

	@Test
	public void equalScoresWhenNoJumpIsLeftDraw() throws Exception
	{
		// The program's board size option, on a 3x3 board: after the two removals no jump is left.
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Leap Frog.mgl", 3, "a2", "c2");
		assertTrue(dw.isTerminal());
		assertEquals(0, dw.domain().mcScore(1));
		assertEquals("Draw", dw.domain().stateDescription());
	}
}

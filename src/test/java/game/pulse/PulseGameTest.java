package game.pulse;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Pulse: the rows start facing the other side; a piece turns to another orientation, or pulses,
 * pushing the nearest piece in each direction it points one cell on, and off the board at the edge,
 * unless another piece stands right behind it; a pulse that would push nothing is not a move; the
 * player left with no piece loses.
 */
public class PulseGameTest
{
	@Test
	public void pulsePushesTheNearestPieceOnAndOffTheBoard() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Pulse.mgl", -1, 1L, null, false);
		PulseGame g = (PulseGame) dw.domain();
		int b6 = cell(g, "b6"), b7 = cell(g, "b7");

		dw.applyAction("b2 pulses");
		assertEquals(0, g.owner[b6]);
		assertEquals(2, g.owner[b7]);
		assertEquals(b7, g.on[2][0]);

		dw.applyAction("b7 -> E");
		dw.applyAction("b2 pulses");
		assertEquals(-1, g.on[2][0]);
		assertEquals(0, g.owner[b7]);
		assertArrayEquals(new int[] {0, 5, 4}, g.getOwnedPieceCounts());
		// With nothing left on the b file to push, the arrow on b2 may no longer pulse.
		dw.applyAction("c6 -> N-E");
		assertTrue(g.generateActions().stream().noneMatch(a -> a.notation(g).equals("b2 pulses")));
		assertTrue(g.generateActions().stream().anyMatch(a -> a.notation(g).equals("c2 pulses")));
	}

	@Test
	public void theRowsStartFacingTheOtherSideAndAPieceTurnsToAnotherOrientation() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Pulse.mgl", -1);
		Domain d = dw.domain();
		// White's arrow, corner, bar, corner and arrow on b2 to f2, facing north.
		assertEquals(Set.of("b2 pulses", "b2 -> E", "b2 -> S", "b2 -> W", "c2 pulses", "c2 -> E-S", "c2 -> S-W", "c2 -> W-N",
				"d2 pulses", "d2 -> E-W", "e2 pulses", "e2 -> N-E", "e2 -> E-S", "e2 -> S-W", "f2 pulses", "f2 -> E", "f2 -> S",
				"f2 -> W"), moves(d));
		dw.applyAction("b2 -> E");
		// Black's on b6 to f6, facing south.
		assertEquals(Set.of("b6 pulses", "b6 -> N", "b6 -> E", "b6 -> W", "c6 pulses", "c6 -> N-E", "c6 -> S-W", "c6 -> W-N",
				"d6 pulses", "d6 -> E-W", "e6 pulses", "e6 -> N-E", "e6 -> E-S", "e6 -> W-N", "f6 pulses", "f6 -> N", "f6 -> E",
				"f6 -> W"), moves(d));
		dw.applyAction("b6 -> W");
		// b2 faces east, where c2 has d2 right behind it: it may only turn.
		assertEquals(Set.of("b2 -> N", "b2 -> S", "b2 -> W"),
				moves(d).stream().filter(m -> m.startsWith("b2")).collect(Collectors.toSet()));
	}

	@Test
	public void aPulsedPieceWithAnotherRightBehindItStaysPut() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Pulse.mgl", -1, "c2 pulses");
		PulseGame g = (PulseGame) dw.domain();
		// c2 points north and east: c6 goes on to c7, while d2, with e2 behind it, stays.
		assertEquals(2, g.owner[cell(g, "c7")]);
		assertEquals(1, g.owner[cell(g, "d2")]);
		assertEquals(1, g.owner[cell(g, "e2")]);
		assertArrayEquals(new int[] {0, 5, 5}, g.getOwnedPieceCounts());
	}

	@Test
	public void pushingTheLastEnemyPieceOffWins() throws Exception
	{
		// Each White piece pushes the Black piece on its file off in two pulses; Black only turns.
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Pulse.mgl", -1, "b2 pulses", "f6 -> E", "b2 pulses", "f6 -> W",
				"c2 pulses", "f6 -> E", "c2 pulses", "f6 -> W", "d2 pulses", "f6 -> E", "d2 pulses", "f6 -> W", "e2 pulses",
				"f6 -> E", "e2 pulses", "f6 -> W", "f2 pulses", "f7 -> E");
		assertFalse(dw.isTerminal());
		dw.applyAction("f2 pulses");
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(1));
	}

	private static int cell(PulseGame g, String name)
	{
		return g.topology().descriptionToCell(name).cellId;
	}
}

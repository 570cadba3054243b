package game.pulse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainWrapper;

import org.junit.Test;

/**
 * A pulse pushes the nearest piece in each direction the pulsing piece points one cell on, and
 * off the board at the edge; a pulse that would push nothing is not a move.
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

	private static int cell(PulseGame g, String name)
	{
		return g.topology().descriptionToCell(name).cellId;
	}
}

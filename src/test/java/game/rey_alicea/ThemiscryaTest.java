package game.rey_alicea;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;

import java.util.Set;

import org.junit.Test;

/**
 * Themiscrya rules: after the opening a ring moves through empty cells, leaving a stone behind,
 * and then shoots a stone along an open line; a player whose rings cannot move passes and loses.
 */
public class ThemiscryaTest
{
	@Test
	public void ringsMoveThroughEmptyCellsShootOpenLinesAndBoxedRingsLose() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Rey Alicea/Themiscrya.mgl", -1, 1L, null, false);
		Domain d = dw.domain();
		// The opening: Black rings next to the corners, each shooting the corner's last free
		// neighbour once White has put a ring in the corner and shot its own neighbour.
		dw.applyAction("b1");
		dw.applyAction("b2");
		// White may place its ring on any of the 62 empty cells, not on Black's ring or stone.
		assertEquals(62, d.numActions());
		dw.applyAction("a1");
		// Black's ring on b1 and stone on b2 stop White's shots to the east and north-east.
		Set<String> shots = moves(d);
		assertEquals(Set.of("a2", "a3", "a4", "a5", "a6", "a7", "a8"), shots);
		for (String m : new String[] {"a2", "g1", "g2", "h1", "h2", "b8", "b7", "a8", "a7", "g8", "g7", "h8", "h7"})
			dw.applyAction(m);
		assertEquals(1, d.getOwner());
		// Each of Black's four rings reaches each of the 48 empty cells.
		assertEquals(192, d.numActions());
		dw.applyAction("b1-d4");
		assertEquals(1, d.getOwner());
		assertEquals(9, d.getOwnedPieceCounts()[1]);
		// The shot flies from the ring's new cell: e6 is on no line from d4.
		shots = moves(d);
		assertEquals(21, shots.size());
		assertTrue(shots.contains("e5"));
		assertFalse(shots.contains("e6"));
		dw.applyAction("e5");
		// White's rings are boxed in the corners.
		assertEquals(2, d.getOwner());
		assertEquals(1, d.numActions());
		assertTrue(d.generateActions().get(0).isPass());
		dw.applyAction(0);
		assertTrue(dw.isTerminal());
		assertEquals("Black won", d.stateDescription());
	}
}

package game.DotsAndBoxes;

import static org.junit.Assert.assertEquals;

import aiai.core.action.ActionInstance;
import aiai.core.domain.DomainWrapper;

import java.util.List;

import org.junit.Test;

/**
 * Dots and Boxes from its .mgl (7x7 grid: dots on even/even cells, boxes on odd/odd cells).
 */
public class DotsAndBoxesGameTest
{
	private static void draw(DotsAndBoxesGame g, String line)
	{
		int cell = g.topology().descriptionToCell(line).cellId;
		List<ActionInstance> actions = g.generateActions();
		for (int i = 0; i < actions.size(); i++)
			if (actions.get(i).toCell(g) == cell)
			{
				g.applyNthAction(i);
				return;
			}
		throw new AssertionError("no line at " + line);
	}

	@Test
	public void fourthSideClaimsTheBoxAndPlaysAgainButADotIsNoBox() throws Exception
	{
		DotsAndBoxesGame g = (DotsAndBoxesGame) new DomainWrapper("mgl/Classic/Dots and Boxes.mgl", -1, 1L, null, false).domain();
		// The four sides of box b2.
		draw(g, "b1");
		draw(g, "c2");
		draw(g, "a2");
		assertEquals(2, g.getOwner());
		draw(g, "b3");
		assertEquals(1, g.counts[2]);
		assertEquals(2, g.getOwner());
		// Dot c3 now gets its last two lines (b3 and c2 are drawn): nothing is claimed, the turn passes.
		draw(g, "d3");
		assertEquals(1, g.getOwner());
		draw(g, "c4");
		assertEquals(2, g.getOwner());
		assertEquals(0, g.counts[1]);
		assertEquals(1, g.counts[2]);
	}
}

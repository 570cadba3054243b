package game.DotsAndBoxes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aiai.core.action.ActionInstance;
import aiai.core.domain.DomainWrapper;

import game.RulesTesting;

import java.util.Arrays;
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

	/** Whoever holds more than half of the nine boxes when the last line is drawn wins. */
	@Test
	public void moreThanHalfTheBoxesWins() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Classic/Dots and Boxes.mgl", -1, "a2", "b3", "f1", "d5", "a4", "b7", "c2",
				"a6", "g6", "c4", "g4", "e2", "e6", "e4", "f3", "f5", "d3", "g2", "b1", "c6", "b5", "d1", "d7", "f7");
		assertTrue(dw.isTerminal());
		assertEquals("Red won 5 vs 4", dw.stateDescription());
		assertEquals(1, dw.domain().mcScore(1));
		assertEquals(List.of(24, 5, 4), Arrays.stream(dw.domain().getOwnedPieceCounts()).boxed().toList());

		dw = RulesTesting.play("mgl/Classic/Dots and Boxes.mgl", -1, "g2", "c2", "c4", "e4", "d3", "d1", "f5", "g4", "d7", "e6",
				"d5", "b5", "a4", "b3", "a2", "e2", "c6", "b1", "g6", "f3", "f1", "a6", "b7", "f7");
		assertTrue(dw.isTerminal());
		assertEquals("Blue won 5 vs 4", dw.stateDescription());
		assertEquals(1, dw.domain().mcScore(2));
	}
}

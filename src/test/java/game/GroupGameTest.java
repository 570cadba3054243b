package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import aiai.core.domain.DomainWrapper;

import org.junit.Test;

/**
 * Groups join as stones are added and a group without liberties is captured whole (through Go).
 */
public class GroupGameTest
{
	@Test
	public void mergedGroupIsCapturedWhole() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Classic/Go.mgl", -1, 1L, null, false);
		GroupGame g = (GroupGame) dw.domain();
		for (String move : new String[] {"a2", "a1", "b2", "b1"})
			dw.applyAction(move);
		int a1 = g.topology().descriptionToCell("a1").cellId, b1 = g.topology().descriptionToCell("b1").cellId;
		// a1 and b1 are one group of two, with a single liberty left at c1.
		assertEquals(g.cellGroups[a1], g.cellGroups[b1]);
		assertEquals(2, g.groupCounts[g.cellGroups[a1]]);
		assertEquals(0, g.getCapturesIfNoLiberties(a1).length);
		dw.applyAction("c1");
		assertEquals(0, g.board[a1]);
		assertEquals(0, g.board[b1]);
		assertEquals(0, g.cellGroups[a1]);
		assertArrayEquals(new int[] {3, 0}, new int[] {count(g, 1), count(g, 2)});
		// Playing back into the captured corner is legal again (it has a liberty at b1).
		dw.applyAction("a1");
		assertEquals(2, g.board[a1]);
		assertEquals(1, g.groupCounts[g.cellGroups[a1]]);
	}

	private static int count(GroupGame g, int owner)
	{
		int n = 0;
		for (int v : g.board)
			if (v == owner)
				n++;
		return n;
	}
}

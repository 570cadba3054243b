package game.projectgipf.zertz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import aiai.core.action.ActionInstance;
import aiai.core.domain.DomainWrapper;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Zertz rings: only free vacant rings may be taken away, and rings cut off with a marble on every
 * one go, marbles and all, to the player who cut them off; a cut-off group with a vacant ring
 * stays.
 */
public class ZertzGameTest
{
	@Test
	public void removingARingTakesTheFullGroupItCutsOff() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Zertz.mgl", -1, 1L, null, false);
		ZertzGame g = (ZertzGame) dw.domain();
		// Only a row of four rings is left: a4 vacant, b4 white, c4 vacant, d4 black.
		Arrays.fill(g.board, ZertzGame.NO_RING);
		g.board[cell(g, "a4")] = ZertzGame.EMPTY;
		g.board[cell(g, "b4")] = ZertzGame.WHITE;
		g.board[cell(g, "c4")] = ZertzGame.EMPTY;
		g.board[cell(g, "d4")] = ZertzGame.BLACK;
		g.phase = ZertzGame.REMOVE_RING;
		g.actions.clear();

		Set<String> moves = new TreeSet<>();
		for (ActionInstance ai : g.generateActions())
			moves.add(ai.notation(g));
		assertEquals(Set.of("Xa4", "Xc4"), moves);

		dw.applyAction("Xc4");
		// d4 is cut off and full: its black marble goes to player 1 with the ring; a4-b4 stays.
		assertEquals(1, g.captured[1][ZertzGame.BLACK]);
		assertEquals(ZertzGame.NO_RING, g.board[cell(g, "d4")]);
		assertEquals(ZertzGame.WHITE, g.board[cell(g, "b4")]);
		assertArrayEquals(new int[] {0, 1, 0}, g.getOwnedPieceCounts());
		assertEquals(2, g.getOwner());
	}

	private static int cell(ZertzGame g, String name)
	{
		return g.topology().descriptionToCell(name).cellId;
	}
}

package game.eigenstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.action.ActionInstance;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;

import org.junit.Test;

/**
 * Eigenstate from its shipped definition: a turn is a jump by a held peg then a peg added, a
 * jump onto an enemy piece captures it, and a player with no jump loses.
 */
public class EigenstateTest
{
	private static Eigenstate start() throws Exception
	{
		return (Eigenstate) new DomainWrapper("mgl/Modern/Eigenstate.mgl", -1, 7L, null, false).domain();
	}

	private static void play(Eigenstate g, String... moves)
	{
		for (String m : moves)
		{
			int n = DomainUtils.actionIndex(g, m);
			assertTrue(m + " not offered", n >= 0);
			g.applyNthAction(n);
		}
	}

	@Test
	public void aTurnIsAJumpByAHeldPegThenAPeg() throws Exception
	{
		Eigenstate g = start();
		// Each piece starts with only its forward peg: one step up per White piece.
		assertEquals(6, g.numActions());
		for (ActionInstance ai : g.generateActions())
			assertEquals(ai.fromCell(g) + 6, ai.toCell(g));

		play(g, "a1-a2");
		assertEquals(1, g.getOwner());
		// 23 free slots on each of the 6 pieces
		assertEquals(6 * 23, g.numActions());
		play(g, "a2+0,2");
		assertEquals(2, g.getOwner());

		// The peg added to a2 lets it jump two cells, and then capture on a6.
		play(g, "f6-f5", "f5+1,-1", "a2-a4", "b1+0,2", "f5-f4", "f4+-1,-1");
		assertEquals(6, g.getOwnedPieceCounts()[2]);
		play(g, "a4-a6");
		assertEquals(5, g.getOwnedPieceCounts()[2]);
		assertFalse(g.isTerminal());
	}

	/**
	 * A piece's hash is the XOR of its pegs' keys on its cell, from the start on, so that a
	 * position hashes alike whichever piece reached it.
	 */
	@Test
	public void pieceHashesFollowTheirPegsAndCell() throws Exception
	{
		Eigenstate g = start();
		play(g, "a1-a2", "a2+0,2", "f6-f5", "f5+1,-1", "a2-a4", "b1+0,2");
		for (Piece p : g.pieces)
		{
			long expected = 0;
			for (int k = 0; k < Piece.MAX_PEGS; k++)
				if ((p.getPegs() & (1 << k)) != 0)
					expected ^= g.hashes[Piece.MAX_PEGS * (p.getOwner() - 1) + k][p.getCell()];
			assertEquals(expected, p.getHash());
		}
	}

	@Test
	public void aPlayerWithNoJumpLoses() throws Exception
	{
		Eigenstate g = start();
		// Black's pieces all leave the board; Black then has no jump on their turn.
		for (int i = 0; i < g.pieces.length; i++)
			if (g.pieces[i] != null && g.pieces[i].getOwner() == 2)
			{
				g.board[g.pieces[i].getCell()] = -1;
				g.pieces[i] = null;
			}
		play(g, "a1-a2", "a2+0,2");
		assertTrue(g.isTerminal());
		assertEquals("White won", g.stateDescription());
	}
}

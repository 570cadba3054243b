package game.TixFamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainWrapper;

import org.junit.Test;

/**
 * The Tix family's pieces turn in 45 degree steps, stand active when diagonal, fit side to side
 * only where corners meet gaps, and a slide turns the diagonal pieces it brushes past (TixPiece
 * through TixGame).
 */
public class TixGameTest
{
	private static final int N = 0, E = 1, S = 2, W = 3;

	@Test
	public void piecesTurnFitAndKeepTheirOwner()
	{
		// A square has two orientations, a Tixel eight, a sail eight per hand.
		assertEquals(TixPiece.TIX_PIECE, TixPiece.rotateRight(TixPiece.rotateLeft(TixPiece.TIX_PIECE)));
		assertEquals(TixPiece.TIX_PIECE, TixPiece.rotateRight(TixPiece.TIX_PIECE2));
		assertEquals(8, cycle(TixPiece.TIXEL_PIECE));
		assertEquals(8, cycle(TixPiece.REGATTA_PIECE_L));
		// Turns keep the owner's sign; the type ignores it.
		assertEquals(-TixPiece.TIX_PIECE2, TixPiece.rotateLeft(-TixPiece.TIX_PIECE));
		assertEquals(2, TixPiece.pieceType(-TixPiece.rotateRight(TixPiece.REGATTA_PIECE_R)));
		// The two sails are mirror images, never one turned into the other.
		int p = TixPiece.REGATTA_PIECE_R;
		for (int i = 0; i < 8; i++, p = TixPiece.rotateRight(p))
			assertNotEquals(TixPiece.REGATTA_PIECE_L, p);

		// Square-on a Tix is inactive and flat all round; diagonal it is active and cornered.
		assertFalse(TixPiece.isActive(TixPiece.TIX_PIECE));
		assertTrue(TixPiece.isActive(TixPiece.TIX_PIECE2));
		assertTrue(TixPiece.isCorner(-TixPiece.TIX_PIECE2, W));
		assertFalse(TixPiece.isCorner(TixPiece.TIX_PIECE, N));
		assertFalse(TixPiece.isCorner(0, N));
		// Flat meets flat; a corner may not poke into a side or a corner, nor out of a solid border.
		assertTrue(TixPiece.isFit(TixPiece.TIX_PIECE, E, TixPiece.TIX_PIECE, W));
		assertFalse(TixPiece.isFit(TixPiece.TIX_PIECE2, E, TixPiece.TIX_PIECE, W));
		assertFalse(TixPiece.isFit(TixPiece.TIX_PIECE2, S, TixPiece.TIX_PIECE2, N));
		assertTrue(TixPiece.isEdgeFit(TixPiece.TIX_PIECE, S));
		assertFalse(TixPiece.isEdgeFit(TixPiece.TIX_PIECE2, S));
		// A corner may reach where a sail shows nothing: some side of some sail orientation.
		boolean gapFound = false;
		p = TixPiece.REGATTA_PIECE_R;
		for (int i = 0; i < 8; i++, p = TixPiece.rotateRight(p))
			gapFound |= TixPiece.isFit(TixPiece.TIX_PIECE2, E, p, W);
		assertTrue(gapFound);
	}

	@Test
	public void slidePastADiagonalPieceTurnsIt() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Tix/Tix.mgl", -1, 1L, null, false);
		TixGame g = (TixGame) dw.domain();
		int a1 = cell(g, "a1"), a3 = cell(g, "a3"), b3 = cell(g, "b3");
		g.board[a1] = TixPiece.TIX_PIECE2;
		g.board[b3] = -TixPiece.TIX_PIECE2;
		g.actions.clear();

		// Beside b3 the diagonal square fits only square-on, because b3 turns as it passes.
		dw.applyAction("a1-a3=T0");
		assertEquals(TixPiece.TIX_PIECE, g.board[a3]);
		assertEquals(0, g.board[a1]);
		// b3 showed a corner to the path, so it was turned flat (still Black's).
		assertEquals(-TixPiece.TIX_PIECE, g.board[b3]);
		// Landing square-on earns White a bonus move: still White, and a3 may not be turned.
		assertEquals(a3, g.lastPieceCell);
		assertEquals(1, g.mover);
		assertTrue(g.stateDescription().endsWith("bonus move."));
		assertEquals(-1, actionIndex(g, "-xa3"));
		// Passing the bonus hands the turn over; Black's square-on piece cannot slide, so Black,
		// with no move, has lost.
		dw.applyAction("-Pass");
		assertEquals(-1, g.lastPieceCell);
		assertTrue(dw.isTerminal());
		assertTrue(g.stateDescription(), g.stateDescription().contains("White"));
	}

	@Test
	public void aSlideAloneMayEndDiagonal() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Tix/Tix.mgl", -1, 1L, null, false);
		TixGame g = (TixGame) dw.domain();
		int a1 = cell(g, "a1"), a5 = cell(g, "a5"), b3 = cell(g, "b3");
		g.board[a1] = TixPiece.TIX_PIECE2;
		g.board[b3] = -TixPiece.TIX_PIECE2;
		g.actions.clear();
		// Only square-on is offered at a3, only diagonal at a5 (nothing beside it).
		assertEquals(-1, actionIndex(g, "a1-a3=T1"));
		assertEquals(-1, actionIndex(g, "a1-a5=T0"));
		dw.applyAction("a1-a5=T1");
		assertEquals(TixPiece.TIX_PIECE2, g.board[a5]);
		assertEquals(-TixPiece.TIX_PIECE, g.board[b3]);
		assertEquals(2, g.mover);
	}

	private static int cycle(int piece)
	{
		int n = 1;
		for (int p = TixPiece.rotateRight(piece); p != piece; p = TixPiece.rotateRight(p))
			n++;
		return n;
	}

	private static int cell(TixGame g, String name)
	{
		return g.topology().descriptionToCell(name).cellId;
	}

	private static int actionIndex(TixGame g, String notation)
	{
		for (int i = 0; i < g.generateActions().size(); i++)
			if (g.generateActions().get(i).notation(g).equals(notation))
				return i;
		return -1;
	}
}

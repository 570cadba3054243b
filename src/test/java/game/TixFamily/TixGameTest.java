package game.TixFamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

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
	public void aDropGoesFromThePoolOntoAnEmptyCellWhereItFits() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Tix/Tix.mgl", -1, "d4=T1");
		// Black may drop its diagonal Tix (its pool holds no other piece) on every empty cell but
		// the four d4 points a corner into: 49 - 1 - 4.
		Set<String> moves = RulesTesting.moves(dw.domain());
		assertEquals(44, moves.size());
		assertTrue(dw.stateDescription(), dw.stateDescription().startsWith("Pools:7,0,0:8,0,0."));
	}

	/** White slides b1-b3 past its own a2 and Black's c3, turning both square-on. */
	private static final String[] SQUARE_ON_LANDING = { "b1=T1", "c3=T1", "a2=T1", "f3=T1", "e5=T1", "e1=T1", "b1-b3=T0" };

	@Test
	public void aSquareOnLandingEarnsATurnATakeBackAMoveOrAPass() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Tix/Tix.mgl", -1, SQUARE_ON_LANDING);
		Set<String> bonus = RulesTesting.moves(dw.domain());
		bonus.removeIf(m -> m.matches("-[a-g][1-7]=.*"));
		// Besides drops: turn a2 diagonal again, take back a2 or e5 (not b3), pass, or slide e5
		// over empty cells: not onto e2, where e1 points a corner at it, nor on over e1; it lands
		// square-on at e3, beside f3 that it turns as it passes.
		assertEquals(new TreeSet<>(Arrays.asList("-Pass", "-Ra2=T1", "-xa2", "-xe5", "-e5-a5=T1", "-e5-b5=T1",
				"-e5-c5=T1", "-e5-d5=T1", "-e5-e3=T0", "-e5-e4=T1", "-e5-e6=T1", "-e5-e7=T1", "-e5-f5=T1",
				"-e5-g5=T1")), bonus);

		// Turned diagonal, a2 may slide; Black's slid piece stays Black's.
		dw.applyAction("-Ra2=T1");
		dw.applyAction("f3-f4=T1");
		assertTrue(RulesTesting.movesFrom(dw.domain(), "a2").contains("a2-a1=T1"));
		assertEquals(Collections.emptySet(), RulesTesting.movesFrom(dw.domain(), "f4"));
		// In White's next bonus b3 may not turn diagonal: it would poke a corner into c3's side.
		dw.applyAction("e5-e4=T0");
		assertFalse(RulesTesting.moves(dw.domain()).contains("-Rb3=T1"));

		// A piece taken back leaves its cell empty and goes back to the pool; Black's c3, turned
		// square-on, may not slide.
		dw = RulesTesting.play("mgl/Modern/Tix/Tix.mgl", -1, SQUARE_ON_LANDING);
		dw.applyAction("-xa2");
		assertTrue(RulesTesting.moves(dw.domain()).contains("a2=T1"));
		assertTrue(dw.stateDescription(), dw.stateDescription().startsWith("Pools:6,0,0:5,0,0."));
		assertEquals(Collections.emptySet(), RulesTesting.movesFrom(dw.domain(), "c3"));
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

	@Test
	public void aSlideTurnsOnlyPiecesPointingACornerAtItsPath() throws Exception
	{
		// Tixels: Black's a3 and c2 show b1-b4's path the cut corner's flat side and a corner the
		// other way.
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Tix/Tixel.mgl", -1, "b1=X1", "c2=X7", "g7=X1", "a3=X3", "b1-b4=X1");
		// Neither was turned: both still stand diagonal, so Black may slide them.
		assertFalse(RulesTesting.movesFrom(dw.domain(), "a3").isEmpty());
		assertFalse(RulesTesting.movesFrom(dw.domain(), "c2").isEmpty());
	}

	@Test
	public void aSailSlidesOverEmptyCellsAndLandsWhereItFits() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Tix/Regatta.mgl", -1, "b1=RL1", "a3=RL3", "c3=RL3", "b4=RL5");
		// North of b1 a sail stops short of b4. On b3 it must show a gap to b4's corner and to a3,
		// which points a corner at the path and so is turned to show a flat side; c3 shows the path
		// a gap, so it is not turned and a corner may reach into it.
		Set<String> north = RulesTesting.movesFrom(dw.domain(), "b1");
		north.removeIf(m -> !m.startsWith("b1-b"));
		assertEquals(new TreeSet<>(Arrays.asList("b1-b2=RL1", "b1-b2=RL3", "b1-b2=RL5", "b1-b2=RL7", "b1-b3=RL3")),
				north);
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

package game.cf.emergo;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;

import java.util.Set;

import org.junit.Test;

/**
 * Emergo: pieces entered on empty dark diamonds while a player has any, then columns stepping to
 * empty neighbours; captures compulsory, over enemy columns onto empty diamonds and carried on over
 * every enemy column in reach (none twice), each jumped column losing its top piece to the bottom of
 * the capturing column; a player left without a move loses.
 */
public class EmergoTest
{
	/**
	 * @return the shipped Emergo with the number of pieces a side set on its definition as Game
	 *         Parameters sets a value, rebuilt as Board Size does
	 */
	private static DomainWrapper emergo(int pieces) throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Emergo.mgl", -1, 1L, null, false);
		JSONUtilities.setOjectByPath(dw.domConfig(), "piecesPerPlayer", pieces);
		dw.setBoardSize(dw.boardSize());
		return dw;
	}

	@Test
	public void piecesAreEnteredOnEmptyDiamondsThenColumnsStep() throws Exception
	{
		DomainWrapper dw = emergo(3);
		Emergo g = (Emergo) dw.domain();
		// The 41 dark diamonds.
		assertEquals(41, moves(g).size());
		dw.applyAction("b6");
		dw.applyAction("e7");
		// White, with pieces still to enter, enters one on the 39 empty diamonds; b6 does not step.
		assertEquals(39, moves(g).size());
		for (String m : new String[] {"f2", "i5", "a7", "i1"})
			dw.applyAction(m);
		// All in: a column steps to an empty neighbour, neither a7 onto b6 nor b6 onto a7.
		assertEquals(Set.of("a7-b8", "b6-a5", "b6-c5", "b6-c7", "f2-e1", "f2-e3", "f2-g1", "f2-g3"), moves(g));
	}

	@Test
	public void jumpsGoOverEnemyColumnsOntoEmptyDiamonds() throws Exception
	{
		DomainWrapper dw = emergo(3);
		for (String m : new String[] {"e3", "g1", "f2"})
			dw.applyAction(m);
		Emergo g = (Emergo) dw.domain();
		// g1 cannot jump f2: e3 beyond it is taken.
		assertFalse(moves(g).contains("g1xe3"));
		for (String m : new String[] {"b8", "f4", "g3"})
			dw.applyAction(m);
		// White jumps Black's g3, never its own e3, f2 or f4.
		assertEquals(Set.of("f2xh4", "f4xh2"), moves(g));
	}

	@Test
	public void aJumpingColumnMayLandAgainOnItsStart() throws Exception
	{
		DomainWrapper dw = emergo(5);
		for (String m : new String[] {"i9", "b2", "i7", "d2", "g9", "d4", "e9", "b4", "a3", "a5"})
			dw.applyAction(m);
		// a3 goes round Black's b2, d2, d4 and b4 either way, back onto a3.
		assertEquals(Set.of("a3xc5xe3xc1xa3", "a3xc1xe3xc5xa3"), moves(dw.domain()));
	}

	@Test
	public void captureIsCompulsoryAndGoesOnOverEveryColumnInReach() throws Exception
	{
		DomainWrapper dw = emergo(3);
		for (String m : new String[] {"e1", "b2", "a5", "d4", "a1", "c1"})
			dw.applyAction(m);
		Emergo g = (Emergo) dw.domain();
		assertEquals(Set.of("a1xc3xe5"), moves(g));
		dw.applyAction("a1xc3xe5");
		// White on top of the two black pieces taken; the jumped cells are empty.
		int e5 = g.topologyCellToCell(g.topology().descriptionToCell("e5").cellId);
		assertEquals(3, g.heights[e5]);
		assertEquals(1, g.owner(e5));
		assertEquals(0, g.heights[g.topologyCellToCell(g.topology().descriptionToCell("b2").cellId)]);
		assertArrayEquals(new int[] {0, 3, 3}, g.getOwnedPieceCounts());
		// Black now steps its one column.
		assertTrue(moves(g).contains("c1-d2"));
	}

	@Test
	public void aJumpTakesOnlyTheTopPieceAndNoColumnIsJumpedTwice() throws Exception
	{
		DomainWrapper dw = emergo(4);
		for (String m : new String[] {"c1", "i9", "h6", "f6", "c3", "a1", "e5", "f6xd4xb2", "c1xa3"})
			dw.applyAction(m);
		Emergo g = (Emergo) dw.domain();
		// b2 lost only its Black top: the two White pieces under it emerge as a White column.
		int b2 = g.topologyCellToCell(g.topology().descriptionToCell("b2").cellId);
		assertEquals(2, g.heights[b2]);
		assertEquals(1, g.owner(b2));
		assertArrayEquals(new int[] {0, 4, 3}, g.getOwnedPieceCounts());
		// Black's a1 jumps b2 once; the jump back over b2 onto a1 is not offered.
		assertEquals(Set.of("a1xc3"), moves(g));
	}

	@Test
	public void playerWithoutAMoveLoses() throws Exception
	{
		DomainWrapper dw = emergo(1);
		dw.applyAction("c3");
		dw.applyAction("d4");
		assertEquals(Set.of("c3xe5"), moves(dw.domain()));
		dw.applyAction("c3xe5");
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(1));
	}
}

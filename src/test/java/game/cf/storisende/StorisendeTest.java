package game.cf.storisende;

import static game.RulesTesting.moves;
import static game.RulesTesting.movesFrom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * Storisende: after the island's modules and one stack of two each, a stack moves in a line as
 * many cells as the men it moves, at most its height; two leaving a fresh tile leave one behind
 * and the tile becomes territory, or a wall between two territories, which a stack may not
 * enter or cross unless it starts on a wall; landing on an own stack merges, on an enemy captures;
 * after two passes each region held by one player alone scores its size for that player.
 */
public class StorisendeTest
{
	/** Six modules round the centre's, White's stack on i9 and Black's on k9 (two cells east) */
	private static final List<String> SET_UP = List.of("j6", "l7", "k10", "h12", "f11", "g8", "i9", "k9");

	private static DomainWrapper play(String... moves) throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Storisende.mgl", -1, 1L, null, false);
		for (String m : SET_UP)
			dw.applyAction(m);
		for (String m : moves)
			dw.applyAction(m);
		return dw;
	}

	@Test
	public void modulesGoRoundTheIslandAndStacksOnItsEmptyTiles() throws Exception
	{
		// Each module's seven cells must be free, on the board, and touch the island more than once.
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Storisende.mgl", -1);
		Domain d = dw.domain();
		assertEquals(Set.of("j6", "k6", "h7", "l7", "g8", "l8", "f10", "k10", "f11", "j11", "g12", "h12"), moves(d));
		dw.applyAction("h7");
		dw.applyAction("i4");
		assertEquals(Set.of("l2", "l3", "f5", "k5", "f6", "k6", "l7", "e8", "l8", "e9", "f10", "k10", "f11", "j11", "g12",
				"h12"), moves(d));

		dw = RulesTesting.play("mgl/Modern/Storisende.mgl", -1, SET_UP.subList(0, 7).toArray(new String[0]));
		d = dw.domain();
		// Black's stack goes on one of the 48 other tiles, or Black takes White's.
		assertEquals(49, moves(d).size());
		assertTrue(moves(d).contains("Swap"));
		assertFalse(moves(d).contains("i9"));
		dw.applyAction("Swap");
		assertEquals(0, d.getOwnedPieceCounts()[1]);
		assertEquals(1, d.getOwnedPieceCounts()[2]);
		// White then places on one of the 48 free tiles.
		assertEquals(48, moves(d).size());
		assertFalse(moves(d).contains("i9"));
	}

	@Test
	public void stacksMoveUpToTheirHeightBreedAndASharedIslandDraws() throws Exception
	{
		DomainWrapper dw = play();
		Domain d = dw.domain();
		// One or two cells in each of six directions, onto Black's k9 too; never three.
		assertEquals(Set.of("i9-i10", "i9-i11", "i9-j9", "i9-k9", "i9-j8", "i9-k7", "i9-i8", "i9-i7", "i9-h9", "i9-g9",
				"i9-h10", "i9-g11", "Pass"), moves(d));
		dw.applyAction("i9-i11");
		// One man stays on i9: White now has two stacks.
		assertEquals(2, d.getOwnedPieceCounts()[1]);
		assertTrue(moves(d).contains("k9-i9"));
		dw.applyAction("Pass");
		dw.applyAction("Pass");
		assertTrue(dw.isTerminal());
		assertEquals("Draw", d.stateDescription());
	}

	@Test
	public void menLeftBehindStayAndStacksMergeOrCapture() throws Exception
	{
		// One man of i9 goes to j8, the other stays: each steps one cell.
		Domain d = play("i9-j8", "k9-m7").domain();
		assertEquals(Set.of("i9-i10", "i9-j9", "i9-j8", "i9-i8", "i9-h9", "i9-h10"), movesFrom(d, "i9"));
		// i8's man back onto i9's makes two there ...
		assertTrue(moves(play("i9-i8", "k9-l9", "i8-i9", "l9-l8").domain()).contains("i9-i11"));
		// ... and g11's two, leaving one behind, onto i9's one make three.
		assertTrue(moves(play("i9-g11", "Pass", "g11-i9", "k9-k10").domain()).contains("i9-i12"));
		// White's one man from j9 takes Black's one left on k9, and remains one.
		d = play("i9-j9", "k9-k8", "j9-k9", "Pass").domain();
		assertEquals(Set.of("k9-k10", "k9-l9", "k9-l8", "k9-k8", "k9-j9", "k9-j10"), movesFrom(d, "k9"));
	}

	@Test
	public void wallsBlockStacksNotStartingOnOne() throws Exception
	{
		// j9, left between the territories j8 and k9, is a wall: Black's two on i9 may not cross it
		// to White's k9.
		assertFalse(moves(play("i9-j8", "k9-i9", "j8-j9", "k9-l8", "j9-k9").domain()).contains("i9-k9"));
		// White's man on the wall i9 may step onto the wall j8.
		assertTrue(moves(play("i9-i8", "k9-j9", "i8-i9", "j9-j8", "i9-k9", "j8-j9").domain()).contains("i9-j8"));
		// k8, left beside the one territory of j9 and k9, becomes territory, not a wall.
		assertTrue(moves(play("i9-j9", "k9-i9", "j9-k8", "i9-i10", "k8-l7").domain()).contains("k9-k8"));
	}

	@Test
	public void aTileLeftBetweenTerritoriesWallsAndTheSoleHolderWins() throws Exception
	{
		DomainWrapper dw = play("i9-k9");
		Domain d = dw.domain();
		assertEquals(0, d.getOwnedPieceCounts()[2]);
		assertEquals(Set.of("Pass"), moves(d));
		// i9 and k9 become two territories; j9, left empty between them, a wall.
		for (String m : new String[] {"Pass", "k9-k11", "Pass", "i9-j9", "Pass"})
			dw.applyAction(m);
		assertTrue(moves(d).contains("k9-j9"));
		dw.applyAction("j9-j10");
		dw.applyAction("Pass");
		assertFalse(moves(d).contains("k9-j9"));
		assertFalse(moves(d).contains("j10-j9"));
		assertEquals("White to move\nWhite:48, Black:0", d.stateDescription());
		dw.applyAction("Pass");
		assertTrue(dw.isTerminal());
		assertEquals("White won", d.stateDescription());
	}
}

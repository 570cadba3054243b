package game.cf.storisende;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;

import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * Storisende: after the island's modules and one stack of two each, a stack moves in a line as
 * many cells as the men it moves, at most its height; two leaving a fresh tile leave one behind
 * and the tile becomes territory, or a wall between two territories, which a stack may not
 * enter; landing on an enemy captures; after two passes each region held by one player alone
 * scores its size for that player.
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

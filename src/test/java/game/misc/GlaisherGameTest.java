package game.misc;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Glaisher: six stacks of six are placed in turn; then a turn splits one's stack in a line into
 * rising parts, a part of n landing n cells on, on an empty cell, one's own stack or an enemy
 * stack no higher than n (taking it over), then adds a single piece; joining two opposite sides
 * wins, and a player with no stack to split loses.
 */
public class GlaisherGameTest
{
	private static void play(DomainWrapper dw, String... moves)
	{
		for (String m : moves)
			dw.applyAction(m);
	}

	private static boolean legal(Domain d, String move)
	{
		return DomainUtils.actionIndex(d, move) >= 0;
	}

	@Test
	public void splitsLandByHeightTakeOverLowerStacksAndJoiningSidesWins() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/Modern/Glaisher.mgl", -1, 1L, null, false);
		Domain d = dw.domain();
		play(dw, "e1");
		assertFalse(legal(d, "e1"));
		play(dw, "a5", "e5", "i1", "e9", "a9");
		assertEquals("Red to split a stack", d.stateDescription());
		// e1 splits north-east into rising parts only, the 4 of 2-4 landing on Red's own e5; Blue's
		// a5 is not Red's to split, and no piece is added before the split.
		assertEquals(Set.of("e1 split 1-5 NE", "e1 split 1-2-3 NE", "e1 split 2-4 NE"),
				moves(d).stream().filter(m -> m.startsWith("e1 split") && m.endsWith(" NE")).collect(Collectors.toSet()));
		assertFalse(legal(d, "a5 split 1-2-3 E"));
		assertFalse(legal(d, "e2"));
		assertTrue(legal(d, "e1 split 1-2-3 E"));
		assertFalse("4 may not land on Blue's 6 on i1", legal(d, "e1 split 2-4 E"));
		assertFalse("off the board", legal(d, "e5 split 1-5 NE"));
		play(dw, "e1 split 1-2-3 NE", "e1", "a5 split 1-2-3 E", "i5");
		// Blue's stacks of 1, 2 and 3 on b5, c5, d5: 1 may not land on d5, 2 takes c5 over.
		assertFalse(legal(d, "e5 split 1-2-3 W"));
		play(dw, "e5 split 2-4 W", "e5");
		assertEquals(8, d.getOwnedPieceCounts()[1]);
		assertEquals(5, d.getOwnedPieceCounts()[2]);
		play(dw, "i1 split 1-2-3 NW", "d9");
		// c5 holds Red's 2 on Blue's 2: a stack of 4, split 1-3.
		assertTrue(legal(d, "c5 split 1-3 NE"));
		play(dw, "e9 split 1-2-3 SW");
		// e1 to e8 are Red's and e9 is empty: Blue's d9 on the far side joins nothing for Red.
		assertFalse(dw.isTerminal());
		play(dw, "e9");
		assertTrue(dw.isTerminal());
		assertEquals("Red won", d.stateDescription());
	}

	@Test
	public void thePartsOfASplitDiffer() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Glaisher.mgl", -1, "e1", "a5", "e5", "i1", "e9", "a9", "e1 split 1-5 NE", "e1",
				"a5 split 1-2-3 E", "i5");
		Domain d = dw.domain();
		// Red's 5 on e6 splits south-east into 1-4 or 2-3, not 1-2-2.
		assertEquals(Set.of("e6 split 1-4 SE", "e6 split 2-3 SE"),
				moves(d).stream().filter(m -> m.startsWith("e6 split") && m.endsWith(" SE")).collect(Collectors.toSet()));
	}

	@Test
	public void aSplitJoiningTheBottomAndTopSidesWins() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Glaisher.mgl", -1, "g1", "a5", "g5", "i5", "c5", "a9", "g1 split 1-2-3 NE", "g1",
				"a5 split 1-2-3 SE", "a5", "g5 split 1-2-3 NW", "g5", "i5 split 1-2-3 SW", "i5");
		Domain d = dw.domain();
		// Red's g1 to g5, f6, e7 and d8 lack c9 on the top side, which the 4 of c5's split fills.
		assertFalse(dw.isTerminal());
		play(dw, "c5 split 2-4 NE");
		assertTrue(dw.isTerminal());
		assertEquals("Red won", d.stateDescription());
	}

	@Test
	public void aPlayerWithNoStackToSplitLoses() throws Exception
	{
		// Each Red split leaves a 3 that Blue's next split takes over: Red keeps ones and twos.
		DomainWrapper dw = RulesTesting.play("mgl/Modern/Glaisher.mgl", -1, "a5", "d2", "i5", "f8", "e1", "h1", "a5 split 1-2-3 E", "a9",
				"d2 split 1-2-3 NE", "c7", "i5 split 1-2-3 W", "i1", "f8 split 1-2-3 SW", "g4", "e1 split 1-2-3 NE", "b8",
				"h1 split 1-2-3 NW", "d7");
		Domain d = dw.domain();
		assertFalse(dw.isTerminal());
		play(dw, "Pass");
		assertTrue(dw.isTerminal());
		assertEquals("Blue won", d.stateDescription());
	}
}

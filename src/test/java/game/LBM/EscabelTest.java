package game.LBM;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;


import org.junit.Test;

/**
 * Escabel rules: a stack grows, or takes over an enemy stack, only beside an orthogonal neighbour
 * of its own height; a diagonal link holds unless an enemy pair beside it is not lower (lower
 * stacks compared first); Black connects South to North, White West to East, and a connection
 * wins when its owner is next to move.
 */
public class EscabelTest
{
	private static DomainWrapper play(String... moves) throws Exception
	{
		return RulesTesting.play("mgl/LBM/Escabel.mgl", -1, moves);
	}

	@Test
	public void stacksGrowAndTakeOverOnlyBesideAnEqualStack() throws Exception
	{
		// Black moves first.
		Domain d = play("a1", "c3").domain();
		assertFalse(moves(d).contains("a1"));
		DomainWrapper dw = play("a1", "b1");
		d = dw.domain();
		assertTrue(moves(d).contains("a1"));
		assertTrue(moves(d).contains("a1-b1"));
		// White's b1 is not Black's to grow.
		assertFalse(moves(d).contains("b1"));
		dw.applyAction("a1-b1");
		// Black's b1 is now two high, and the cell it left is White's.
		assertEquals(1, d.getOwnedPieceCounts()[1]);
		assertEquals(1, d.getOwnedPieceCounts()[2]);
		assertFalse(moves(d).contains("a1"));
		assertFalse(moves(d).contains("a1-b1"));
		// Black's a2 is as high as a1, but only an enemy stack is taken over.
		d = play("a1", "e5", "a2", "e4").domain();
		assertFalse(moves(d).contains("a1-a2"));
	}

	@Test
	public void aTallerPairCrossesTheEnemyDiagonalAndWinsOnItsTurn() throws Exception
	{
		// Black's b1-c2 link is flanked by White's b2 and c1, all one high.
		DomainWrapper dw = play("b1", "b2", "c2", "c1", "c3", "d1", "c4", "d2", "c5", "e1");
		Domain d = dw.domain();
		assertFalse(dw.isTerminal());
		// Growing c2 makes Black's pair the taller one.
		dw.applyAction("c2");
		assertFalse(dw.isTerminal());
		dw.applyAction("e5");
		assertTrue(dw.isTerminal());
		assertEquals(1, d.mcScore(2));
		assertEquals("Black won", d.stateDescription());
	}

	@Test
	public void theLowerStacksDecideFirstAndWhiteConnectsWestToEast() throws Exception
	{
		// White's a2-b3 link is flanked by Black's a3 and b2; the growths make White's pair 1 and 3
		// high against 2 and 2.
		DomainWrapper dw = play("a1", "a2", "b2", "b3", "a3", "c3", "b1", "d3", "e5", "e3", "b2", "b3", "a3", "b3", "d5");
		assertFalse(dw.isTerminal());
		// 3 and 3 against 2 and 3: White's lower stack is now the higher one.
		for (String m : new String[] {"a2", "b2", "a2", "c5"})
			dw.applyAction(m);
		assertTrue(dw.isTerminal());
		assertEquals("White won", dw.domain().stateDescription());
	}
}

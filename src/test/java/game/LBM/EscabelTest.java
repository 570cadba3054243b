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
 * of its own height; a diagonal link holds unless an enemy pair beside it is not lower; a
 * connection wins when its owner is next to move.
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
		dw.applyAction("a1-b1");
		// Black's b1 is now two high, and the cell it left is White's.
		assertEquals(1, d.getOwnedPieceCounts()[1]);
		assertEquals(1, d.getOwnedPieceCounts()[2]);
		assertFalse(moves(d).contains("a1"));
		assertFalse(moves(d).contains("a1-b1"));
	}

	@Test
	public void aTallerPairCrossesTheEnemyDiagonalAndWinsOnItsTurn() throws Exception
	{
		// Black's a1-b2 link is flanked by White's a2 and b1, all one high.
		DomainWrapper dw = play("a1", "a2", "b2", "b1", "b3", "c1", "b4", "c2", "b5", "d1");
		Domain d = dw.domain();
		assertFalse(dw.isTerminal());
		// Growing b2 makes Black's pair the taller one.
		dw.applyAction("b2");
		assertFalse(dw.isTerminal());
		dw.applyAction("e5");
		assertTrue(dw.isTerminal());
		assertEquals(1, d.mcScore(2));
		assertEquals("Black won", d.stateDescription());
	}
}

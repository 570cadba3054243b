package game.nestor.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

import java.util.Set;

import org.junit.Test;

/**
 * Vault rules: a piece steps to an empty neighbour or vaults over any other piece of its own to
 * the cell as far beyond, capturing an enemy there; a piece on the enemy home row that survives
 * the reply wins.
 */
public class VaultGameTest
{
	private static DomainWrapper play(String... moves) throws Exception
	{
		return RulesTesting.play("mgl/Nestor/Vault.mgl", -1, moves);
	}

	private static boolean legal(Domain d, String move)
	{
		return DomainUtils.actionIndex(d, move) >= 0;
	}

	@Test
	public void vaultsCaptureAndAPieceSurvivingOnTheFarRowWins() throws Exception
	{
		DomainWrapper dw = play();
		Domain d = dw.domain();
		// Every vault along the home row lands on a piece of one's own.
		assertTrue(legal(d, "a1-b2"));
		assertFalse(legal(d, "a1-c1"));
		assertEquals(22, d.numActions());

		dw = play("d1-d2", "e8-e7", "d2-d3", "a8-a7", "d3-d4", "a7-a6");
		d = dw.domain();
		// Over d4, c1 lands on Black's e7 and a1 on the empty g7.
		assertTrue(legal(d, "a1-g7"));
		dw.applyAction("c1-e7");
		assertEquals(7, d.getOwnedPieceCounts()[2]);
		dw.applyAction("a6-a5");
		dw.applyAction("e7-e8");
		assertFalse(dw.isTerminal());
		// Black may take the piece on its home row (c8 over d8) ...
		DomainWrapper taken = play("d1-d2", "e8-e7", "d2-d3", "a8-a7", "d3-d4", "a7-a6", "c1-e7", "a6-a5", "e7-e8", "c8-e8");
		assertFalse(taken.isTerminal());
		assertEquals(7, taken.domain().getOwnedPieceCounts()[1]);
		// The taken piece has left the board: White's 35 moves all start from its seven others.
		assertEquals(35, taken.domain().numActions());
		// ... but any other reply loses.
		dw.applyAction("a5-a4");
		assertTrue(dw.isTerminal());
		assertEquals("White won", d.stateDescription());
		assertEquals(-1, d.mcScore(2));
	}

	@Test
	public void aPieceStepsToAnyEmptyNeighbour() throws Exception
	{
		DomainWrapper dw = play("d1-d2", "e8-e7", "d2-d3", "e7-e6", "d3-d4", "e6-e5");
		// d4 may step every way but onto Black's e5 (its vaults would leave the board); c1 may step
		// diagonally forward to the right.
		assertEquals(Set.of("d4-c3", "d4-c4", "d4-c5", "d4-d3", "d4-d5", "d4-e3", "d4-e4"),
				RulesTesting.movesFrom(dw.domain(), "d4"));
		assertTrue(legal(dw.domain(), "c1-d2"));
	}

	@Test
	public void capturingEveryEnemyPieceWins() throws Exception
	{
		DomainWrapper dw = play("d1-e2", "a8-b7", "e2-d3", "b7-c7", "c1-e5", "f8-e7", "d3-e4", "h8-h7", "b1-h7", "b8-a8",
				"e1-e7", "c7-d7", "f1-d7", "c8-b7", "h1-b7", "g8-f7", "d7-f7", "d8-c7", "g1-c7", "a8-a7", "e7-a7", "e8-d7");
		assertFalse(dw.isTerminal());
		// White's h7 vaults over f7 onto d7, taking Black's last piece; no White piece is on
		// Black's home row.
		dw.applyAction("h7-d7");
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(1));
	}
}

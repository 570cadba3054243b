package game.nestor.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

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
		// ... but any other reply loses.
		dw.applyAction("a5-a4");
		assertTrue(dw.isTerminal());
		assertEquals("White won", d.stateDescription());
		assertEquals(-1, d.mcScore(2));
	}
}

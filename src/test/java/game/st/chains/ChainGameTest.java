package game.st.chains;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

import java.util.Set;

import org.junit.Test;

/**
 * Chains rules: a stone may not touch two stones of one chain, nor three stones, nor the middle
 * of a chain; the second player may swap on the first turn; a chain of four wins, and a player
 * who cannot place passes, which draws.
 */
public class ChainGameTest
{
	private static DomainWrapper play(String... moves) throws Exception
	{
		return RulesTesting.play("mgl/ST/Chains.mgl", -1, moves);
	}

	@Test
	public void stonesMayNotBranchAChainAndFourWins() throws Exception
	{
		// Only the second player, on its first turn, may swap.
		assertFalse(moves(play().domain()).contains("Swap"));
		DomainWrapper dw = play("d4");
		Domain d = dw.domain();
		assertTrue(moves(d).contains("Swap"));
		dw.applyAction("Swap");
		assertEquals(1, d.getOwner());
		assertEquals(1, d.getOwnedPieceCounts()[2]);
		assertFalse(moves(d).contains("Swap"));

		// Black's bent chain d4-e4-f3.
		dw = play("d4", "a7", "e4", "a6", "f3", "a5");
		d = dw.domain();
		Set<String> moves = moves(d);
		// d5 and e3 touch two stones of the chain, f4 touches e4 and f3, e5 touches the middle
		// stone e4; every other empty cell is free.
		assertEquals(27, moves.size());
		assertFalse(moves.contains("e5"));
		assertFalse(moves.contains("d5"));
		assertTrue(moves.contains("d3"));
		dw.applyAction("g3");
		assertTrue(dw.isTerminal());
		assertEquals("Black won", d.stateDescription());
	}

	@Test
	public void aPlayerWhoCannotPlacePassesAndDraws() throws Exception
	{
		DomainWrapper dw = play("g4", "e3", "c7", "d5", "c3", "a4", "f3", "c4", "g3", "e2", "c6", "d7", "f1", "f5", "d1",
				"b4", "c5", "d2", "g1", "e5", "a6", "a7", "a5", "b7", "e6", "g2", "c2");
		Domain d = dw.domain();
		assertFalse(dw.isTerminal());
		// White may take none of the ten empty cells.
		assertEquals(1, d.numActions());
		assertTrue(d.generateActions().get(0).isPass());
		dw.applyAction(0);
		assertTrue(dw.isTerminal());
		assertEquals("Draw", d.stateDescription());
	}
}

package lorderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.Game;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import lorderix.game.MglGameImplementation;
import lorderix.world.piece.webofflies.WOFPieceCommon;

/**
 * Web of Flies, played by the MGL engine from its .mgl.
 */
public class WebOfFliesTest
{
	private static final String WOF = "mgl/Lorderix/Web of Flies.mgl";

	private static MglGameImplementation load() throws Exception
	{
		DomainWrapper dw = new DomainWrapper(WOF, -1, 42L, null, false);
		return (MglGameImplementation) dw.domain();
	}

	private static Set<String> movesFrom(MglGameImplementation g, String cell)
	{
		Set<String> moves = new TreeSet<String>();
		for (int i = 0; i < g.numActions(); i++)
			if (g.actionDescription(i).startsWith(cell + "-"))
				moves.add(g.actionDescription(i));
		return moves;
	}

	private static WOFPieceCommon at(MglGameImplementation g, String cell)
	{
		return (WOFPieceCommon) g.board().pieceAt(g.topology().descriptionToCell(cell).cellId);
	}

	/**
	 * First move: the first player swaps two of its spiders. Then a spider slides over empty cells
	 * and its own side and takes the first other piece of no greater power; rocks stop it.
	 */
	@Test
	public void spiderMovesAndCaptures() throws Exception
	{
		MglGameImplementation g = load();
		assertEquals(28, g.numActions()); // any two of the eight spiders
		g.applyNthAction(0);

		assertEquals(2, g.getOwner());
		assertEquals(new TreeSet<String>(List.of("b5-a4", "b5-a5", "b5-b2", "b5-c4")), movesFrom(g, "b5"));
		// the power 1 spider can't take the power 2 spider on e2
		assertEquals(new TreeSet<String>(List.of("e5-d4", "e5-f4", "e5-f5")), movesFrom(g, "e5"));

		long hash = g.hash();
		MglGameImplementation copy = g.deepCopy();
		DomainUtils.applyAction(g, "b5-b2");
		WOFPieceCommon taker = at(g, "b2");
		assertEquals(2, taker.owner());
		assertEquals(2, taker.power);
		assertNull(g.board().pieceAt(g.topology().descriptionToCell("b5").cellId));
		assertEquals(15, g.getOwnedPieceCounts()[1] + g.getOwnedPieceCounts()[2]);
		assertFalse(hash == g.hash());
		assertEquals(0, g.consecutivePasses());
		// the copy is untouched, and the same capture there gives the same hash
		assertEquals(2, at(copy, "b5").power);
		DomainUtils.applyAction(copy, "b5-b2");
		assertEquals(g.hash(), copy.hash());

		// A spider takes one of equal power: after the swap of b2 and e2, Black's 2 on b5 takes the 2 on b2.
		g = load();
		DomainUtils.applyAction(g, "b2-e2");
		assertTrue(movesFrom(g, "b5").contains("b5-b2"));
	}

	private static MglGameImplementation blocked(String p1, String p2) throws Exception
	{
		String mgl = "{\"world\":{\"board\":{\"topology\":{\"class\":\"topology.SquareAll\",\"size\":3,\"rows\":3,\"cols\":3}},"
				+ "\"pieces\":["
				+ "{\"class\":\"piece.webofflies.SpiderEight\",\"who\":1,\"where\":[\"a1\"]},"
				+ "{\"class\":\"piece.webofflies." + p1 + "\",\"who\":1,\"where\":[\"c1\"]},"
				+ "{\"class\":\"piece.webofflies.SpiderEight\",\"who\":2,\"where\":[\"a3\"]},"
				+ "{\"class\":\"piece.webofflies." + p2 + "\",\"who\":2,\"where\":[\"c3\"]},"
				+ "{\"class\":\"piece.webofflies.Rock\",\"who\":\"Neutral\",\"where\":[\"b1\",\"a2\",\"b2\",\"c2\"]}]},"
				+ "\"rules\":{\"generate\":{\"class\":\"generate.MovesForPiece\"},\"end\":[{\"class\":\"end.WOFCountAfterPass\"}]}}";
		MglGameImplementation g = new MglGameImplementation();
		g.init(null, JSONUtilities.stringToMap(mgl));
		g.applyNthAction(0); // the first player's swap
		return g;
	}

	/** With no capture left both pass; equal power 8 counts, so the next power (5 against 3) decides. */
	@Test
	public void countAfterPasses() throws Exception
	{
		MglGameImplementation g = blocked("SpiderThree", "SpiderFive");
		assertEquals("Pass", g.actionDescription(0));
		assertEquals(1, g.numActions());
		g.applyNthAction(0);
		assertFalse(g.isTerminal());
		g.applyNthAction(0);
		assertTrue(g.isTerminal());
		assertEquals(g.getPlayerName(2) + " won", g.stateDescription());
		assertEquals(-1, g.mcScore(1));
		assertEquals(1, g.mcScore(2));

		// More spiders of power 8 win before any lower power counts.
		g = blocked("SpiderEight", "SpiderSeven");
		g.applyNthAction(0);
		g.applyNthAction(0);
		assertEquals(1, g.mcScore(1));
		// Equal down to power 2, the spider of power 1 decides (a fly of Black's counts for nothing).
		g = blocked("SpiderOne", "Fly");
		g.applyNthAction(0);
		g.applyNthAction(0);
		assertEquals(1, g.mcScore(1));

		g = blocked("SpiderFive", "SpiderFive");
		g.applyNthAction(0);
		g.applyNthAction(0);
		assertTrue(g.isTerminal());
		assertEquals(Game.STATE_DESCRIPTIONS[1], g.stateDescription());
		assertEquals(0, g.mcScore(1));
	}

	/** A game stops undecided once it has played as many moves as its move limit. */
	@Test
	public void moveLimitEndsTheGame() throws Exception
	{
		Map<String, Object> config = JSONUtilities.stringToMap(FileUtils.loadResFile(WOF));
		config.put("gameMoveLimit", 2);
		MglGameImplementation g = (MglGameImplementation) new DomainWrapper(config).domain();
		g.applyNthAction(0);
		assertFalse(g.isTerminal());
		g.applyNthAction(0);
		assertTrue(g.isTerminal());
		assertEquals(Game.STATE_DESCRIPTIONS[4], g.stateDescription());
	}
}

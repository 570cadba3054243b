package external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.Game;
import aiai.core.graphics.drawable.DrawableItem;

import game.RulesTesting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

import search.AlphaBeta;
import search.Search;

/**
 * The plug-in games, loaded from their .mgl files and played through ExternalGameManager.
 */
public class ExternalGameManagerTest
{
	private static final String NOUGHTS = "mgl/External/Noughts and Crosses.mgl";
	private static final String BREAKTHROUGH = "mgl/External/Breakthrough.mgl";

	private static DomainWrapper load(String file) throws Exception
	{
		return new DomainWrapper(file, -1, 42L, null, false);
	}

	/** A completed line ends the game for the side that made it, and its stones draw as that side. */
	@Test
	public void wonNoughtsAndCrossesLineEndsTheGameForItsSide() throws Exception
	{
		DomainWrapper dw = load(NOUGHTS);
		for (String move : new String[] { "a1", "a2", "b1", "b2" })
			assertTrue(dw.applyAction(move));
		Game g = (Game) dw.domain();
		assertFalse(g.isTerminal());
		List<DrawableItem> items = g.drawables(null);
		int a1 = g.topology().descriptionToCell("a1").cellId;
		assertTrue(items.stream().anyMatch(i -> i._cellId == a1 && "GoStoneSkin#1".equals(i._key)));
		assertTrue(dw.applyAction("c1"));
		assertTrue(g.isTerminal());
		assertEquals("White won", g.stateDescription());
		assertEquals(1, g.mcScore(1));

		dw = load(NOUGHTS);
		for (String move : new String[] { "a1", "a2", "b1", "b2", "c3", "c2" })
			assertTrue(dw.applyAction(move));
		assertTrue(dw.domain().isTerminal());
		assertEquals("Black won", dw.domain().stateDescription());
		assertEquals(1, dw.domain().mcScore(2));
	}

	/** Every row, column and diagonal wins for the side completing it; a full board without one draws. */
	@Test
	public void everyNoughtsAndCrossesLineWinsAndAFullBoardDraws() throws Exception
	{
		// White's lines: row 3, columns a, b and c, and the two diagonals.
		String[][] games = { { "a3", "a1", "b3", "b1", "c3" }, { "a1", "b1", "a2", "b2", "a3" },
				{ "b1", "a1", "b2", "a2", "b3" }, { "c1", "a1", "c2", "a2", "c3" }, { "a1", "a2", "b2", "a3", "c3" },
				{ "c1", "a1", "b2", "a2", "a3" } };
		for (String[] game : games)
		{
			DomainWrapper dw = load(NOUGHTS);
			for (String move : game)
				assertTrue(dw.applyAction(move));
			assertEquals(String.join(" ", game), "White won", dw.domain().stateDescription());
		}
		DomainWrapper dw = load(NOUGHTS);
		for (String move : new String[] { "a1", "b2", "c3", "b1", "b3", "a3", "c1", "c2", "a2" })
			assertTrue(dw.applyAction(move));
		assertTrue(dw.domain().isTerminal());
		assertEquals("Draw!", dw.domain().stateDescription());
		assertEquals(0, dw.domain().mcScore(1));
		assertEquals(0, dw.domain().mcScore(2));
	}

	/**
	 * A Breakthrough piece steps forward onto an empty square, or diagonally forward onto an empty
	 * or enemy square (taking it), and White reaching the far row wins.
	 */
	@Test
	public void breakthroughStepsCapturesAndWins() throws Exception
	{
		DomainWrapper dw = load(BREAKTHROUGH);
		// Every piece of row 1 is blocked by its own side.
		assertEquals(22, RulesTesting.moves(dw.domain()).size());
		for (String move : new String[] { "a2-a3", "a7-a6", "a3-a4", "a6-a5", "b2-b3", "h7-h6", "b3-b4", "h6-h5" })
			assertTrue(dw.applyAction(move));
		assertEquals(Set.of("a4-b5"), RulesTesting.movesFrom(dw.domain(), "a4"));
		assertEquals(Set.of("b4-a5", "b4-b5", "b4-c5"), RulesTesting.movesFrom(dw.domain(), "b4"));

		dw = load(BREAKTHROUGH);
		for (String move : new String[] { "b2-b3", "h7-h6", "b3-b4", "h6-h5", "b4-b5", "h5-h4", "b5-b6", "g7-g6", "b6-a7",
				"g6-g5" })
			assertTrue(dw.applyAction(move));
		assertFalse(dw.isTerminal());
		assertTrue(dw.applyAction("a7-b8"));
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(1));
		assertEquals(14, dw.domain().getOwnedPieceCounts()[2]);
	}

	/** Alpha-beta on Breakthrough's heuristics picks one of the side's moves, and its moves play a game out. */
	@Test
	public void alphaBetaPlaysBreakthrough() throws Exception
	{
		DomainWrapper dw = load(BREAKTHROUGH);
		Domain d = dw.domain();
		assertTrue(((ExternalGameManager) d).isHeuristic());
		Search ab = new AlphaBeta();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("quietMode", true);
		params.put("searchDepth", 2);
		params.put("maxSearchSecs", 0.2);
		ab.init(params);
		Random r = new Random(3);
		int moves = 0;
		while (!d.isTerminal() && moves++ < 300)
		{
			if (d.getOwner() == 2)
			{
				String move = ab.search(null, d, null);
				assertNotNull(move);
				assertTrue(move, dw.applyAction(move));
			}
			else
				d.applyNthAction(r.nextInt(d.numActions()));
			d = dw.domain();
		}
		assertTrue(d.isTerminal());
		assertEquals("Black won", d.stateDescription());
	}
}

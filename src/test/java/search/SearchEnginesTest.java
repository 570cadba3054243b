package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import search.node.AlphaBetaNode;

/**
 * The searches of SearchUtils on Breakthrough (the plug-in game, loaded from its .mgl file).
 */
public class SearchEnginesTest
{
	private static Domain start;
	/** The player to move wins with one step, and would lose to the opponent's step otherwise */
	private static Domain won;

	@BeforeClass
	public static void load() throws Exception
	{
		DomainWrapper dw = new DomainWrapper("mgl/External/Breakthrough.mgl", -1, 42L, null, false);
		start = dw.domain().deepCopy();
		for (long seed = 1; won == null && seed < 200; seed++)
			won = wonPosition(start, new Random(seed));
		assertNotNull("no won position found", won);
	}

	/**
	 * The position before the last move of a random game, if that move won and every move but a
	 * winning one lets the opponent win at once.
	 */
	private static Domain wonPosition(Domain initial, Random r)
	{
		Domain d = initial.deepCopy(), before = null;
		while (!d.isTerminal())
		{
			before = d.deepCopy();
			d.applyNthAction(r.nextInt(d.numActions()));
		}
		if (before == null || d.mcScore(before.getOwner()) != 1)
			return null;
		for (int i = 0; i < before.numActions(); i++)
		{
			Domain c = before.deepCopy();
			c.applyNthAction(i);
			if (!c.isTerminal() && winningMoves(c).isEmpty())
				return null;
		}
		return before;
	}

	private static Set<String> winningMoves(Domain d)
	{
		Set<String> wins = new HashSet<>();
		for (int i = 0; i < d.numActions(); i++)
		{
			Domain c = d.deepCopy();
			c.applyNthAction(i);
			if (c.isTerminal() && c.mcScore(d.getOwner()) == 1)
				wins.add(d.actionDescription(i));
		}
		return wins;
	}

	/** Engines that only play legal moves, without trying to win at once */
	private static final List<Class<?>> NOT_WINNING = Arrays.asList(search.test.Random.class,
			search.meta.DrunkenAI.class, search.meta.TutorialSearchWrapper.class);

	/** Every listed search is found by its name, and each family takes the winning step. */
	@Test
	public void everyListedSearchPlaysLegallyAndTheSearchersTakeTheWin() throws Exception
	{
		Set<String> wins = winningMoves(won);
		assertTrue(wins.size() < won.numActions());
		for (Class<? extends Search> c : SearchUtils.listAllSearches())
		{
			Search s = SearchUtils.namedSearch(c.getSimpleName());
			assertSame(c, s.getClass());
			Map<String, Object> p = s.defaults();
			p.put("quietMode", Boolean.TRUE);
			p.put("maxSearchSecs", 0.5);
			s.init(p);
			Domain d = won.deepCopy();
			String move = s.search(null, d, null);
			assertTrue(c.getSimpleName() + " played " + move, DomainUtils.actionIndex(won, move) >= 0);
			assertEquals("the search must not change the domain", won.hash(), d.hash());
			if (!NOT_WINNING.contains(c))
				assertTrue(c.getSimpleName() + " missed the win with " + move, wins.contains(move));
			if (s instanceof GUCT)
				assertTrue("GUCT proves the win", ((GUCT) s).rootNode().isKnown() && ((GUCT) s).rootNode().ownerWins());
		}
	}

	/** At the same depth the three alpha-beta variants find the same minimax value. */
	@Test
	public void alphaBetaMtdfAndNegamaxAgreeAtEqualDepth() throws Exception
	{
		Domain d = start.deepCopy();
		Random r = new Random(5);
		for (int i = 0; i < 8; i++)
			d.applyNthAction(r.nextInt(d.numActions()));

		int[] values = new int[3];
		Search[] searches = { new AlphaBeta(), new MTDf(), new Negamax() };
		for (int i = 0; i < searches.length; i++)
		{
			Map<String, Object> p = searches[i].defaults();
			p.put("quietMode", Boolean.TRUE);
			p.put("maxSearchSecs", -1.0);
			p.put("searchDepth", 3);
			p.put("useQuintessence", Boolean.FALSE);
			searches[i].init(p);
			searches[i].search(null, d.deepCopy(), null);
			values[i] = ((AlphaBetaNode) searches[i].rawRootNode()).value;
		}
		assertEquals("AlphaBeta vs MTDf", values[0], values[1]);
		assertEquals("AlphaBeta vs Negamax", values[0], values[2]);
		assertEquals("a principal variation to the depth", 3, ((int[]) searches[0].stats().get(Search.KEY_PV)).length);
	}

	/** A move that alpha-beta proves winning is a known win for its player, a loss for the other. */
	@Test
	public void alphaBetaProvenWinIsALossForTheOtherPlayer() throws Exception
	{
		AlphaBeta s = new AlphaBeta();
		SearchUtils.setParams(s, -1.0, 2, SearchUtils.ITERATIONS_UNLIMITED);
		String move = s.search(null, won.deepCopy(), null);
		AlphaBetaNode child = (AlphaBetaNode) s.rawRootNode().nthChild(DomainUtils.actionIndex(won, move));
		int mover = won.getOwner();
		assertEquals(1, child.knownScore(mover));
		assertEquals(-1, child.knownScore(3 - mover));
	}

	/** With the null-move probe on, alpha-beta still completes each pass to its depth. */
	@Test
	public void alphaBetaWithNullMoveSearchesToItsDepth() throws Exception
	{
		AlphaBeta s = new AlphaBeta();
		Map<String, Object> p = s.defaults();
		p.put("quietMode", Boolean.TRUE);
		p.put("maxSearchSecs", -1.0);
		p.put("searchDepth", 3);
		p.put("nullMove", Boolean.TRUE);
		s.init(p);
		String move = s.search(null, start.deepCopy(), null);
		assertTrue("played " + move, DomainUtils.actionIndex(start, move) >= 0);
		assertEquals(3, s.stats().get(Search.DEPTH_KEY));
	}

	/** Without depth or iteration limits, the time limit ends the search with a legal move. */
	@Test
	public void timeLimitStopsTheSearchWithALegalMove() throws Exception
	{
		for (Search s : new Search[] { new AlphaBeta(), new GUCT(), new FullAlphaBeta() })
		{
			SearchUtils.setParams(s, 0.3, SearchUtils.DEPTH_UNLIMITED, SearchUtils.ITERATIONS_UNLIMITED);
			long t0 = System.currentTimeMillis();
			String move = s.search(null, start.deepCopy(), null);
			long ms = System.currentTimeMillis() - t0;
			assertTrue(s + " took " + ms + "ms", ms < 2000);
			assertTrue(s + " played " + move, DomainUtils.actionIndex(start, move) >= 0);
		}
	}
}

/*
 * Runs the start path once for the whole class: it sets a fresh user name, puts a think time of
 * 0.2 s in Context, then calls setDomain to load the game. The tests check several things: the
 * loaded file is the one the default config's extends key names, and openings are loaded. Player 1
 * is human, while player 2 is an AI whose search limit is the think time. The AI's move is among
 * the legal moves, and sides set before setAIsForDomain are kept.
 */
package aiai.gui.actor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;

/**
 * The start path up to a loaded game with its actors: the game the default config names, a human
 * for player 1 and an AI that finds a legal move.
 */
public class StartPathTest
{
	@BeforeClass
	public static void startUp() throws Exception
	{
		// Gives this run a user name of its own.
		System.setProperty("user.name", "aiai-test-" + System.nanoTime());
		Context.put("thinkTime", 0.2);
		Context.setDomain();
	}

	@Test
	public void startsWithTheConfiguredGameAndItsActors() throws Exception
	{
		DomainWrapper dw = Context.getDomainWrapper();
		String named = (String) aiai.core.utility.json.JSONUtilities.stringToMap(FileUtils.loadResFile(Context.DEFAULT_CONFIG)).get("extends");
		assertEquals(named, dw.getFileName());
		assertNotNull(Context.getOpenings());

		assertTrue(ActorManager.aiForPlayer(1).isHuman());
		ActorInterface ai = ActorManager.aiForPlayer(2);
		assertFalse(ai.isHuman());
		// The 0.2 s think time appears as the AI's maxSearchSecs.
		assertEquals(0.2, ((Number) ai.getSearchConfig().get("maxSearchSecs")).doubleValue(), 1e-9);
		assertTrue(ActorManager.hasHumanPlayers() && ActorManager.hasAiPlayers());
	}

	@Test
	public void aiActorPlaysALegalMoveAndIsIdleAfter() throws Exception
	{
		ActorInterface ai = ActorManager.aiForPlayer(2);
		String move = ai.oneMove(null);
		// The legal moves are listed from a copy, so the wrapper's own state stays untouched.
		Domain dom = Context.getDomainWrapper().domain().deepCopy();
		dom.generateActions();
		String[] legal = new String[dom.numActions()];
		for (int i = 0; i < legal.length; i++)
			legal[i] = dom.actionDescription(i);
		assertTrue(move + " not in " + Arrays.toString(legal), Arrays.asList(legal).contains(move));
		// No search is still running once oneMove has returned.
		assertFalse(ActorManager.isBusy());
	}

	@Test
	public void chosenSidesSurviveANewGameForUsers() throws Exception
	{
		ActorManager.setActor(1, ActorManager.defaultActor());
		ActorManager.setActor(2, new Human());
		try
		{
			ActorManager.setAIsForDomain(Context.getDomainWrapper());
			assertFalse(ActorManager.aiForPlayer(1).isHuman());
			assertTrue(ActorManager.aiForPlayer(2).isHuman());
		}
		finally
		{
			// ActorManager's sides are shared by every test in the class, so the defaults are put
			// back even when an assertion fails.
			ActorManager.setActor(1, new Human());
			ActorManager.setActor(2, ActorManager.defaultActor());
		}
	}
}

package game.Jotunheim;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * Jotunheim from its shipped definition: a giant moves to a neighbouring cell with no giant and no
 * cap, climbing at most one level, then builds on a free neighbouring stack (a cap on height 3);
 * climbing onto height 3 wins, a player who cannot move loses, and the game is abandoned after 400
 * moves. Features: Leap climbs two levels, Capstone caps any height, Quarry takes a block off.
 */
public class JotunheimGameTest
{
	/** The shipped definition */
	private static final String MGL = new File(FileUtils.getAppLocation(), "mgl/Jotunheim/Jotunheim.mgl").getPath();

	private static DomainWrapper play(String feature1, String feature2, String... moves) throws Exception
	{
		Map<String, Object> config = JSONUtilities.deepCopy(DomainWrapper.defaultForTesting(MGL).domConfig());
		config.remove("parameters");
		config.put("power1", feature1);
		config.put("power2", feature2);
		DomainWrapper dw = new DomainWrapper(config);
		for (String m : moves)
			dw.applyAction(m);
		return dw;
	}

	@Test
	public void leapClimbsTwoLevels() throws Exception
	{
		for (String feature : new String[] { "None", "Leap" })
		{
			// a1 is built twice, next to White's b2 on the ground.
			Set<String> moves = moves(play(feature, "None", "b2-b1", "a1", "d2-e1", "e2", "b1-b2", "a1", "e1-d2", "e1").domain());
			assertEquals(feature, feature.equals("Leap"), moves.contains("b2-a1"));
			assertTrue(moves.contains("b2-a2"));
		}
	}

	@Test
	public void giantsKeepOffGiantsAndCapsAndBuildOnlyOnFreeStacks() throws Exception
	{
		// White's Capstone caps a1 on the ground.
		DomainWrapper dw = play("Capstone", "None", "b2-b1", "a1^", "d2-c2");
		Domain d = dw.domain();
		assertFalse(moves(d).contains("b1"));
		dw.applyAction("d1");
		Set<String> moves = moves(d);
		assertFalse(moves.contains("b1-a1"));
		assertFalse(moves.contains("b1-c2"));
		dw.applyAction("b1-b2");
		moves = moves(d);
		assertFalse(moves.contains("a1") || moves.contains("a1^"));
		assertFalse(moves.contains("c2") || moves.contains("c2^"));
	}

	@Test
	public void climbingOntoHeightThreeWins() throws Exception
	{
		// White climbs c2 and c3 while both build c4 to height 3.
		DomainWrapper dw = play("None", "None", "b2-b1", "c2", "d2-d3", "c3", "b1-c2", "c3", "b4-b5", "c4", "d4-d5", "c4", "b5-b4", "c4", "c2-c3");
		Domain d = dw.domain();
		assertTrue(moves(d).contains("c4^"));
		assertFalse(moves(d).contains("c4"));
		for (String m : new String[] { "b3", "d3-e3", "e2" })
			dw.applyAction(m);
		assertFalse(dw.isTerminal());
		dw.applyAction("c3-c4");
		assertTrue(dw.isTerminal());
		assertEquals("White won", d.stateDescription());
	}

	@Test
	public void aPlayerWhoCannotMoveLoses() throws Exception
	{
		DomainWrapper dw = play("None", "None", "b2-b1", "b2", "b4-b3", "c2", "d4-c3", "b4", "d2-d1", "c2", "c3-b2", "c3", "d1-c1", "d2", "b2-a1", "b2", "b3-a2");
		assertFalse(dw.isTerminal());
		// b2 at height 3 hems in White's a1 and b1 among Black's a2 and c1 and c2 at height 2.
		dw.applyAction("b2");
		assertTrue(dw.isTerminal());
		assertEquals("Black won", dw.domain().stateDescription());
	}

	@Test
	public void quarryTakesTheTopBlockOff() throws Exception
	{
		DomainWrapper dw = play("Quarry", "None", "b2-b1", "a1", "d2-e1", "e2", "b1-a2");
		Domain d = dw.domain();
		assertTrue(moves(d).contains("a1-"));
		assertFalse(moves(d).contains("b1-"));
		for (String m : new String[] { "a1-", "e1-d2", "e1", "a2-b1" })
			dw.applyAction(m);
		// a1 is back on the ground.
		assertFalse(moves(d).contains("a1-"));
		assertTrue(moves(d).contains("a1"));
	}

	@Test
	public void theGameIsAbandonedAfter400Moves() throws Exception
	{
		DomainWrapper dw = play("Quarry", "Quarry");
		// Each round builds two blocks and takes them off again.
		for (int round = 0; round < 50; round++)
			for (String m : new String[] { "b2-b1", "a1", "d2-e1", "e2", "b1-b2", "a1-", "e1-d2", "e2-" })
			{
				assertFalse(dw.isTerminal());
				dw.applyAction(m);
			}
		assertTrue(dw.isTerminal());
		assertEquals(0, dw.domain().mcScore(1));
	}
}

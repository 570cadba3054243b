package game.Jotunheim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aiai.analysis.Play;
import aiai.core.action.ActionInstance;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import search.GUCT;
import search.Search;

/**
 * Jotunheim from its shipped definition: a game with features plays to an end between AIs, and
 * the Leap feature lets giants climb two levels.
 */
public class JotunheimGameTest
{
	/** The shipped definition */
	private static final String MGL = new File(FileUtils.getAppLocation(), "mgl/Jotunheim/Jotunheim.mgl").getPath();

	/** App folder for the logs of the games played */
	@Rule
	public TemporaryFolder app = new TemporaryFolder();

	@Before
	public void useTemporaryAppFolder()
	{
		System.setProperty(FileUtils.APP_LOCATION_PROPERTY, app.getRoot().getPath());
	}

	@After
	public void restoreAppFolder()
	{
		System.clearProperty(FileUtils.APP_LOCATION_PROPERTY);
	}

	private static JotunheimGame game(String feature1, String feature2) throws Exception
	{
		Map<String, Object> config = JSONUtilities.deepCopy(DomainWrapper.defaultForTesting(MGL).domConfig());
		config.remove("parameters");
		config.put("power1", feature1);
		config.put("power2", feature2);
		return (JotunheimGame) new DomainWrapper(config).domain();
	}

	@Test
	public void gameWithFeaturesPlaysToAnEnd() throws Exception
	{
		JotunheimGame g = game("Quarry", "Capstone");
		Search[] ais = new Search[2];
		for (int p = 0; p < 2; p++)
		{
			ais[p] = new GUCT();
			Map<String, Object> params = ais[p].defaults();
			params.put("maxSearchSecs", -1.0);
			params.put("maxIterations", 200);
			params.put("quietMode", Boolean.TRUE);
			ais[p].init(params);
		}
		Play.play(0, g, ais);
		assertTrue(g.isTerminal());
		assertEquals(0, g.mcScore(1) + g.mcScore(2));
		// Won, or stopped by the move limit (not by an error)
		assertTrue(g.mcScore(1) != 0 || g.historyCount() > 400);
	}

	@Test
	public void leapClimbsTwoLevels() throws Exception
	{
		for (String feature : new String[] { "None", "Leap" })
		{
			JotunheimGame g = game(feature, "None");
			int a1 = g.topology().descriptionToCell("a1").cellId;
			g.board[a1] = 2;
			g.actions.clear();
			Set<String> moves = new TreeSet<>();
			for (ActionInstance ai : g.generateActions())
				moves.add(ai.notation(g));
			assertEquals(feature, feature.equals("Leap"), moves.contains("b2-a1"));
			assertTrue(moves.contains("b2-a2"));
		}
	}
}

package game.Jotunheim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aiai.core.action.ActionInstance;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Jotunheim from its shipped definition: the Leap feature lets giants climb two levels.
 */
public class JotunheimGameTest
{
	/** The shipped definition */
	private static final String MGL = new File(FileUtils.getAppLocation(), "mgl/Jotunheim/Jotunheim.mgl").getPath();

	private static JotunheimGame game(String feature1, String feature2) throws Exception
	{
		Map<String, Object> config = JSONUtilities.deepCopy(DomainWrapper.defaultForTesting(MGL).domConfig());
		config.remove("parameters");
		config.put("power1", feature1);
		config.put("power2", feature2);
		return (JotunheimGame) new DomainWrapper(config).domain();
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

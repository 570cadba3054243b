package game.santorini;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * Santorini from its shipped definition: the powers change which moves are allowed.
 */
public class SantoriniTest
{
	/** The shipped definition */
	private static final String MGL = new File(FileUtils.getAppLocation(), "mgl/Santorini/Santorini.mgl").getPath();

	private static Map<String, Object> config(String power1, String power2) throws Exception
	{
		Map<String, Object> config = JSONUtilities.deepCopy(DomainWrapper.defaultForTesting(MGL).domConfig());
		config.remove("parameters");
		config.put("power1", power1);
		config.put("power2", power2);
		return config;
	}

	@Test
	public void apolloSwapsMinotaurPushesMortalCannotEnter() throws Exception
	{
		for (String power : new String[] { "Mortal", "Apollo", "Minotaur" })
		{
			Map<String, Object> config = config(power, "Mortal");
			// b2 (first player) faces b3; the Minotaur's push to b4 is blocked, to c4 (from c2) is not.
			config.put("start", JSONUtilities.stringToJSON(
					"[{\"who\":1,\"where\":[\"b2\",\"c2\"]},{\"who\":2,\"where\":[\"b3\",\"b4\"]}]"));
			DomainWrapper dw = new DomainWrapper(config);
			Set<String> moves = moves(dw.domain());
			assertEquals(power, power.equals("Apollo"), moves.contains("b2-b3"));
			assertEquals(power, !power.equals("Mortal"), moves.contains("c2-b3"));
			assertFalse(moves.contains("c2-b4"));
			if (power.equals("Apollo"))
			{
				dw.applyAction("b2-b3");
				assertEquals(2, ((Santorini) dw.domain()).board[((Santorini) dw.domain()).topology().descriptionToCell("b2").cellId]);
			}
		}
	}
}

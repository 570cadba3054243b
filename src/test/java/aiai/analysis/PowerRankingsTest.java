package aiai.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONUtilities;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import search.GUCT;
import search.Search;

/**
 * Power rankings set each player's power through the game's "powerN" parameters and play every
 * pairing from both seats.
 */
public class PowerRankingsTest
{
	private static final WorkerListener QUIET = new WorkerListener()
	{
		public void startWork(int endPoint) {}
		public void reportProgress(int stage) {}
		public void reportProgress(String message) {}
		public void reportProgress(String message, int[] path, int count) {}
		public boolean isStopRequested() { return false; }
		public void endWork(String message) {}
		public void stop() {}
	};

	@Rule
	public TemporaryFolder app = new TemporaryFolder();

	@After
	public void restore()
	{
		System.clearProperty(FileUtils.APP_LOCATION_PROPERTY);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void eachSeatGetsItsPowerAndBothSeatsArePlayed() throws Exception
	{
		DomainWrapper dw = PowerRankings.load("mgl/Jotunheim/Jotunheim.mgl");
		// Games played are logged in the app folder: a scratch one from here on.
		System.setProperty(FileUtils.APP_LOCATION_PROPERTY, app.getRoot().getPath());
		List<String> keys = PowerRankings.powerKeys(dw);
		assertEquals(Arrays.asList("power1", "power2"), keys);
		assertTrue(PowerRankings.powers(dw).containsAll(Arrays.asList("Leap", "Quarry")));

		Map<String, Object> config = (Map<String, Object>) PowerRankings.instance(dw, keys, new String[]{ "Leap", "Quarry" }).config();
		assertEquals("Leap", JSONUtilities.findString(config, "power1", ""));
		assertEquals("Quarry", JSONUtilities.findString(config, "power2", ""));

		double[] result = PowerRankings.duel(dw, keys, "Leap", "Quarry", 1, () -> {
			Search s = new GUCT();
			Map<String, Object> p = s.defaults();
			p.put("maxSearchSecs", -1.0);
			p.put("maxIterations", 50);
			p.put("quietMode", Boolean.TRUE);
			s.init(p);
			return s;
		}, QUIET);
		assertEquals(2.0, result[1], 0.0);
		assertTrue(result[0] >= 0 && result[0] <= 2.0);
	}
}

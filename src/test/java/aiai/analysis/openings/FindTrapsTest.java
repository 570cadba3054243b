package aiai.analysis.openings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.WorkerListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Find Traps on Noughts and Crosses: every first move is a solved draw, and each is saved as a game
 * holding that move.
 */
public class FindTrapsTest
{
	/** App folder the solved lines are written to */
	@Rule
	public TemporaryFolder app = new TemporaryFolder();

	@After
	public void restoreAppFolder()
	{
		System.clearProperty(FileUtils.APP_LOCATION_PROPERTY);
	}

	@Test
	public void savesEachSolvedLineWithItsMoves() throws Exception
	{
		String mgl = new File(FileUtils.getAppLocation(), "mgl/External/Noughts and Crosses.mgl").getPath();
		System.setProperty(FileUtils.APP_LOCATION_PROPERTY, app.getRoot().getPath());
		Map<String, Object> params = new HashMap<>();
		params.put("maxSearchSecs", 0.2);
		params.put("searchDepth", 2);
		FindTraps.findTraps(mgl, new WorkerListener()
		{
			public void startWork(int endPoint) { }
			public void reportProgress(int stage) { }
			public void reportProgress(String feelGoodMessage) { }
			public void reportProgress(String feelGoodMessage, int[] path, int count) { }
			public boolean isStopRequested() { return false; }
			public void endWork(String feelGoodMessage) { }
			public void stop() { }
		}, params);

		File folder = new File(app.getRoot(), "mgs/openings/Noughts and Crosses");
		for (String move : new String[] { "a1", "b2", "c3" })
		{
			// A line of one move, solved 8 moves deeper: "09_" plus the line.
			File saved = new File(folder, "09_" + move + ".mgs");
			assertTrue(saved.getName(), saved.isFile());
			assertArrayEquals(new String[] { move }, DomainWrapper.defaultForTesting(saved.getPath()).movesSoFar());
		}
	}
}

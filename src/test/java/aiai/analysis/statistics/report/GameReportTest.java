package aiai.analysis.statistics.report;

import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.WorkerListener;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GameReportTest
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
	public void shortestNoughtsAndCrossesGameTakesFiveMoves() throws Exception
	{
		DomainWrapper dw = DomainWrapper.defaultForTesting("app/mgl/External/Noughts and Crosses.mgl");
		System.setProperty(FileUtils.APP_LOCATION_PROPERTY, app.getRoot().getPath());
		GameReport report = new GameReport(dw);
		Map<String, Object> params = report.paramsSingle("ShortestGameInfo");
		params.put("shortestGameSearchTime", 2.0);
		params.put("maximumShortestGames", 0);
		report.setParams(params);
		report.calculateSingle(QUIET, "ShortestGameInfo");
		File file = report.reportSingle("ShortestGameInfo");

		String html = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(html, html.contains(" solutions found at depth 5.</p>"));
		assertTrue(html.contains("<style>"));
	}
}

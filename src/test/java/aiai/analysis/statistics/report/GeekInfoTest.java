package aiai.analysis.statistics.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import com.sun.net.httpserver.HttpServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import bgg.BggXmlApiStub;

/**
 * The BGG section of the game report, fed by the local stand-in of the BGG XML service.
 */
public class GeekInfoTest
{
	@Rule
	public TemporaryFolder app = new TemporaryFolder();

	private HttpServer server;

	@Before
	public void startStandIn() throws Exception
	{
		server = BggXmlApiStub.start(0);
		System.setProperty("aiai.bgg.api", "http://localhost:" + server.getAddress().getPort() + "/xmlapi2/thing");
		System.setProperty("aiai.bgg.pauseMs", "0");
	}

	@After
	public void stop()
	{
		server.stop(0);
		System.clearProperty("aiai.bgg.api");
		System.clearProperty("aiai.bgg.pauseMs");
		System.clearProperty(FileUtils.APP_LOCATION_PROPERTY);
	}

	@Test
	public void readsRatingsAndCommentsForTheGamesBggEntry() throws Exception
	{
		Map<String, Object> config = JSONUtilities.deepCopy(
				DomainWrapper.defaultForTesting("app/mgl/External/Noughts and Crosses.mgl").domConfig());
		JSONUtilities.setOjectByPath(config, "detail.bgg_url", "https://boardgamegeek.com/boardgame/12345/x");
		DomainWrapper dw = new DomainWrapper(config);
		// Report files go to a scratch app folder.
		System.setProperty(FileUtils.APP_LOCATION_PROPERTY, app.getRoot().getPath());

		GeekInfo info = new GeekInfo(dw, new GameReport(dw));
		info.calculate(null, true);

		StringBuilder csv = new StringBuilder();
		info.csvCells(csv);
		assertEquals("7.1,120,2.4,", csv.toString());
		StringBuilder html = new StringBuilder();
		info.paragraph(html);
		assertTrue(html.toString(), html.toString().contains("<td>2005</td>"));
		assertTrue(html.toString().contains("<tr><td>alice</td><td>8</td><td>Great game</td></tr>"));
		assertTrue(html.toString().contains("<tr><td>bob</td><td>N/A</td><td>Nice</td></tr>"));
	}
}

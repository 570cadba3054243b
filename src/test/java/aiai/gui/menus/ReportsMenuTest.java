package aiai.gui.menus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.utility.FileUtils;
import aiai.gui.DialogAnswerer;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.dialogue.ScrollingTextDialogue;
import bgg.BggXmlApiStub;

/**
 * Reports jobs, each clicked in the menu a game developer sees, over a scratch app folder that holds
 * two games: noughts and crosses (the current game) and Fill the Board.
 */
public class ReportsMenuTest
{
	@Rule
	public TemporaryFolder app = new TemporaryFolder();

	private Object role;
	private Object tasks;
	private JMenuBar bar;

	@BeforeClass
	public static void startUp()
	{
		System.setProperty("user.name", "aiai-test-" + System.nanoTime());
	}

	@Before
	public void loadGames() throws Exception
	{
		role = Context.get("userRole");
		tasks = Context.get("backgroundProcesses");
		Context.put("userRole", "GAME_DEV");
		Context.put("backgroundProcesses", new JPanel());
		for (String game : new String[] { "mgl/External/Noughts and Crosses.mgl", "mgl/Modern/Fill the Board.mgl" })
		{
			File copy = new File(app.getRoot(), game);
			copy.getParentFile().mkdirs();
			Files.copy(new File("app", game).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		System.setProperty(FileUtils.APP_LOCATION_PROPERTY, app.getRoot().getPath());
		DisplayController.setDomainWrapper(new File(app.getRoot(), "mgl/External/Noughts and Crosses.mgl").getPath(), -1);
		bar = new JMenuBar();
		ReportsMenu.createMenu(bar);
	}

	@After
	public void restore()
	{
		Context.put("userRole", role);
		Context.put("backgroundProcesses", tasks);
		System.clearProperty(FileUtils.APP_LOCATION_PROPERTY);
	}

	/** @return the report file, once the job has ended (closing the dialogue it may show) */
	private String written(String name) throws Exception
	{
		OpenWindows.awaitWorkers(20);
		ScrollingTextDialogue shown = OpenWindows.find(ScrollingTextDialogue.class);
		if (shown != null)
			shown.dispose();
		return new String(Files.readAllBytes(new File(app.getRoot(), "analysis/reports/" + name).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void kolmogorovComplexityTabulatesEveryGame() throws Exception
	{
		OpenWindows.click(bar, "Kolmogorov Complexity (all games)...");
		String html = written("KolmogorovComplexity.html");
		assertTrue(html, html.contains("<tr><th>Game</th><td>Implementation Size (bytes)</td><td>Kolmogorov Complexity</td></tr>"));
		// Fill the Board is the reference game, so its ratio is 1.
		assertTrue(html, html.matches("(?s).*<tr><th>Fill the Board</th><td>\\d+</td><td>1\\.00</td></tr>.*"));
		assertTrue(html, html.matches("(?s).*<tr><th>Noughts and Crosses</th><td>\\d+</td><td>\\d+\\.\\d\\d</td></tr>.*"));
	}

	@Test
	public void performanceTestsTimeEveryGameAndItsAi() throws Exception
	{
		// Cornerbase cuts its random playouts at its playoutMoveLimit, 200 moves (uncut, most run
		// to the game's own end at 400).
		Files.copy(new File("app/mgl/Modern/Cornerbase.mgl").toPath(), new File(app.getRoot(), "mgl/Modern/Cornerbase.mgl").toPath());
		OpenWindows.click(bar, "Performance Test (all games)...");
		OpenWindows.answer(OpenWindows.await(GenericMglEditorDialog.class, 10), Collections.singletonMap("secondsPerGame", 0.01));
		String html = written("PerformanceTest.html");
		// Playouts per second and mean length: Fill the Board always ends after its 9 placements,
		// which take far less than a second.
		Matcher fill = Pattern.compile("<tr><th>mgl/Modern/Fill the Board.mgl</th><td>(\\d+\\.\\d\\d)</td><td>9.00</td></tr>").matcher(html);
		assertTrue(html, fill.find());
		assertTrue(html, Double.parseDouble(fill.group(1)) > 1);
		assertTrue(html, html.matches("(?s).*<tr><th>mgl/External/Noughts and Crosses.mgl</th><td>\\d+\\.\\d\\d</td><td>[5-9]\\.\\d\\d</td></tr>.*"));
		Matcher cornerbase = Pattern.compile("<tr><th>mgl/Modern/Cornerbase.mgl</th><td>\\d+\\.\\d\\d</td><td>(\\d+\\.\\d\\d)</td></tr>").matcher(html);
		assertTrue(html, cornerbase.find());
		assertTrue(html, Double.parseDouble(cornerbase.group(1)) <= 200);

		OpenWindows.click(bar, "Performance Test with AI (all games)...");
		OpenWindows.answer(OpenWindows.await(GenericMglEditorDialog.class, 10), Collections.singletonMap("secondsPerGame", 0.01));
		html = written("PerformanceTestAI.html");
		// Neither game has heuristics, so GUCT searches each.
		assertTrue(html, html.matches("(?s).*<tr><th>mgl/Modern/Fill the Board.mgl</th><td>\\d+\\.\\d\\d</td><td>9.00</td><td>GUCT</td><td>\\d+\\.\\d\\d</td></tr>.*"));
		assertTrue(html, html.matches("(?s).*<tr><th>mgl/External/Noughts and Crosses.mgl</th>(<td>[\\d.]+</td>){2}<td>GUCT</td><td>\\d+\\.\\d\\d</td></tr>.*"));
	}

	@Test
	public void reachablePositionsAreCountedByDepthForEveryGame() throws Exception
	{
		OpenWindows.click(bar, "Rachable Positions by Depth (all games)...");
		OpenWindows.answer(OpenWindows.await(GenericMglEditorDialog.class, 10), Collections.singletonMap("maxSearchSecs", 0.5));
		String html = written("ReachablePositionsbyDepth.html");
		// 9, 9*8, C(9,2)*7 and C(9,2)*C(7,2) distinct boards; the last level holds the full boards, at ply 9.
		assertTrue(html, html.matches("(?s).*<tr><th>mgl/External/Noughts and Crosses.mgl</th><td>9</td><td>72</td><td>252</td><td>756</td>"
			+ "(<td>\\d+</td>){4}<td>[1-9]\\d*</td>(<td></td>)*</tr>.*"));
		assertTrue(html, html.contains("<tr><th>mgl/Modern/Fill the Board.mgl</th>"));
	}

	@Test
	public void bggRankedGamesListsTheLinkedGamesBestRatedFirst() throws Exception
	{
		for (String game : new String[] { "mgl/Classic/Reversi.mgl", "mgl/Classic/Go.mgl" })
		{
			File copy = new File(app.getRoot(), game);
			copy.getParentFile().mkdirs();
			Files.copy(new File("app", game).toPath(), copy.toPath());
		}
		HttpServer bgg = BggXmlApiStub.start(0);
		System.setProperty("aiai.bgg.api", "http://localhost:" + bgg.getAddress().getPort() + "/xmlapi2/thing");
		System.setProperty("aiai.bgg.pauseMs", "0");
		try
		{
			OpenWindows.click(bar, "BGG Ranked Games...");
			String html = written("BGGRankedGames.html");
			// Go (7.6) before Reversi (7.0); the games without an entry are not listed.
			assertTrue(html, html.matches("(?s).*<tr><td>1</td><th><a href=\"https://boardgamegeek.com/boardgame/188/go\">Go</a></th><td>7.6</td>.*"
				+ "<tr><td>2</td><th><a href=\"https://boardgamegeek.com/boardgame/2389/othello\">Reversi</a></th><td>7.0</td>.*"));
			assertFalse(html, html.contains("<tr><td>3</td>"));
		}
		finally
		{
			bgg.stop(0);
			System.clearProperty("aiai.bgg.api");
			System.clearProperty("aiai.bgg.pauseMs");
		}
	}

	@Test
	public void fullGameReportHasEverySection() throws Exception
	{
		// The BoardGameGeek section asks the local stand-in of the BGG service.
		HttpServer bgg = BggXmlApiStub.start(0);
		System.setProperty("aiai.bgg.api", "http://localhost:" + bgg.getAddress().getPort() + "/xmlapi2/thing");
		System.setProperty("aiai.bgg.pauseMs", "0");
		// Playout Complexity compares with the reference game, Connect 4.
		File reference = new File(app.getRoot(), "mgl/MakeALine/Connect 4.mgl");
		reference.getParentFile().mkdirs();
		Files.copy(new File("app/mgl/MakeALine/Connect 4.mgl").toPath(), reference.toPath());
		try (DialogAnswerer yes = new DialogAnswerer(JOptionPane.YES_OPTION))
		{
			OpenWindows.click(bar, "Full Game Report...");
			OpenWindows.answer(OpenWindows.await(GenericMglEditorDialog.class, 10), OpenWindows.smallReport());
			String html = written("Noughts and Crosses.html");
			assertTrue(html, html.contains("<h1>Full Report for Noughts and Crosses"));
			// Each section, in the contents and in the body; noughts and crosses gives no puzzle, and
			// has no BoardGameGeek entry.
			for (String id : new String[] { "InferredInfo_rules", "LevelsOfPlay", "KolmogorovComplexityInfo", "BiasInfo", "MirrorInfo",
				"HistoricGamesAnalysis_complexity", "OwnerCountInfo", "TemperatureInfo_trajectory", "ActionsPerTurnInfo_histogram",
				"ActionInstanceAnalysis", "ShortestGameInfo_shortest", "OpeningsInfo", "GeekInfo_stats", "PlayoutComplexityInfo" })
			{
				assertTrue(id, html.contains("<li><a href=\"#" + id + "\">"));
				assertTrue(id, html.contains("<h2 id=\"" + id + "\">"));
			}
			assertTrue(html, html.contains("solutions found at depth 5.</p>"));
			assertTrue(html, html.matches("(?s).*<tr><th>Ratio \\(low is good\\)</th><td>\\d+\\.\\d\\d</td></tr>.*"));
			// The games played for the report are the samples of the sections that read them.
			Matcher samples = Pattern.compile("<tr><th>Samples</th><td>(\\d+)</td>").matcher(html);
			assertTrue(samples.find());
			assertTrue(Integer.parseInt(samples.group(1)) >= 4);
			Matcher image = Pattern.compile("<img src=\"([^\"]+)\"").matcher(html);
			while (image.find())
				assertTrue(image.group(1), new File(app.getRoot(), "analysis/reports/" + image.group(1)).isFile());
		}
		finally
		{
			bgg.stop(0);
			System.clearProperty("aiai.bgg.api");
			System.clearProperty("aiai.bgg.pauseMs");
		}
	}
}

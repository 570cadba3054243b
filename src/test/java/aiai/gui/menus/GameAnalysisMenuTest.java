/*
 * Builds the Analysis(Game) menu into a bar of its own and clicks its items through OpenWindows,
 * answering each settings editor with small values and waiting for background workers before
 * reading what the job wrote. setUp grants the SUPER_USER role, gives Context a fresh task panel
 * and a 400x400 board view, and points the app location at a per-test temporary folder, where
 * reports, logs, openings and charts are written; restore puts all four back. Games load from the
 * working directory's app folder by absolute path. logGames writes played games to the game log
 * through GameLogger, and the historic-games and openings jobs read that log.
 */
package aiai.gui.menus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import bgg.BggXmlApiStub;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.logging.GameLogger;
import aiai.core.utility.FileUtils;
import aiai.gui.DialogAnswerer;
import aiai.gui.DomainView;
import aiai.gui.GameViewPanel;
import aiai.gui.WindowDriver;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.dialogue.MoveChooser;
import aiai.gui.dialogue.OpeningTreeDialogue;
import aiai.gui.dialogue.ScrollingTextDialogue;

/**
 * Analysis(Game) jobs, each clicked in the menu a developer sees, on noughts and crosses (and
 * Breakthrough, whose moves have heuristic values) in a scratch app folder.
 */
public class GameAnalysisMenuTest
{
	private static final String TTT = "mgl/External/Noughts and Crosses.mgl";

	@Rule
	public TemporaryFolder app = new TemporaryFolder();

	/**
	 * Context values that setUp replaces and restore puts back.
	 */
	private Object role;
	private Object tasks;
	private Object boardView;
	/**
	 * Holds only the analysis menu, whose items OpenWindows finds by their text.
	 */
	private JMenuBar bar;

	@BeforeClass
	public static void startUp()
	{
		System.setProperty("user.name", "aiai-test-" + System.nanoTime());
	}

	@Before
	public void setUp() throws Exception
	{
		role = Context.get("userRole");
		tasks = Context.get("backgroundProcesses");
		Context.put("userRole", "SUPER_USER");
		Context.put("backgroundProcesses", new JPanel());
		// Previews take the size of the main window's board view.
		boardView = Context.get("domainView");
		Context.put("domainView", new DomainView(400, 400));
		// Set before the menu is built, so jobs write under the scratch folder where read() looks.
		System.setProperty(FileUtils.APP_LOCATION_PROPERTY, app.getRoot().getPath());
		bar = new JMenuBar();
		GameAnalysisMenu.createMenu(bar);
	}

	@After
	public void restore()
	{
		Context.put("userRole", role);
		Context.put("backgroundProcesses", tasks);
		Context.put("domainView", boardView);
		System.clearProperty(FileUtils.APP_LOCATION_PROPERTY);
	}

	private static DomainWrapper load(String game, String... moves) throws Exception
	{
		// Loaded by absolute path from the project's app folder, since the app location now points
		// at the scratch folder.
		DomainWrapper dw = DisplayController.setDomainWrapper(new File("app", game).getAbsolutePath(), -1);
		for (String move : moves)
			dw.applyAction(move);
		return dw;
	}

	/** Adds each game, given by its moves' notation from the start, to the game's log. */
	private static void logGames(DomainWrapper dw, String[]... games) throws Exception
	{
		for (String[] game : games)
		{
			// Replays on a copy of the start state, so the loaded game is left untouched.
			Domain dom = dw.initialState().deepCopy();
			int[] moves = new int[game.length];
			for (int i = 0; i < game.length; i++)
			{
				dom.generateActions();
				// Finds the index of the action with this description; the moves must be legal in
				// the order given.
				for (moves[i] = 0; !dom.actionDescription(moves[i]).equals(game[i]); moves[i]++)
					;
				dom.applyNthAction(moves[i]);
			}
			// The final state is logged with the list of action indexes that led to it.
			GameLogger.addToLog(dom, moves);
		}
	}

	private String read(String name) throws Exception
	{
		return new String(Files.readAllBytes(new File(app.getRoot(), name).toPath()), StandardCharsets.UTF_8);
	}

	/** Waits for the job's end, and closes the report dialogue it may have shown. */
	private static void ended() throws Exception
	{
		// At most one report dialogue is closed, and only if one is showing.
		OpenWindows.awaitWorkers(30);
		ScrollingTextDialogue shown = OpenWindows.find(ScrollingTextDialogue.class);
		if (shown != null)
			shown.dispose();
	}

	@Test
	public void aiSanityCheckChartsEachPlayedMove() throws Exception
	{
		// Moves alternate from White, so the sixth, b1, is Black's.
		load(TTT, "a1", "b2", "c3", "a2", "c2", "b1");
		OpenWindows.click(bar, "AI Sanity Check...");
		Map<String, Object> quick = new HashMap<>();
		quick.put("maxSearchSecs", 0.2);
		OpenWindows.answer(OpenWindows.await(GenericMglEditorDialog.class, 10), quick);
		OpenWindows.awaitWorkers(20);
		AtomicReference<JDialog> charts = new AtomicReference<>();
		// The chart dialog is the showing dialog that holds labels; if several match, the last one
		// found is kept.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !WindowDriver.find((JDialog) w, JLabel.class).isEmpty())
					charts.set((JDialog) w);
		});
		assertNotNull(charts.get());
		List<JLabel> labels = WindowDriver.find(charts.get(), JLabel.class);
		charts.get().dispose();
		// Without heuristics only the UCT charts are drawn: a title and a chart each.
		assertEquals(4, labels.size());
		assertEquals("UCT rating (played move)", labels.get(0).getText());
		assertEquals("UCT rating (best move according to UCT)", labels.get(2).getText());
		for (int i : new int[] { 1, 3 })
		{
			Icon chart = labels.get(i).getIcon();
			// A column for each of the 6 moves played: 3000 / 6 = 500 pixels wide.
			assertEquals(6 * 500, chart.getIconWidth());
			assertEquals(300, chart.getIconHeight());
		}
		// Scores are for White, bars drawn from the mid-line (y = 150): Black's b1 leaves c1 to
		// White, a win for White, so its bar goes up.
		BufferedImage played = (BufferedImage) ((javax.swing.ImageIcon) labels.get(1).getIcon()).getImage();
		int silver = aiai.core.graphics.Colours.SILVER.getColour().getRGB();
		// x = 5 × 500 + 3 = 2503 is 3 pixels into the sixth move's column; y 140 lies above the
		// mid-line and y 160 below it, so only the first is inked by the upward bar.
		assertFalse(silver == played.getRGB(5 * 500 + 3, 140));
		assertEquals(silver, played.getRGB(5 * 500 + 3, 160));
	}

	@Test
	public void branchingStatisticsFollowBestPlay() throws Exception
	{
		load(TTT);
		OpenWindows.click(bar, "Branching Statistics...");
		Map<String, Object> quick = new HashMap<>();
		quick.put("maxSearchSecs", 0.02);
		OpenWindows.answer(OpenWindows.await(GenericMglEditorDialog.class, 10), quick);
		ended();
		// The file is named after the game.
		String html = read("analysis/temp/BranchingStats_Noughts and Crosses.html");
		assertTrue(html, html.contains("<p>Search time: 0.02s/move</p>"));
		// The moves available shrink by one each turn.
		assertTrue(html, html.contains("<tr><td>0</td><td>White</td><td>9</td>"));
		assertTrue(html, html.contains("<tr><td>1</td><td>Black</td><td>8</td>"));
		assertTrue(html, html.contains("<tr><td>4</td><td>White</td><td>5</td>"));
		// The chart is referenced relative to the report's folder.
		Matcher chart = Pattern.compile("<img src=\"([^\"]+)\">").matcher(html);
		assertTrue(chart.find());
		assertTrue(new File(app.getRoot(), "analysis/temp/" + chart.group(1)).isFile());
	}

	@Test
	public void reportSectionsEachWriteTheirOwnSection() throws Exception
	{
		load(TTT);
		// Each section class, its menu item, and a part of what it writes for noughts and crosses.
		// Playout Complexity compares with the reference game, Connect 4.
		File reference = new File(app.getRoot(), "mgl/MakeALine/Connect 4.mgl");
		reference.getParentFile().mkdirs();
		// Copied from the project so that the reference game exists in the scratch folder.
		Files.copy(new File("app/mgl/MakeALine/Connect 4.mgl").toPath(), reference.toPath());
		// Each row gives the section name as the report's heading shows it, the item text, and a
		// fragment the section must write.
		String[][] sections = {
			{ "InferredInfo", "Inferred Info...", "<h2 id=\"InferredInfo_rules\">Rules</h2><p>Click an empty square to mark it." },
			{ "LevelsOfPlay", "Levels of Play...", "<tr><td>Random</td>" },
			{ "KolmogorovComplexityInfo", "Kolmogorov Complexity...", "<tr><th>Reference Size</th>" },
			{ "BiasInfo", "First Player Bias...", "<tr><th>Draw %</th>" },
			{ "MirrorInfo", "Mirror Strategies...", "<br/>\nCopy " },
			{ "HistoricGamesAnalysis", "Historic Games...", "<tr><th>Distinct actions</th><td>9</td>" },
			{ "OwnerCountInfo", "Piece Counts...", "<h2 id=\"OwnerCountInfo\">Change in Material Per Turn</h2><img" },
			{ "TemperatureInfo", "Temperature...", "<h2 id=\"TemperatureInfo_range\">Position Heatmap</h2><img" },
			{ "ActionsPerTurnInfo", "Actions per Turn...", "<h2 id=\"ActionsPerTurnInfo_histogram\">Actions/turn</h2><img" },
			{ "ActionInstanceAnalysis", "Action Instances...", "<h2 id=\"ActionInstanceAnalysis\">Action Types per Turn</h2><img" },
			{ "ShortestGameInfo", "Shortest Game...", "solutions found at depth 5.</p>" },
			{ "OpeningsInfo", "Openings...", "<h2 id=\"OpeningsInfo\">Openings</h2>" },
			// Self-play of noughts and crosses finds no position with a single winning move: no section.
			{ "PuzzleInfo", "Puzzles...", "</p></body>" },
			{ "PlayoutComplexityInfo", "Playout Complexity...", "<tr><th>Ratio (low is good)</th><td>" },
		};
		File report = new File(app.getRoot(), "analysis/reports/Noughts and Crosses.html");
		// Every yes-no prompt in the loop is answered with YES.
		try (DialogAnswerer yes = new DialogAnswerer(JOptionPane.YES_OPTION))
		{
			for (String[] section : sections)
			{
				// Deleted so that each check reads only what its own section wrote.
				report.delete();
				OpenWindows.click(bar, section[1]);
				GenericMglEditorDialog editor = null;
				// Some sections show no settings editor: this polls 10 × 50 ms, half a second, and
				// then goes on without one.
				for (int tries = 0; tries < 10 && editor == null; tries++)
				{
					Thread.sleep(50);
					editor = OpenWindows.find(GenericMglEditorDialog.class);
				}
				if (editor != null)
					OpenWindows.answer(editor, OpenWindows.smallReport());
				OpenWindows.awaitWorkers(30);
				String html = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
				assertTrue(html, html.contains("<h1>" + section[0] + " Report for Noughts and Crosses"));
				assertTrue(section[0] + ": " + html, html.contains(section[2]));
				// A cell starting with null would be a value that is missing.
				assertFalse(section[0] + ": " + html, html.contains("<td>null"));
				Matcher image = Pattern.compile("<img src=\"([^\"]+)\"").matcher(html);
				while (image.find())
				{
					File file = new File(image.group(1));
					// Image paths may be absolute or relative to the report's folder.
					assertTrue(image.group(1), (file.isAbsolute() ? file : new File(report.getParentFile(), image.group(1))).isFile());
				}
			}
		}
		// Playout Complexity, written last: the ratio is the time of a playout over Connect 4's, so
		// Connect 4's playouts per second over this game's.
		String last = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
		Matcher complexity = Pattern.compile("per second</th><td>([\\d.]+) .*Reference Size</th><td>([\\d.]+) .*\\(low is good\\)</th><td>([\\d.]+)<").matcher(last);
		assertTrue(last, complexity.find());
		// Connect 4's rate over this game's: 2000 against 4000 playouts per second gives 0.5; the
		// 0.006 allows for rounding in the printed figures.
		double ratio = Double.parseDouble(complexity.group(2)) / Double.parseDouble(complexity.group(1));
		assertEquals(last, ratio, Double.parseDouble(complexity.group(3)), 0.006);

		// BoardGameGeek: Reversi's entry, from the local stand-in of the BGG service.
		HttpServer bgg = BggXmlApiStub.start(0);
		System.setProperty("aiai.bgg.api", "http://localhost:" + bgg.getAddress().getPort() + "/xmlapi2/thing");
		// Both properties are cleared in finally, after the server stops.
		System.setProperty("aiai.bgg.pauseMs", "0");
		try
		{
			load("mgl/Classic/Reversi.mgl");
			OpenWindows.click(bar, "BoardGameGeek Info...");
			OpenWindows.awaitWorkers(30);
			String html = read("analysis/reports/Reversi.html");
			// Each expected value comes from the server's fixed reply.
			assertTrue(html, html.contains("<a href=https://boardgamegeek.com/boardgame/2389/othello>Reversi</a>"));
			assertTrue(html, html.contains("<tr><th>BGG Rating</th><td>7.0</td></tr><tr><th>#Voters</th><td>430</td></tr>"));
			assertTrue(html, html.contains("<tr><th>Year</th><td>1883</td></tr>"));
			assertTrue(html, html.contains("<tr><td>carol</td><td>9</td><td>A classic</td></tr>"));
		}
		finally
		{
			bgg.stop(0);
			System.clearProperty("aiai.bgg.api");
			System.clearProperty("aiai.bgg.pauseMs");
		}
	}

	@Test
	public void historicGamesExtrapolateTheStateSpaceFromTheFirstAndLastGrowth() throws Exception
	{
		DomainWrapper dw = load(TTT);
		// Two logged games: a1, whose start offers 9 new positions, then a1 b1, whose second position
		// offers 8 more. The growth falls by 8/9 in one step, so the series sums to 9 / (1 - 8/9) = 81.
		logGames(dw, new String[] { "a1" }, new String[] { "a1", "b1" });
		OpenWindows.click(bar, "Historic Games...");
		// Two logged games are enough once minAcceptableGames is 2.
		OpenWindows.answer(OpenWindows.await(GenericMglEditorDialog.class, 10), Collections.singletonMap("minAcceptableGames", 2));
		OpenWindows.awaitWorkers(30);
		String html = read("analysis/reports/Noughts and Crosses.html");
		// log10(81) = 1.908, printed as 10^1.91.
		assertTrue(html, html.contains("<th>Computational Complexity</th><td>10^1.91</td>"));
	}

	@Test
	public void openingsAreGeneratedBrowsedAndExtended() throws Exception
	{
		DomainWrapper dw = load(TTT);
		// Two logged games that open with a1.
		logGames(dw, new String[] { "a1", "b1", "a2", "b2", "a3" }, new String[] { "a1", "b2", "c3", "a3", "c1", "b1", "b3", "c2", "a2" });

		OpenWindows.click(bar, "Generate Openings...");
		// Waits for the job and returns the text it shows.
		String shown = OpenWindows.report(20);
		assertTrue(shown, shown.contains("Successfully parsed 2"));
		assertTrue(dw.getOpeningsFile().isFile());

		OpenWindows.click(bar, "Browse openings...");
		OpeningTreeDialogue browser = OpenWindows.await(OpeningTreeDialogue.class, 10);
		List<String> lines = new ArrayList<>();
		List<String> replies = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			JTree tree = WindowDriver.find(browser, JTree.class).get(0);
			TreeNode root = (TreeNode) tree.getModel().getRoot();
			for (int i = 0; i < root.getChildCount(); i++)
				lines.add(root.getChildAt(i).toString());
			// Selecting a1 lists its replies, ranked for Black, who chooses there.
			tree.setSelectionPath(new TreePath(new Object[] { root, root.getChildAt(0) }));
			for (int i = 0; i < root.getChildAt(0).getChildCount(); i++)
				replies.add(root.getChildAt(0).getChildAt(i).toString());
			browser.dispose();
		});
		// The first game was won by White, the second drawn.
		assertEquals(Arrays.asList("19%: a1 by White, 2 games"), lines);
		assertEquals(Arrays.asList("5%: b2 by Black, 1 games", "0%: b1 by Black, 1 games"), replies);

		// Results stored at the start position before extending.
		int games = Context.getOpenings().viewEntry(dw.initialState().hash()).resultCount();
		OpenWindows.click(bar, "Extend openings");
		Map<String, Object> few = new HashMap<>();
		few.put("numTrials", 3);
		few.put("maxSearchSecs", 0.02);
		OpenWindows.answer(OpenWindows.await(GenericMglEditorDialog.class, 10), few);
		ended();
		// Each of the three trials adds one result at the start position.
		assertEquals(games + 3, Context.getOpenings().viewEntry(dw.initialState().hash()).resultCount());
	}

	@Test
	public void openingsAreGeneratedFromALogWithoutGames() throws Exception
	{
		// Context keeps a game's book until another game's is read.
		load("mgl/Modern/Breakthrough.mgl");
		// Reads Breakthrough's book, so the one for noughts and crosses must replace it.
		Context.getOpenings();
		DomainWrapper dw = load(TTT);
		// createNewFile returns false if the file exists, so this also proves the log started
		// empty.
		assertTrue(GameLogger.getLogFile(dw.domain()).createNewFile());
		OpenWindows.click(bar, "Generate Openings...");
		String shown = OpenWindows.report(20);
		assertTrue(shown, shown.contains("Successfully parsed 0"));

		// The browser opens on a start position with no results.
		OpenWindows.click(bar, "Browse openings...");
		OpeningTreeDialogue browser = OpenWindows.await(OpeningTreeDialogue.class, 10);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(0, ((TreeNode) WindowDriver.find(browser, JTree.class).get(0).getModel().getRoot()).getChildCount());
			browser.dispose();
		});
	}

	@Test
	public void findTrapsListsTheSolvedLines() throws Exception
	{
		load(TTT);
		OpenWindows.click(bar, "Find Traps...");
		Map<String, Object> quick = new HashMap<>();
		quick.put("maxSearchSecs", 0.3);
		quick.put("searchDepth", 2);
		OpenWindows.answer(OpenWindows.await(GenericMglEditorDialog.class, 10), quick);
		// Whitespace is collapsed, so the message compares as one line.
		String shown = OpenWindows.report(30).replaceAll("\\s+", " ").trim();
		File folder = new File(app.getRoot(), "mgs/openings/Noughts and Crosses");
		assertTrue(shown, folder.isDirectory());
		String[] written = folder.list();
		Arrays.sort(written);
		// The message lists the written files sorted by name.
		assertEquals(written.length + " solved lines written to " + folder + ": " + String.join(" ", written), shown);
		// Each first move is a solved draw, saved as a game holding that move, solved 8 moves deeper.
		for (String move : new String[] { "a1", "b2", "c3" })
			assertArrayEquals(new String[] { move }, DomainWrapper.defaultForTesting(new File(folder, "09_" + move + ".mgs").getPath()).movesSoFar());
	}

	@Test
	public void moveValuesArePreviewedAndTheChosenMoveIsPlayed() throws Exception
	{
		DomainWrapper dw = load("mgl/Modern/Breakthrough.mgl");
		Domain start = dw.domain();
		// One move is played, so the choosers list the replies to it.
		dw.applyAction(start.actionDescription(0));
		Domain dom = dw.domain();
		String[] moves = new String[dom.numActions()];
		for (int i = 0; i < moves.length; i++)
			moves[i] = dom.actionDescription(i);

		List<BufferedImage> previews = new ArrayList<>();
		MoveChooser chooser = null;
		// Three choosers: the first two are closed, and the last stays open to play the move.
		for (String item : new String[] { "Move Heuristic Value Changes...", "Move Heuristic Values...", "Priority/Ordered Moves..." })
		{
			OpenWindows.click(bar, item);
			MoveChooser shown = chooser = OpenWindows.await(MoveChooser.class, 10);
			List<String> listed = new ArrayList<>();
			SwingUtilities.invokeAndWait(() -> {
				@SuppressWarnings("unchecked")
				JList<String> list = WindowDriver.find(shown, JList.class).get(0);
				for (int i = 0; i < list.getModel().getSize(); i++)
					listed.add(list.getModel().getElementAt(i));
				// Selecting the reply moves[1] previews it.
				list.setSelectedValue(moves[1], false);
				GameViewPanel view = WindowDriver.find(shown, GameViewPanel.class).get(0);
				// The preview panel is painted into an ARGB image on the event thread.
				BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_ARGB);
				view.paint(image.getGraphics());
				previews.add(image);
				if (previews.size() < 3)
					OpenWindows.press(shown, "Close");
			});
			String[] expected = moves.clone();
			// Only the third chooser lists moves by priority.
			if (previews.size() == 3)
			{
				// Listed in order of priority, where ties may come in any order.
				Arrays.sort(expected);
				Collections.sort(listed);
			}
			assertArrayEquals(item, expected, listed.toArray());
		}
		// Each previews the same move with its own figure.
		assertFalse(same(previews.get(0), previews.get(1)));
		assertFalse(same(previews.get(1), previews.get(2)));
		assertFalse(same(previews.get(0), previews.get(2)));

		// The last chooser plays the previewed move.
		MoveChooser last = chooser;
		// The empty job that follows returns only after the jobs queued by the press have run.
		SwingUtilities.invokeAndWait(() -> OpenWindows.press(last, "Apply (no AI)"));
		SwingUtilities.invokeAndWait(() -> { });
		String[] played = Context.getDomainWrapper().movesSoFar();
		assertEquals(moves[1], played[played.length - 1]);
	}

	private static boolean same(BufferedImage a, BufferedImage b)
	{
		// Both images are taken to be the same size; the loops use a's bounds.
		for (int x = 0; x < a.getWidth(); x++)
			for (int y = 0; y < a.getHeight(); y++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					return false;
		return true;
	}
}

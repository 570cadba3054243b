/*
 * Runs research jobs the way their menu items do, in one of two ways. Some tests fire the option's
 * listener, wait for the arena window it opens through ArenaWindows, and close that window in a
 * finally block. Others call doTheWork with the QUIET listener and check the report string it
 * returns. A SettingsAnswerer fills each settings dialogue the job opens with values from small(),
 * and it is closed before the assertions run. Several tests change shared state (the current game
 * through DisplayController, and files in the real app folder); files that did not exist before
 * the class are listed in created and deleted after it.
 */
package aiai.gui.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import aiai.Context;
import aiai.DisplayController;
import aiai.analysis.PowerRankings;
import aiai.analysis.arena.ArenaView;
import aiai.analysis.arena.ArenaWindows;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.GlyphImages;
import aiai.core.graphics.IconDecorations;
import aiai.core.logging.StatsLogger;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.DialogAnswerer;
import aiai.gui.SettingsAnswerer;
import aiai.gui.menus.optionprovider.Jotunheim.JotunheimOneVsManyRankings;
import aiai.gui.menus.optionprovider.Santorini.CheckVariableTimeLimits;
import aiai.gui.menus.optionprovider.Santorini.SantoriniPowerRankings;
import aiai.gui.menus.optionprovider.Santorini.SantoriniPowerRankingsSubset;
import aiai.gui.menus.optionprovider.Santorini.SantoriniWeakAIRankings;
import aiai.gui.menus.optionprovider.ai.UctVsBanditOption;
import aiai.gui.menus.optionprovider.analysis.CheckDoubleMoveoption;
import aiai.gui.menus.optionprovider.analysis.MathPerformanceTest;
import aiai.gui.menus.optionprovider.analysis.ParallelTestOption;
import aiai.gui.menus.optionprovider.arena.TestOpenings;
import aiai.gui.menus.optionprovider.game.CompareSelection;
import aiai.gui.menus.optionprovider.game.GenerateGlyphImageOption;
import aiai.gui.utility.SwingWorkerListener;

import search.GUCT;
import search.book.openings.OpeningTable;

/**
 * Research menu jobs, each run as the menu runs it with the smallest settings: arenas of two games
 * on noughts and crosses (or Santorini), 0.01 s per move; rankings with one game per seat; the
 * alpha-beta experiments on 3x3 Breakthrough, where the first move wins.
 */
public class ResearchMenuTest
{
	private static final String NOUGHTS = "mgl/External/Noughts and Crosses.mgl";
	private static final String BREAKTHROUGH = "mgl/Modern/Breakthrough.mgl";
	/**
	 * Passed to every doTheWork call in place of a menu's own listener.
	 */
	private static final SwingWorkerListener QUIET = new SwingWorkerListener(null);
	/** Files the jobs write under the app folder; removed afterwards unless they were there before. */
	private static final String[] WRITTEN = { "analysis/rankings/Santorini.json", "analysis/reports/glyphs.png" };
	/**
	 * Files to delete after the class: those in WRITTEN that were missing at start-up, plus the
	 * openings book the openings test writes.
	 */
	private static final List<File> created = new ArrayList<>();

	@BeforeClass
	public static void startUp()
	{
		System.setProperty("user.name", "aiai-test-" + System.nanoTime());
		// Existence is checked before any test runs, so a file that was already there is never
		// added for deletion.
		for (String name : WRITTEN)
			if (!new File(FileUtils.getAppLocation(), name).exists())
				created.add(new File(FileUtils.getAppLocation(), name));
	}

	@AfterClass
	public static void removeWrittenFiles()
	{
		for (File f : created)
		{
			// File.delete fails on a directory that still holds files, so the parent and
			// grandparent folders are only removed once they are empty.
			f.delete();
			f.getParentFile().delete();
			f.getParentFile().getParentFile().delete();
		}
	}

	/** Two games at the given time per move, plus the given key/value pairs. */
	private static Map<String, Object> small(double seconds, Object... keyValues)
	{
		Map<String, Object> values = new HashMap<>();
		values.put("numTrials", 2);
		values.put("maxSearchSecs", seconds);
		// keyValues alternate key and value. For example, small(0.001, "gamesPerSeat", 1) gives
		// numTrials 2, maxSearchSecs 0.001 and gamesPerSeat 1. An odd count throws
		// ArrayIndexOutOfBoundsException, and a key that is not a String throws
		// ClassCastException.
		for (int i = 0; i < keyValues.length; i += 2)
			values.put((String) keyValues[i], keyValues[i + 1]);
		return values;
	}

	/** @return The first group of each match of the pattern */
	private static List<String> found(String report, String regex)
	{
		List<String> found = new ArrayList<>();
		Matcher m = Pattern.compile(regex).matcher(report);
		// Matches are kept in report order, so callers can compare them with a List. The pattern
		// must have a first group.
		while (m.find())
			found.add(m.group(1));
		return found;
	}

	@Test
	public void uctVsBanditPlaysBothAtTheChosenTime() throws Exception
	{
		DisplayController.setDomainWrapper(NOUGHTS, -1);
		ArenaView av;
		try (SettingsAnswerer answer = new SettingsAnswerer(small(0.01)))
		{
			// The listener is fired with a null event, as no menu click takes place.
			new UctVsBanditOption().toListener().actionPerformed(null);
			// Given 2, the numTrials value that small sets.
			av = ArenaWindows.awaitGames(2);
		}
		// The arena window is closed in finally, so a failing assertion does not leave it open for
		// later tests.
		try
		{
			assertEquals(". @ GUCT", ArenaWindows.key(av, 0));
			assertEquals(". @ Bandit", ArenaWindows.key(av, 1));
			for (int t = 0; t < 2; t++)
				assertEquals(0.01, JSONUtilities.findDouble(ArenaWindows.config(av, t), "maxSearchSecs", -1), 1e-9);
			assertTrue(ArenaWindows.summary(av).endsWith(" after 2 games"));
		}
		finally
		{
			ArenaWindows.close(av);
		}
	}

	@Test
	public void variableTimeLimitsPlaySantoriniWithAndWithoutItsTimeManagement() throws Exception
	{
		ArenaView av;
		try (SettingsAnswerer answer = new SettingsAnswerer(small(0.01)))
		{
			// No game is set first; the job chooses Santorini itself, which the next assertions
			// confirm.
			new CheckVariableTimeLimits().toListener().actionPerformed(null);
			av = ArenaWindows.awaitGames(2);
		}
		try
		{
			assertEquals("Santorini", ArenaWindows.game(av, 0).domain().name());
			assertEquals(". @ Variable time", ArenaWindows.key(av, 0));
			assertEquals(". @ Fixed time", ArenaWindows.key(av, 1));
			// Boolean values are compared, so a missing key (null) fails the check.
			assertEquals(true, ArenaWindows.config(av, 0).get("allowDomainTimeManagement"));
			assertEquals(false, ArenaWindows.config(av, 1).get("allowDomainTimeManagement"));
			assertTrue(ArenaWindows.summary(av).endsWith(" after 2 games"));
		}
		finally
		{
			ArenaWindows.close(av);
		}
	}

	@Test
	public void nodeSelectionPlaysEachGuctMethod() throws Exception
	{
		DisplayController.setDomainWrapper(NOUGHTS, -1);
		ArenaView av;
		try (SettingsAnswerer answer = new SettingsAnswerer(small(0.01)))
		{
			new CompareSelection().toListener().actionPerformed(null);
			av = ArenaWindows.awaitGames(2);
		}
		try
		{
			GUCT.NodeSelectionMethod[] methods = GUCT.NodeSelectionMethod.values();
			// One team per node selection method, keyed and configured in enum order.
			assertEquals(methods.length, ArenaWindows.teams(av));
			for (int t = 0; t < methods.length; t++)
			{
				assertEquals(". @ " + methods[t], ArenaWindows.key(av, t));
				assertEquals(methods[t].toString(), ArenaWindows.config(av, t).get("nodeSelectionMethod"));
			}
			assertTrue(ArenaWindows.summary(av).endsWith(" after 2 games"));
		}
		finally
		{
			ArenaWindows.close(av);
		}
	}

	@Test
	public void powerRankingsRankTheTickedPowersAndOnePowerAgainstEachOther() throws Exception
	{
		String report;
		// Ticks two powers only, with one game per seat.
		try (SettingsAnswerer answer = new SettingsAnswerer(small(0.001, "gamesPerSeat", 1, "Apollo", true, "Athena", true)))
		{
			report = new SantoriniPowerRankingsSubset().doTheWork(QUIET);
		}
		assertTrue(report, report.startsWith("<h1>Power rankings: Santorini</h1>"));
		// Only rows with 2 games are taken. Two are expected: Apollo and Athena, one pairing at
		// one game per seat.
		List<String> powers = found(report, "<tr><td>\\d</td><td>(\\w+)</td><td>[\\d.]+</td><td>2</td></tr>");
		assertEquals(report, 2, powers.size());
		assertTrue(report, powers.contains("Apollo") && powers.contains("Athena"));
		// The games played are added to the game's recorded rankings.
		File recorded = new File(FileUtils.getAppLocation(), "analysis/rankings/Santorini.json");
		Map<String, Object> rankings = JSONUtilities.stringToMap(new String(Files.readAllBytes(recorded.toPath()), "UTF-8"));
		// Apollo has 2 games recorded, and the two powers together have 4: both sides of the two
		// games of their pairing.
		assertEquals(2.0, JSONUtilities.findDouble(rankings.get("Apollo"), "games", 0), 0.0);
		assertEquals(4.0, JSONUtilities.findDouble(rankings.get("Apollo"), "games", 0)
				+ JSONUtilities.findDouble(rankings.get("Athena"), "games", 0), 0.0);

		// "power" picks the single power that plays against every other.
		try (SettingsAnswerer answer = new SettingsAnswerer(small(0.001, "gamesPerSeat", 1, "power", "Leap")))
		{
			report = new JotunheimOneVsManyRankings().doTheWork(QUIET);
		}
		assertTrue(report, report.startsWith("<h1>Leap against every power: Jotunheim</h1>"));
		// The opponents must appear in this order.
		assertEquals(report, List.of("None", "Capstone", "Quarry"), found(report, "<tr><td>(\\w+)</td><td>[\\d.]+</td></tr>"));
		// The report must end with the Overall row and the closing table tag.
		assertTrue(report, report.matches("(?s).*<tr><th>Overall</th><th>[\\d.]+</th></tr></table>"));
	}

	@Test
	public void powerRankingsOfEveryPowerRankThemAllWithTheChosenAi() throws Exception
	{
		// A scratch app folder holding Santorini, offering two powers only.
		TemporaryFolder app = new TemporaryFolder();
		// The folder is not a JUnit rule here, so it is created now and deleted in the finally
		// block below.
		app.create();
		String santorini = new String(Files.readAllBytes(new File("app/mgl/Santorini/Santorini.mgl").toPath()), "UTF-8");
		// Keeps two powers out of the eight, which cuts the pairings played.
		santorini = santorini.replace("[\"Mortal\", \"Apollo\", \"Athena\", \"Atlas\", \"Demeter\", \"Hephaestus\", \"Minotaur\", \"Pan\"]", "[\"Mortal\", \"Pan\"]");
		new File(app.getRoot(), "mgl/Santorini").mkdirs();
		Files.write(new File(app.getRoot(), "mgl/Santorini/Santorini.mgl").toPath(), santorini.getBytes("UTF-8"));
		// Points FileUtils at the scratch folder until the finally block clears the property.
		System.setProperty(FileUtils.APP_LOCATION_PROPERTY, app.getRoot().getPath());
		try
		{
			String report;
			try (SettingsAnswerer answer = new SettingsAnswerer(small(0.001, "gamesPerSeat", 1)))
			{
				report = new SantoriniPowerRankings().doTheWork(QUIET);
			}
			// No powers are ticked, yet every offered power is ranked.
			assertTrue(report, report.startsWith("<h1>Power rankings: Santorini</h1><p>AlphaBeta (0.001 s) on both sides, 2 games per pairing.</p>"));
			// Every power offered plays, nothing ticked.
			assertEquals(report, Set.of("Mortal", "Pan"), Set.copyOf(found(report, "<tr><td>\\d</td><td>(\\w+)</td><td>[\\d.]+</td><td>2</td></tr>")));

			// The games played are added to the game's recorded statistics, with the searches' iterations.
			Domain game = PowerRankings.load("mgl/Santorini/Santorini.mgl").initialState();
			// Starts from minus the game lengths already recorded, so after the sum read later is
			// added it holds only the weak-AI job's moves. For example, 30 recorded before and 42
			// after gives 12.
			double moves = -sum(StatsLogger.readStats(game), "gameLength");
			try (SettingsAnswerer answer = new SettingsAnswerer(small(0.001, "gamesPerSeat", 1, "weakAiIterations", 1)))
			{
				report = new SantoriniWeakAIRankings().doTheWork(QUIET);
			}
			assertTrue(report, report.startsWith("<h1>Power rankings: Santorini</h1><p>GUCT (1 iterations) on both sides, 2 games per pairing.</p>"));
			assertEquals(report, Set.of("Mortal", "Pan"), Set.copyOf(found(report, "<tr><td>\\d</td><td>(\\w+)</td><td>[\\d.]+</td><td>2</td></tr>")));
			Map<String, Object> stats = StatsLogger.readStats(game);
			moves += sum(stats, "gameLength");
			// One iteration a move (none counted where the position was already solved).
			double iterations = sum(stats.get("search.GUCT"), "its");
			// weakAiIterations 1 allows at most one iteration per move.
			assertTrue(iterations + " iterations in " + moves + " moves", iterations > 0 && iterations <= moves);
		}
		finally
		{
			System.clearProperty(FileUtils.APP_LOCATION_PROPERTY);
			app.delete();
		}
	}

	/** @return The sum of the statistic under the key, as the statistics file records it */
	private static double sum(Object stats, String key)
	{
		return JSONUtilities.findDouble(((Map<?, ?>) stats).get(key), "sum", 0);
	}

	@Test
	public void fastMathsTimesBothPermutationGenerators() throws Exception
	{
		// The match is exact: two lines, each with a time of at least 1 ns, and a final newline.
		String report = new MathPerformanceTest().doTheWork(QUIET);
		assertTrue(report, report.matches("normal random : [1-9]\\d*ns\nfaster random : [1-9]\\d*ns\n"));
	}

	@Test
	public void parallelEfficiencyHasARowForEachMoveOfTheGame() throws Exception
	{
		// The size 3 board from the class comment, where the first move wins.
		DisplayController.setDomainWrapper(BREAKTHROUGH, 3);
		String report = new ParallelTestOption().doTheWork(QUIET);
		int processors = Runtime.getRuntime().availableProcessors();
		// For example, 4 processors gives "||el 4threads".
		assertTrue(report, report.contains("<TH>||el " + processors + (processors == 1 ? "thread" : "threads") + "</TH></TR>"));
		// The control's moves, played from the start, end the game at the last row.
		List<String> moves = found(report, "<TR><TD>([^<]+)<BR/>");
		// Replays on a deep copy, so the wrapper's own starting state is not changed. Each move
		// must come before the game ends, and the last one must end it.
		Domain dom = Context.getDomainWrapper().initialState().deepCopy();
		for (String move : moves)
		{
			assertFalse(report, dom.isTerminal());
			DomainUtils.applyAction(dom, move);
		}
		assertTrue(report, dom.isTerminal());
		// Each row has one move cell plus one cell per thread count. For example, 3 moves on 4
		// processors gives 15 cells, and 15 - 3 = 12 = 3 × 4.
		assertEquals(report, moves.size() * processors, found(report, "(<TD>)").size() - moves.size());
	}

	@Test
	public void pvDoubleMovesCountsTheWinsOfEachSearch() throws Exception
	{
		DisplayController.setDomainWrapper(BREAKTHROUGH, 3);
		String report;
		// numGames 2 lets each search move first once.
		try (SettingsAnswerer answer = new SettingsAnswerer(small(-1.0, "numGames", 2)))
		{
			report = new CheckDoubleMoveoption().doTheWork(QUIET);
		}
		// Here the first move wins, and the searches take turns to move first.
		assertTrue(report, report.contains("<TR><TH>Search 1 (std) Wins</TH><TD>1</TD></TR>"));
		assertTrue(report, report.contains("<TR><TH>Search 2 (pv) Wins</TH><TD>1</TD></TR>"));
		assertTrue(report, report.contains("<TR><TH>Draws</TH><TD>0</TD></TR>"));
		// The first move ends the game, so the mean length is 1.
		assertTrue(report, report.contains("<TR><TH>Mean Game Length</TH><TD>1</TD></TR>"));
	}

	@Test
	public void glyphImageSavesASheetOfEveryGlyphInEveryDecoration() throws Exception
	{
		long start = System.currentTimeMillis();
		try
		{
			new GenerateGlyphImageOption().doTheWork(QUIET);
		}
		catch (UnsupportedOperationException | IOException noViewer)
		{
			// The saved sheet is then opened in the desktop's viewer, where there is one.
		}
		File file = new File(FileUtils.getAppLocation(), "analysis/reports/glyphs.png");
		// Two seconds of slack covers file systems that store modification times coarsely.
		assertTrue(file.lastModified() >= start - 2000);
		BufferedImage sheet = ImageIO.read(file);
		// Each cell is 40 pixels: one column per decoration and one row per glyph.
		assertEquals(40 * IconDecorations.values().length, sheet.getWidth());
		assertEquals(40 * GlyphImages.values().length, sheet.getHeight());
	}

	@Test
	public void openingsVsNoOpeningsPlaysABookReadFromItsFileAndSaysWhenThereIsNone() throws Exception
	{
		// Context keeps a game's book until another game's is read.
		DisplayController.setDomainWrapper(BREAKTHROUGH, 3);
		// Reading Breakthrough's book makes Context drop the noughts book, so the next read of it
		// comes from its file.
		Context.getOpenings();
		DomainWrapper dw = DisplayController.setDomainWrapper(NOUGHTS, -1);
		File book = dw.getOpeningsFile();
		// With no book file the job must say so. The path is also added to created, so the book
		// written later is removed after the class.
		Files.deleteIfExists(book.toPath());
		created.add(book);
		try (DialogAnswerer ok = new DialogAnswerer(JOptionPane.OK_OPTION))
		{
			new TestOpenings().toListener().actionPerformed(null);
			// Polls for up to 100 × 50 ms = 5 s for the dialogue to be shown.
			for (int tries = 0; tries < 100 && ok.shown().isEmpty(); tries++)
				Thread.sleep(50);
			assertTrue(ok.shown(), ok.shown().startsWith("No openings for this game"));
		}

		// A book of one game opening with the first move, read back from its file.
		OpeningTable table = new OpeningTable(null, dw);
		table.addPossiblyIncompleteGame(dw.initialState().deepCopy(), new int[] { 0, 0, 0 }, new int[] { 0, 1, -1 }, 10);
		// Writes the one-game book to the file the openings job reads.
		table.exportEntries(book.getPath());
		// Switching game and back again forces the new file to be read.
		DisplayController.setDomainWrapper(BREAKTHROUGH, 3);
		Context.getOpenings();
		DisplayController.setDomainWrapper(NOUGHTS, -1);
		// The book's game count is read back with it.
		assertEquals(1, Context.getOpenings().gameCount);
		ArenaView av;
		// A move taken from a book is printed as it is played.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures standard output with autoflush on; the finally block restores it even if the
		// job or the wait fails.
		System.setOut(new PrintStream(printed, true));
		try (SettingsAnswerer answer = new SettingsAnswerer(small(0.01)))
		{
			new TestOpenings().toListener().actionPerformed(null);
			av = ArenaWindows.awaitGames(2);
		}
		finally
		{
			System.setOut(out);
		}
		try
		{
			assertEquals(". @ GUCT with openings", ArenaWindows.key(av, 0));
			assertEquals(". @ GUCT without", ArenaWindows.key(av, 1));
			assertTrue(ArenaWindows.summary(av).endsWith(" after 2 games"));
			// The side with the book opens with the book's move in the game where it moves first.
			assertTrue(printed.toString(), printed.toString().contains("Opening at #1: " + dw.initialState().actionDescription(0)));
		}
		finally
		{
			ArenaWindows.close(av);
			// Leaves Context holding Breakthrough's book rather than the noughts book written by
			// this test.
			DisplayController.setDomainWrapper(BREAKTHROUGH, 3);
			Context.getOpenings();
		}
	}
}

/*
 * Each test answers the job's settings through small() and runs the job in one of two ways: by
 * calling doTheWork with QUIET, or by firing the job's menu listener. Report jobs are then checked
 * by parsing their HTML with rows(). Arena jobs are read back through ArenaWindows once the
 * expected number of games is played, and jobs that show their result in a dialog are read through
 * awaitReport. startUp loads the game once for every test. The two tests that change the loaded
 * game or the app location restore them in finally.
 */
package aiai.gui.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import aiai.Context;
import aiai.DisplayController;
import aiai.analysis.arena.ArenaView;
import aiai.analysis.arena.ArenaWindows;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.DialogAnswerer;
import aiai.gui.SettingsAnswerer;
import aiai.gui.WindowDriver;
import aiai.gui.dialogue.MglArenaComparison;
import aiai.gui.dialogue.ScrollingTextDialogue;
import aiai.gui.menus.optionprovider.ProvideABDepthSpeed;
import aiai.gui.menus.optionprovider.ai.TuneExplorationConstantOption;
import aiai.gui.menus.optionprovider.ai.TuneExplorationConstantVsReferenceOption;
import aiai.gui.menus.optionprovider.arena.AiVsAiOption;
import aiai.gui.menus.optionprovider.arena.ArenaCompareABFlagsAll;
import aiai.gui.menus.optionprovider.arena.ArenaCompareImplementations2;
import aiai.gui.menus.optionprovider.arena.GraphAiComparisonOption;
import aiai.gui.menus.optionprovider.arena.GraphAiComparisonOption2;
import aiai.gui.menus.optionprovider.arena.GraphHeuristicElimination;
import aiai.gui.menus.optionprovider.arena.GraphSingleHeuristic;
import aiai.gui.menus.optionprovider.game.AnnealHeuristicsOption;
import aiai.gui.menus.optionprovider.game.CompareHeuristicsOption;
import aiai.gui.menus.optionprovider.game.CompareImplementationsOption;
import aiai.gui.menus.optionprovider.game.EvolveHeuristicsOption;
import aiai.gui.menus.optionprovider.game.EvolveTrackerOption;
import aiai.gui.menus.optionprovider.game.TuneHeuristicOption;
import aiai.gui.menus.optionprovider.game.TuneHeuristicVsReferenceOption;
import aiai.gui.utility.SwingWorkerListener;

/**
 * Tuning menu jobs, each run as the menu runs it on 5x5 Breakthrough (weights pieceCountWt=10,
 * safeScale64=32, unblockedScale64=64), with depth-1 alpha-beta and two games; the settings
 * dialogs are answered by a SettingsAnswerer.
 */
public class TuningMenuTest
{
	/**
	 * The game's own weights, in the form the reports print them.
	 */
	private static final String START = "pieceCountWt=10, safeScale64=32, unblockedScale64=64";
	/**
	 * Passed to each doTheWork call.
	 */
	private static final SwingWorkerListener QUIET = new SwingWorkerListener(null);

	@BeforeClass
	public static void startUp() throws Exception
	{
		System.setProperty("user.name", "aiai-test-" + System.nanoTime());
		DisplayController.setDomainWrapper("mgl/Modern/Breakthrough.mgl", 5);
	}

	/** Depth-1 alpha-beta, two games, plus the given key/value pairs. */
	private static Map<String, Object> small(Object... keyValues)
	{
		// Later pairs from keyValues override these defaults; for example, small("numGames", 4)
		// plays four games.
		Map<String, Object> values = new HashMap<>();
		values.put("searchDepth", 1);
		values.put("maxSearchSecs", -1.0);
		values.put("numGames", 2);
		values.put("numTrials", 2);
		// Arguments come in key/value pairs. A non-String key throws ClassCastException, and an
		// odd count throws on the last index.
		for (int i = 0; i < keyValues.length; i += 2)
			values.put((String) keyValues[i], keyValues[i + 1]);
		return values;
	}

	/** @return Each match of the pattern, as its groups */
	private static List<String[]> rows(String report, String regex)
	{
		// One array per match of the pattern, holding groups 1 to groupCount; a group that took no
		// part in the match gives null.
		List<String[]> rows = new ArrayList<>();
		Matcher m = Pattern.compile(regex).matcher(report);
		while (m.find())
		{
			String[] groups = new String[m.groupCount()];
			for (int g = 0; g < groups.length; g++)
				groups[g] = m.group(g + 1);
			rows.add(groups);
		}
		return rows;
	}

	@Test
	public void evolveRanksAGenerationByPoints() throws Exception
	{
		String report;
		try (SettingsAnswerer answer = new SettingsAnswerer(small("populationSize", 2, "generations", 1)))
		{
			report = new EvolveHeuristicsOption().doTheWork(QUIET);
		}
		// One row per generation: its number, its best points, and its best weights.
		List<String[]> generations = rows(report, "<tr><td>(\\d+)</td><td>([\\d.]+)</td><td>([^<]*)</td></tr>");
		assertEquals(report, 1, generations.size());
		// Two members share the two games' points, so the best has at least half of them.
		double best = Double.parseDouble(generations.get(0)[1]);
		// Two games give two points to share between two members, so the best scores between 1 and
		// 2.
		assertTrue(report, best >= 1 && best <= 2);
		assertTrue(report, generations.get(0)[2].matches("pieceCountWt=\\d+, safeScale64=\\d+, unblockedScale64=\\d+"));
	}

	@Test
	public void trackedEvolutionMakesTheWinningMutantChampion() throws Exception
	{
		String report;
		// Every mutant is accepted when any score beats the threshold.
		try (SettingsAnswerer answer = new SettingsAnswerer(small("mutations", 1, "acceptScore", -1.0)))
		{
			report = new EvolveTrackerOption().doTheWork(QUIET);
		}
		assertTrue(report, report.contains("<p>Start: " + START + "</p>"));
		// The rows for mutation 1: two scores and the weights kept.
		List<String[]> kept = rows(report, "<tr><td>1</td><td>([\\d.]+)</td><td>([\\d.]+)</td><td>([^<]*)</td></tr>");
		assertEquals(report, 1, kept.size());
		assertNotEquals(START, kept.get(0)[2]);
		// The champion line ends the report, and it names the kept mutant.
		assertTrue(report, report.endsWith("<p>Champion: " + kept.get(0)[2] + "</p>"));
	}

	@Test
	public void tuneKeepsEachWeightThatBeatsTheThreshold() throws Exception
	{
		String report;
		// With a threshold below any score the first candidate, the doubled weight, is kept each time.
		try (SettingsAnswerer answer = new SettingsAnswerer(small("passes", 1, "acceptScore", -1.0)))
		{
			report = new TuneHeuristicOption().doTheWork(QUIET);
		}
		// One kept row for each of the three weights in the single pass. Doubling each gives
		// 10→20, 32→64 and 64→128.
		assertEquals(report, 3, rows(report, "<tr><td>1</td><td>\\w+</td><td>\\d+</td><td>[\\d.]+</td></tr>").size());
		assertTrue(report, report.endsWith("<p>Result: pieceCountWt=20, safeScale64=64, unblockedScale64=128</p>"));
	}

	@Test
	public void tuneVsOriginalKeepsOnlyBetterScoresAgainstTheOriginal() throws Exception
	{
		String report;
		try (SettingsAnswerer answer = new SettingsAnswerer(small("passes", 1, "acceptScore", -1.0)))
		{
			report = new TuneHeuristicVsReferenceOption().doTheWork(QUIET);
		}
		assertTrue(report, report.startsWith("<h1>Heuristic tuning against the original weights: Breakthrough</h1>"));
		List<String[]> kept = rows(report, "<tr><td>1</td><td>(\\w+)</td><td>(\\d+)</td><td>([\\d.]+)</td></tr>");
		// The first candidate beats the threshold; each later one must beat the best score so far.
		assertEquals(report, "pieceCountWt", kept.get(0)[0]);
		assertEquals(report, "20", kept.get(0)[1]);
		// Each later kept score is strictly higher than the one before it.
		for (int i = 1; i < kept.size(); i++)
			assertTrue(report, Double.parseDouble(kept.get(i)[2]) > Double.parseDouble(kept.get(i - 1)[2]));
		// Every kept weight and value appears in the Result line.
		for (String[] k : kept)
			assertTrue(report, report.matches("(?s).*<p>Result: .*" + k[0] + "=" + k[1] + ".*"));
	}

	@Test
	public void compareHeuristicsScoresTheEditedWeights() throws Exception
	{
		String report;
		// Weights by which each capture costs the challenger, with no random opening moves.
		try (SettingsAnswerer answer = new SettingsAnswerer(small("pieceCountWt", "-10", "randomOpening", 0)))
		{
			report = new CompareHeuristicsOption().doTheWork(QUIET);
		}
		assertTrue(report, report.contains("<th>Game's weights</th><td>" + START + "</td>"));
		assertTrue(report, report.contains("<th>Edited weights</th><td>pieceCountWt=-10, safeScale64=32, unblockedScale64=64</td>"));
		// The challenger's record: its genes, then score, games, points, depth and length. Each side
		// searches its own weights: the challenger never captures, and the game's weights break
		// through in both games. Were both sides to search one set of weights, the seat would decide
		// each game, and the challenger would score one game in two.
		List<String[]> record = rows(report, "<td>-10,32,64,([\\d.]+),2,([\\d.]+),[\\d.]+,([\\d.]+)</td>");
		assertEquals(report, 1, record.size());
		assertEquals(report, "0.0", record.get(0)[0]);
		assertEquals(report, "0.0", record.get(0)[1]);
		// A game length above 0 shows that the games were played.
		assertTrue(report, Double.parseDouble(record.get(0)[2]) > 0);
		assertTrue(report, report.contains("<th>Edited weights score (95%)</th><td>0.00 +/- "));
	}

	@Test
	public void annealingShowsTheTunedGenes() throws Exception
	{
		String shown;
		// A cooling rate of 0.99 ends the annealing after one pass.
		try (SettingsAnswerer answer = new SettingsAnswerer(small("coolingRate", 0.99, "numFights", 2)))
		{
			// A null event fires the listener as a menu click would; the result shows in a dialog
			// titled as awaitReport expects.
			new AnnealHeuristicsOption().toListener().actionPerformed(null);
			shown = awaitReport("Evolve playouts results");
		}
		// Each data row carries the header's nine fields.
		assertTrue(shown, shown.contains("w,pieceCountWt,safeScale64,unblockedScale64,total,numTests,rawTotal,meanDepths,gameLengths"));
		for (String line : shown.split("\n"))
			if (line.matches("[\\d.]+,.*"))
				assertEquals(line, 9, line.split(",").length);
	}

	@Test
	public void graphSingleHeuristicPlaysEachValueOfTheTickedWeight() throws Exception
	{
		ArenaView av;
		// Minimum 0, maximum 10 and step 10 give the values 0 and 10, so two teams; "AlphaBeta"
		// answers the search choice.
		try (SettingsAnswerer answer = new SettingsAnswerer(small("pieceCountWt", true, "Minimum", 0, "Maximum", 10, "Step", 10), "AlphaBeta"))
		{
			new GraphSingleHeuristic().toListener().actionPerformed(null);
			av = ArenaWindows.awaitGames(2);
		}
		try
		{
			assertEquals(2, ArenaWindows.teams(av));
			assertTrue(ArenaWindows.key(av, 0).startsWith("pieceCountWt=0 @ "));
			assertTrue(ArenaWindows.key(av, 1).startsWith("pieceCountWt=10 @ "));
			assertEquals(0, JSONUtilities.findInt(ArenaWindows.game(av, 0).domConfig(), "pieceCountWt", -1));
			assertEquals(10, JSONUtilities.findInt(ArenaWindows.game(av, 1).domConfig(), "pieceCountWt", -1));
			// The loaded game still reads 10 after the run.
			assertEquals(10, JSONUtilities.findInt(Context.getDomainWrapper().domConfig(), "pieceCountWt", -1));
			assertEquals(1, JSONUtilities.findInt(ArenaWindows.config(av, 0), "searchDepth", -1));
			assertTrue(ArenaWindows.summary(av).endsWith(" after 2 games"));
		}
		finally
		{
			ArenaWindows.close(av);
		}
	}

	@Test
	public void graphSingleHeuristicEndsOnAStepOfZero() throws Exception
	{
		Object tasks = Context.get("backgroundProcesses");
		// A blank panel stands in for the background-task panel while the job runs.
		Context.put("backgroundProcesses", new JPanel());
		try (SettingsAnswerer answer = new SettingsAnswerer(small("pieceCountWt", true, "Step", 0), "AlphaBeta"))
		{
			new GraphSingleHeuristic().toListener().actionPerformed(null);
			// Passes once the job's workers end within awaitWorkers' limit, so a step of zero must
			// not loop forever.
			OpenWindows.awaitWorkers(30);
		}
		finally
		{
			Context.put("backgroundProcesses", tasks);
		}
	}

	@Test
	public void graphHeuristicEliminationZeroesEachTickedWeight() throws Exception
	{
		ArenaView av;
		// Only safeScale64 is ticked, so there are two teams: the reference and safeScale64=0.
		try (SettingsAnswerer answer = new SettingsAnswerer(small("safeScale64", true), "AlphaBeta"))
		{
			new GraphHeuristicElimination().toListener().actionPerformed(null);
			av = ArenaWindows.awaitGames(2);
		}
		try
		{
			assertEquals(2, ArenaWindows.teams(av));
			assertTrue(ArenaWindows.key(av, 0).startsWith("Reference @ "));
			assertTrue(ArenaWindows.key(av, 1).startsWith("safeScale64=0 @ "));
			assertEquals(32, JSONUtilities.findInt(ArenaWindows.game(av, 0).domConfig(), "safeScale64", -1));
			assertEquals(0, JSONUtilities.findInt(ArenaWindows.game(av, 1).domConfig(), "safeScale64", -1));
			// The other weights are left as the game gives them.
			assertEquals(10, JSONUtilities.findInt(ArenaWindows.game(av, 1).domConfig(), "pieceCountWt", -1));
			// The loaded game keeps its own value.
			assertEquals(32, JSONUtilities.findInt(Context.getDomainWrapper().domConfig(), "safeScale64", -1));
			assertTrue(ArenaWindows.summary(av).endsWith(" after 2 games"));
		}
		finally
		{
			ArenaWindows.close(av);
		}
	}

	@Test
	public void tuneUctScoresEachExplorationConstant() throws Exception
	{
		String report;
		// Two constants, so two score rows.
		Map<String, Object> values = small("explorationConstants", "0.5,2.0", "maxIterations", 20);
		try (SettingsAnswerer answer = new SettingsAnswerer(values))
		{
			report = new TuneExplorationConstantOption().doTheWork(QUIET);
		}
		assertTrue(report, report.contains("<p>GUCT against GUCT (explore="));
		assertBestConstant(report);

		// The extra answer picks the reference search.
		try (SettingsAnswerer answer = new SettingsAnswerer(values, "AlphaBeta"))
		{
			report = new TuneExplorationConstantVsReferenceOption().doTheWork(QUIET);
		}
		assertTrue(report, report.contains("<p>GUCT against search.AlphaBeta, 2 games per value.</p>"));
		assertBestConstant(report);
	}

	private static void assertBestConstant(String report)
	{
		// Each row holds a constant and its score. The strict comparison gives a tie to 0.5;
		// scores of 1.0 and 1.5 make 2.0 the best.
		List<String[]> scores = rows(report, "<tr><td>([\\d.]+)</td><td>([\\d.]+)</td></tr>");
		assertEquals(report, Arrays.asList("0.5", "2.0"), Arrays.asList(scores.get(0)[0], scores.get(1)[0]));
		String best = Double.parseDouble(scores.get(1)[1]) > Double.parseDouble(scores.get(0)[1]) ? "2.0" : "0.5";
		assertTrue(report, report.endsWith("<p>Best: " + best + "</p>"));
	}

	@Test
	public void aiVsAiPlaysTheTwoChosenAIs() throws Exception
	{
		ArenaView av;
		// The two choices are answered in order, AlphaBeta then GUCT.
		try (SettingsAnswerer answer = new SettingsAnswerer(small("maxIterations", 20), "AlphaBeta", "GUCT"))
		{
			new AiVsAiOption().toListener().actionPerformed(null);
			av = ArenaWindows.awaitGames(2);
		}
		try
		{
			assertEquals(2, ArenaWindows.teams(av));
			assertEquals(". @ search.AlphaBeta", ArenaWindows.key(av, 0));
			assertEquals(". @ search.GUCT", ArenaWindows.key(av, 1));
			// The depth comes from small(), and the iteration count from the values passed here.
			assertEquals(1, JSONUtilities.findInt(ArenaWindows.config(av, 0), "searchDepth", -1));
			assertEquals(20, JSONUtilities.findInt(ArenaWindows.config(av, 1), "maxIterations", -1));
			assertTrue(ArenaWindows.summary(av).endsWith(" after 2 games"));
		}
		finally
		{
			ArenaWindows.close(av);
		}
	}

	@Test
	public void graphAiComparisonPlaysTheTickedAIsAtOneTime() throws Exception
	{
		ArenaView av;
		// AIs are ticked by class name, while the team keys show the short names.
		try (SettingsAnswerer answer = new SettingsAnswerer(small("search.AlphaBeta", true, "search.GUCT", true, "maxSearchSecs", 0.01)))
		{
			new GraphAiComparisonOption().toListener().actionPerformed(null);
			av = ArenaWindows.awaitGames(2);
		}
		try
		{
			assertEquals(2, ArenaWindows.teams(av));
			assertEquals(". @ AlphaBeta", ArenaWindows.key(av, 0));
			assertEquals(". @ GUCT", ArenaWindows.key(av, 1));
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
	public void graphAiComparisonSaysSoWhenFewerThanTwoAIsAreTicked() throws Exception
	{
		try (SettingsAnswerer answer = new SettingsAnswerer(small("search.AlphaBeta", true));
			DialogAnswerer ok = new DialogAnswerer(JOptionPane.OK_OPTION))
		{
			new GraphAiComparisonOption().toListener().actionPerformed(null);
			// Waits up to 100 × 50 ms = 5 s for the OK dialog to be answered.
			for (int tries = 0; tries < 100 && ok.shown().isEmpty(); tries++)
				Thread.sleep(50);
			assertEquals("Choose at least two AIs.", ok.shown());
		}
	}

	@Test
	public void graphAiComparisonOfThinkTimesPlaysTheAIAtEachTime() throws Exception
	{
		ArenaView av;
		// Two times for one AI give two teams, each keyed by its time.
		try (SettingsAnswerer answer = new SettingsAnswerer(small("secondsPerMove", "0.005,0.01"), "GUCT"))
		{
			new GraphAiComparisonOption2().toListener().actionPerformed(null);
			av = ArenaWindows.awaitGames(2);
		}
		try
		{
			assertEquals(2, ArenaWindows.teams(av));
			assertEquals(". @ GUCT 0.005s", ArenaWindows.key(av, 0));
			assertEquals(". @ GUCT 0.01s", ArenaWindows.key(av, 1));
			assertEquals(0.005, JSONUtilities.findDouble(ArenaWindows.config(av, 0), "maxSearchSecs", -1), 1e-9);
			assertEquals(0.01, JSONUtilities.findDouble(ArenaWindows.config(av, 1), "maxSearchSecs", -1), 1e-9);
			assertTrue(ArenaWindows.summary(av).endsWith(" after 2 games"));
		}
		finally
		{
			ArenaWindows.close(av);
		}
	}

	@Test
	public void depthVsTimeTimesEachDepthOnThePosition() throws Exception
	{
		String report;
		try (SettingsAnswerer answer = new SettingsAnswerer(small("maxDepth", 3)))
		{
			report = new ProvideABDepthSpeed().doTheWork(QUIET);
		}
		// One row per depth, from 1 to maxDepth; the last group is the move chosen.
		List<String[]> depths = rows(report, "<tr><td>(\\d+)</td><td>[\\d.]+</td><td>\\d*</td><td>([^<]+)</td></tr>");
		assertEquals(report, 3, depths.size());
		Domain dom = Context.getDomainWrapper().domain();
		for (int d = 0; d < 3; d++)
		{
			assertEquals(String.valueOf(d + 1), depths.get(d)[0]);
			// The chosen move must be one the position knows.
			assertTrue(depths.get(d)[1], DomainUtils.actionIndex(dom, depths.get(d)[1]) >= 0);
		}
	}

	@Test
	public void alphaBetaFlagsPlaysOneSearchPerFlag() throws Exception
	{
		ArenaView av;
		try (SettingsAnswerer answer = new SettingsAnswerer(small()))
		{
			new ArenaCompareABFlagsAll().toListener().actionPerformed(null);
			av = ArenaWindows.awaitGames(2);
		}
		try
		{
			String[][] flags = ArenaCompareABFlagsAll.ALL_BOOLEAN_FLAGS;
			// Four fixed teams come first: team 0 is Control AB and team 3 is Negamax. Then comes
			// one team per flag entry.
			assertEquals(4 + flags.length, ArenaWindows.teams(av));
			assertEquals(". @ Control AB", ArenaWindows.key(av, 0));
			assertEquals(". @ Negamax", ArenaWindows.key(av, 3));
			// The control team has every flag off.
			for (String[] f : flags)
				assertEquals(false, ArenaWindows.config(av, 0).get(f[0]));
			for (int i = 0; i < flags.length; i++)
			{
				Map<String, Object> config = ArenaWindows.config(av, 4 + i);
				assertEquals(". @ " + flags[i][1], ArenaWindows.key(av, 4 + i));
				assertEquals(1, JSONUtilities.findInt(config, "searchDepth", -1));
				// Team 4 + i has exactly the keys flags[i][0] and flags[i][2] on, and every other
				// flag off.
				for (String[] f : flags)
					assertEquals(flags[i][1] + " " + f[0], f[0].equals(flags[i][0]) || f[0].equals(flags[i][2]), config.get(f[0]));
			}
			assertTrue(ArenaWindows.summary(av).endsWith(" after 2 games"));
		}
		finally
		{
			ArenaWindows.close(av);
		}
	}

	@Test
	public void graphOfImplementationsPlaysEachChosenFileOnItsOwnSeat() throws Exception
	{
		// The shipped Breakthrough files cut to 5x5 with small search tables: the arena's 1000 games take minutes at 8x8.
		TemporaryFolder app = new TemporaryFolder();
		app.create();
		for (String file : new String[] { "mgl/Modern/Breakthrough.mgl", "mgl/External/Breakthrough.mgl" })
		{
			// Each replace changes the text only where it matches exactly; files are read from the
			// app folder under the working directory.
			String game = new String(Files.readAllBytes(new File("app", file).toPath()), "UTF-8").replace("\"size\": 8", "\"size\": 5")
				.replace("\"rows\": 8, \"cols\": 8", "\"rows\": 5, \"cols\": 5").replace("\"AlphaBeta\" }", "\"AlphaBeta\", \"config\": { \"hashTableSize\": 4 } }");
			new File(app.getRoot(), file).getParentFile().mkdirs();
			Files.write(new File(app.getRoot(), file).toPath(), game.getBytes("UTF-8"));
		}
		// Points the application's files at the cut copies, so the dialog offers them.
		System.setProperty(FileUtils.APP_LOCATION_PROPERTY, app.getRoot().getPath());
		ArenaView av = null;
		try
		{
			WindowDriver.click(new ArenaCompareImplementations2().toListener());
			MglArenaComparison dialog = WindowDriver.await(MglArenaComparison.class);
			SwingUtilities.invokeAndWait(() -> {
				// Selects the first two files in the list.
				WindowDriver.find(dialog, JList.class).get(0).setSelectionInterval(0, 1);
				List<JSpinner> spinners = WindowDriver.find(dialog, JSpinner.class);
				spinners.get(0).setValue(4);
				// Time enough for every search to reach the depth.
				spinners.get(1).setValue(60.0);
				spinners.get(2).setValue(1);
			});
			WindowDriver.press(dialog, "OK");
			// All the arena's games, so that none is logged after the test.
			av = ArenaWindows.awaitGames(1000);
			assertEquals(2, ArenaWindows.teams(av));
			assertEquals("mgl/External/Breakthrough.mgl @ search.AlphaBeta", ArenaWindows.key(av, 0));
			assertEquals("mgl/Modern/Breakthrough.mgl @ search.AlphaBeta", ArenaWindows.key(av, 1));
			for (int t = 0; t < 2; t++)
				assertEquals(1, JSONUtilities.findInt(ArenaWindows.config(av, t), "searchDepth", -1));
			// Each seat searches its own file's game: from the second seat the plug-in's weights beat
			// the other file's in most of its 500 games, not all. Were both seats to search one
			// file's game, one evaluation would face itself, and the second mover would win every game.
			String score = ArenaWindows.score(av, 0);
			// The score text carries three counts for the second seat in the form 2nd(a/b/c). They
			// sum to 500, half of the 1000 games.
			Matcher second = Pattern.compile("2nd\\((\\d+)/(\\d+)/(\\d+)\\)").matcher(score);
			assertTrue(score, second.find());
			int wins = Integer.parseInt(second.group(1));
			assertEquals(score, 500, wins + Integer.parseInt(second.group(2)) + Integer.parseInt(second.group(3)));
			// Most, but not all, means between 251 and 449 wins.
			assertTrue(score, wins > 250 && wins < 450);
		}
		finally
		{
			if (av != null)
				ArenaWindows.close(av);
			// The folder is deleted after the property is cleared.
			System.clearProperty(FileUtils.APP_LOCATION_PROPERTY);
			app.delete();
		}
	}

	@Test
	public void compareImplementationsOfAiMovesFindsOtherChoicesAtTheChosenDepth() throws Exception
	{
		// The shipped Breakthrough against its plug-in: the same moves, other weights. Each search
		// prints every depth it completes.
		DisplayController.setDomainWrapper("mgl/Modern/Breakthrough.mgl", -1);
		// A bare menu item carries the listener, so it can be clicked outside any menu bar.
		JMenuItem item = new JMenuItem();
		item.addActionListener(new CompareImplementationsOption(true).toListener());
		String shown;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures everything printed, with autoflush, so the depth lines can be checked
		// afterwards.
		System.setOut(new PrintStream(printed, true));
		try (SettingsAnswerer answer = new SettingsAnswerer(small()))
		{
			// The item asks for the other file first.
			MainWindowDriver.choose(MainWindowDriver.click(item).dialog(), new File("app/mgl/External/Breakthrough.mgl").getAbsoluteFile());
			shown = awaitReport("Compare Implementations (AI moves)...").trim();
		}
		finally
		{
			// Restores the real output and the 5x5 game even when the job fails.
			System.setOut(out);
			DisplayController.setDomainWrapper("mgl/Modern/Breakthrough.mgl", 5);
		}
		// The report names the game and the moves played before alpha-beta chose differently.
		assertTrue(shown, shown.matches("(?s)Game \\d, after \\[.*\\]: alpha-beta chooses differently\\..*"));
		// Both searched to the dialog's depth, 1, and no deeper.
		assertTrue(printed.toString(), printed.toString().contains("PV at depth 1: ["));
		assertFalse(printed.toString(), printed.toString().contains("PV at depth 2: "));
	}

	/** @return The text of the report dialogue with the title, once shown (it is then closed) */
	private static String awaitReport(String title) throws Exception
	{
		// Polls every 50 ms for up to 60 s. The dialog must be a showing ScrollingTextDialogue
		// with exactly this title, and it is disposed once read, so it is not found again.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end)
		{
			// A one-element array lets the event-thread lambda hand back the text.
			String[] text = new String[1];
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof ScrollingTextDialogue && w.isShowing() && title.equals(((ScrollingTextDialogue) w).getTitle()))
					{
						JEditorPane pane = editor(w);
						try
						{
							text[0] = pane.getDocument().getText(0, pane.getDocument().getLength());
						}
						catch (Exception e)
						{
							// Reading the whole document cannot fail on its own bounds, so any
							// failure here stops the test.
							throw new IllegalStateException(e);
						}
						w.dispose();
					}
			});
			if (text[0] != null)
				return text[0];
			Thread.sleep(50);
		}
		throw new AssertionError("No report " + title);
	}

	private static JEditorPane editor(Container c)
	{
		// Searches depth-first and returns the first JEditorPane found, or null when the container
		// holds none.
		for (Component child : c.getComponents())
		{
			if (child instanceof JEditorPane)
				return (JEditorPane) child;
			if (child instanceof Container && editor((Container) child) != null)
				return editor((Container) child);
		}
		return null;
	}
}

/*
 * Checks the records kept for a finished Noughts and Crosses game in a scratch app folder. Before
 * each test, setUp points the app-location property at a fresh temporary folder, so every logger
 * writes there, and plays action 0 until the game ends. After each test, tearDown puts the
 * property back and deletes the folder. The tests cover the game log and its replay, the means
 * StatsLogger keeps, the stored results behind getPlayStats, an unreadable history file and the
 * persisted openings counts.
 */
package aiai.core.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The records kept in the app folder about finished games: the game log the reports and the
 * openings book replay, the running AI statistics, and the players' results behind the estimated
 * ELO.
 */
public class LoggingTest
{
	private File app;
	/**
	 * Holds the property's value before the test, or null if it was unset, so tearDown can restore
	 * it or clear it.
	 */
	private String oldApp;
	private DomainWrapper dw;

	@Before
	public void setUp() throws Exception
	{
		app = Files.createTempDirectory("app").toFile();
		oldApp = System.getProperty(FileUtils.APP_LOCATION_PROPERTY);
		System.setProperty(FileUtils.APP_LOCATION_PROPERTY, app.getAbsolutePath());
		// The .mgl path is resolved against the working directory, not the scratch folder, so only
		// the records move.
		dw = DomainWrapper.defaultForTesting(new File("app/mgl/External/Noughts and Crosses.mgl").getAbsolutePath());
		// Always taking the first action brings the game to a terminal state, whose history the
		// tests then log and replay.
		while (!dw.isTerminal())
			dw.applyAction(0);
	}

	@After
	public void tearDown() throws Exception
	{
		if (oldApp == null)
			System.clearProperty(FileUtils.APP_LOCATION_PROPERTY);
		else
			System.setProperty(FileUtils.APP_LOCATION_PROPERTY, oldApp);
		try (Stream<java.nio.file.Path> paths = Files.walk(app.toPath()))
		{
			// Reverse order visits each folder's contents before the folder, so each folder is
			// already empty when it is deleted.
			paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
	}

	@Test
	public void finishedGameIsLoggedAndReplays() throws Exception
	{
		// Names are indexed by player number, and index 0 is left empty.
		dw.persistFinishedGame(new String[] { "", "Ann", "Bob" });
		GameLogger.addToLog(dw.domain(), dw.actionHistory());

		List<Map<Fields, Object>> log = GameLogger.readDefaultLog(dw);
		// Two entries are expected after the two logging calls, and the game checked is the
		// second.
		assertEquals(2, log.size());
		Map<Fields, Object> game = log.get(1);
		assertEquals(Long.valueOf(dw.domain().getSeed()), game.get(Fields.Seed));
		int[] moves = (int[]) game.get(Fields.Moves);
		assertArrayEquals(dw.actionHistory(), moves);

		// Replaying the logged move indices from a copy of the initial state must end in a
		// terminal state whose scores match the stored result.
		Domain replay = dw.initialState().deepCopy();
		for (int m : moves)
			replay.applyNthAction(m);
		assertTrue(replay.isTerminal());
		int[] result = (int[]) game.get(Fields.Result);
		// The result has one slot per player number plus the unused slot 0.
		assertEquals(3, result.length);
		assertEquals(replay.mcScore(1), result[1]);
		assertEquals(replay.mcScore(2), result[2]);
	}

	@Test
	public void statisticsAreMeansOverGames() throws Exception
	{
		StatsLogger.Stats s = new StatsLogger.Stats();
		s.init(1);
		s.aiNames[0] = "search.AlphaBeta";
		s.gameLength = 10;
		s.actionCount = 50;
		s.sumIts[0] = 1000;
		s.sumSecs[0] = 1.0;
		StatsLogger.addToStats(dw.domain(), s);
		s.gameLength = 20;
		s.actionCount = 70;
		s.sumIts[0] = 3000;
		s.sumSecs[0] = 1.0;
		StatsLogger.addToStats(dw.domain(), s);

		Map<String, Object> stats = StatsLogger.readStats(dw.domain());
		// The mean length is (10 + 20) / 2 = 15.
		assertEquals(15.0, StatsLogger.getMean(stats, "gameLength"), 1e-9);
		// Actions per position: 120 over 30 positions.
		assertEquals(4.0, StatsLogger.getMean(stats, "actionCount"), 1e-9);
		Object search = stats.get("search.AlphaBeta");
		// The means give iterations per second: 4000 iterations over 2.0 seconds = 2000.
		assertEquals(2000.0, StatsLogger.getMean(search, "its") / StatsLogger.getMean(search, "secs"), 1e-9);
		// A statistic that was never recorded reads as a mean of 0.
		assertEquals(0.0, StatsLogger.getMean(stats, "noSuchStatistic"), 0.0);
	}

	@Test
	public void playStatsComeFromTheStoredResults() throws Exception
	{
		PlayedGameHistory history = new PlayedGameHistory(dw);
		// Ann scores 2, 2, 1 and 1 over four games.
		history.addScore(2, "Ann");
		history.addScore(2, "Ann");
		history.addScore(1, "Ann");
		history.addScore(1, "Ann");
		history.persist(dw);

		// A fresh wrapper reads the stored history: 6 of 8 points, 400 log10(3) = 191 ELO above.
		DomainWrapper other = DomainWrapper.defaultForTesting(new File("app/mgl/External/Noughts and Crosses.mgl").getAbsolutePath());
		assertEquals("Win %: 75 (est. ELO 1545)", other.getPlayStats("Ann"));
		// A player with no stored games reads as 50%.
		assertEquals("Win %: 50 (est. ELO 1450)", other.getPlayStats("Nobody"));
	}

	@Test
	public void unreadableHistoryIsKept() throws Exception
	{
		File file = PlayedGameHistory.getLogFile(dw);
		// The JSON lacks its closing brace, so it cannot be parsed.
		String cut = "{\"Ann\": {\"games\": 4, \"points\": 6}";
		Files.write(file.toPath(), cut.getBytes(StandardCharsets.UTF_8));

		PlayedGameHistory history = new PlayedGameHistory(dw);
		history.addScore(2, "Bob");
		history.persist(dw);
		// The unparsable file stays byte for byte as it was, rather than being replaced by Bob's
		// score.
		assertEquals(cut, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void learnedOpeningsCountVisitsAcrossSessions() throws Exception
	{
		LearnedOpenings openings = new LearnedOpenings(dw);
		// markMove returns the running count for the key; here it rises with each mark of 42,
		// whatever the second argument.
		assertEquals(1, openings.markMove(42L, 2));
		assertEquals(2, openings.markMove(42L, 0));
		openings.persist(dw);
		// A fresh instance reads the persisted count of 2 and adds one.
		assertEquals(3, new LearnedOpenings(dw).markMove(42L, 1));
		// An unseen key starts at 1.
		assertEquals(1, new LearnedOpenings(dw).markMove(-7L, 1));
	}
}

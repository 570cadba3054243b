package aiai.core.logging;

import aiai.core.domain.Domain;
import aiai.core.utility.json.JSONParserException;
import aiai.core.utility.json.JSONUtilities;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>
 * Running statistics of the games played by the AIs for each game (and board size), kept as sums and
 * counts so that means can be read back: a JSON object in
 * <code>analysis/stats/&lt;game name&gt;[_size_N].json</code> in the app folder.
 * </p>
 * <p>
 * Each statistic is an object <code>{"sum": s, "count": n}</code>, whose mean is s / n:
 * </p>
 * <ul>
 * <li>gameLength: moves per game</li>
 * <li>actionCount: actions available per position (summed over the positions of every game)</li>
 * <li>stateSpaceEstimate: the log10 of the number of move sequences of a game (the sum of the
 * log10 of each position's action count)</li>
 * <li>playoutSecs: seconds per game</li>
 * <li>for each search, under its class name (e.g. "search.AlphaBeta"): its and secs (iterations
 * and seconds per game), and for a hashing search misses, requests and records (per sample), with
 * tableSize</li>
 * </ul>
 */
public final class StatsLogger
{
	/**
	 * The statistics gathered while one game is played.
	 */
	public static class Stats
	{
		/** Moves played. */
		public int gameLength;
		/** Nanoseconds the game took. */
		public long playoutTime;
		/** Sum of log10 of the action count of each position with a choice. */
		public double gameTreeComplexityEstimate;
		/** Sum of the action counts of the positions. */
		public long actionCount;

		// Per search, by index

		/** Iterations summed over the search's moves. */
		public int[] sumIts;
		/** Seconds summed over the search's moves. */
		public double[] sumSecs;
		/** Canonical class name of each search. */
		public String[] aiNames;
		/** Size of the search's hash table (0 if none). */
		public int[] tableSize;
		/** Hash table counters, summed over the samples. */
		public long[] misses, requests, records;
		/** Number of moves the hash table counters were summed over. */
		public int[] samples;

		/**
		 * Makes the per-search arrays for count searches.
		 */
		public void init(int count)
		{
			sumIts = new int[count];
			sumSecs = new double[count];
			aiNames = new String[count];
			tableSize = new int[count];
			misses = new long[count];
			requests = new long[count];
			records = new long[count];
			samples = new int[count];
		}
	}

	private StatsLogger()
	{
	}

	/**
	 * @return the statistics file of the state's game
	 */
	static File getStatsFile(Domain dom)
	{
		return GameLogger.analysisFile("stats", dom, ".json");
	}

	/**
	 * @return the statistics of the state's game, as described above (empty if none are recorded)
	 * @throws IOException if the file can't be read or is not a JSON object
	 */
	public static Map<String, Object> readStats(Domain dom) throws IOException
	{
		File file = getStatsFile(dom);
		if (!file.exists())
			return new LinkedHashMap<>();
		try
		{
			return JSONUtilities.stringToMap(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		}
		catch (JSONParserException e)
		{
			throw new IOException(file + ": " + e.getMessage(), e);
		}
	}

	/**
	 * @param stats a statistics object (the map readStats gives, or one search's entry in it)
	 * @return the mean of the statistic under the key, or 0 if there is none
	 */
	public static double getMean(Object stats, String key)
	{
		Object entry = stats instanceof Map ? ((Map<?, ?>) stats).get(key) : null;
		if (!(entry instanceof Map))
			return 0.0;
		Object sum = ((Map<?, ?>) entry).get("sum");
		Object count = ((Map<?, ?>) entry).get("count");
		if (!(sum instanceof Number) || !(count instanceof Number) || ((Number) count).doubleValue() == 0.0)
			return 0.0;
		return ((Number) sum).doubleValue() / ((Number) count).doubleValue();
	}

	/**
	 * Adds one played game's statistics to those recorded for the state's game.
	 */
	public static synchronized void addToStats(Domain dom, Stats stats) throws IOException
	{
		Map<String, Object> all = readStats(dom);

		add(all, "gameLength", stats.gameLength, 1);
		add(all, "actionCount", stats.actionCount, stats.gameLength);
		add(all, "stateSpaceEstimate", stats.gameTreeComplexityEstimate, 1);
		add(all, "playoutSecs", stats.playoutTime / 1e9, 1);

		if (stats.aiNames != null)
		{
			for (int i = 0; i < stats.aiNames.length; i++)
			{
				if (stats.aiNames[i] == null)
					continue;
				Map<String, Object> search = child(all, stats.aiNames[i]);
				add(search, "its", stats.sumIts[i], 1);
				add(search, "secs", stats.sumSecs[i], 1);
				if (stats.samples[i] > 0)
				{
					add(search, "misses", stats.misses[i], stats.samples[i]);
					add(search, "requests", stats.requests[i], stats.samples[i]);
					add(search, "records", stats.records[i], stats.samples[i]);
					search.put("tableSize", stats.tableSize[i]);
				}
			}
		}

		Files.write(getStatsFile(dom).toPath(), JSONUtilities.objectToString(all).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Adds value to the sum and n to the count of the statistic under the key.
	 */
	private static void add(Map<String, Object> stats, String key, double value, long n)
	{
		if (n <= 0)
			return;
		Map<String, Object> entry = child(stats, key);
		entry.put("sum", number(entry.get("sum")) + value);
		entry.put("count", (long) number(entry.get("count")) + n);
	}

	private static double number(Object o)
	{
		return o instanceof Number ? ((Number) o).doubleValue() : 0.0;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> child(Map<String, Object> parent, String key)
	{
		Object o = parent.get(key);
		if (o instanceof Map)
			return (Map<String, Object>) o;
		Map<String, Object> child = new LinkedHashMap<>();
		parent.put(key, child);
		return child;
	}
}

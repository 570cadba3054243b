package aiai.core.logging;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * The log of finished games of each game (and board size): one line per game, a JSON object holding
 * the seed the game started from, the moves played (action indices) and the result (each player's
 * score, by player id; index 0 is unused). The log lets reports and the openings book replay every
 * logged game.
 * </p>
 * <p>
 * The log of a game is <code>analysis/logs/&lt;game name&gt;[_size_N].log</code> in the app folder.
 * </p>
 */
public final class GameLogger
{
	private GameLogger()
	{
	}

	/**
	 * Logs the game the wrapper holds, as played so far.
	 */
	public static void addToLog(DomainWrapper dw) throws IOException
	{
		addToLog(dw.domain(), dw.actionHistory());
	}

	/**
	 * Logs a game that ended in the given state after the given moves (from the start position made
	 * with the state's seed).
	 */
	public static synchronized void addToLog(Domain finalState, int[] moves) throws IOException
	{
		int[] result = new int[finalState.numAgents() + 1];
		for (int who = 1; who < result.length; who++)
			result[who] = finalState.mcScore(who);

		StringBuilder line = new StringBuilder();
		line.append("{\"seed\":").append(finalState.getSeed());
		line.append(",\"moves\":");
		appendArray(line, moves);
		line.append(",\"result\":");
		appendArray(line, result);
		line.append("}\n");

		File file = getLogFile(finalState);
		Files.write(file.toPath(), line.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
	}

	private static void appendArray(StringBuilder sb, int[] values)
	{
		sb.append('[');
		for (int i = 0; i < values.length; i++)
		{
			if (i > 0)
				sb.append(',');
			sb.append(values[i]);
		}
		sb.append(']');
	}

	/**
	 * @return the log file of the state's game (its folder is made if missing)
	 */
	public static File getLogFile(Domain dom)
	{
		return analysisFile("logs", dom, ".log");
	}

	/**
	 * Reads the log of the wrapper's game.
	 *
	 * @return one map per logged game, in the order they were logged: Seed (a Long), Moves (an
	 *         int[]) and Result (an int[]); an empty list if there is no log
	 * @throws IOException if the log can't be read or a line is not a game record
	 */
	public static List<Map<Fields, Object>> readDefaultLog(DomainWrapper dw) throws IOException
	{
		List<Map<Fields, Object>> games = new ArrayList<>();
		File file = getLogFile(dw.domain());
		if (!file.exists())
			return games;
		int lineNo = 0;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
		{
			lineNo++;
			if (line.isBlank())
				continue;
			try
			{
				Map<String, Object> json = JSONUtilities.stringToMap(line);
				Map<Fields, Object> game = new EnumMap<>(Fields.class);
				game.put(Fields.Seed, Long.valueOf(((Number) json.get("seed")).longValue()));
				game.put(Fields.Moves, toIntArray(json.get("moves")));
				game.put(Fields.Result, toIntArray(json.get("result")));
				games.add(game);
			}
			catch (Exception e)
			{
				throw new IOException(file + " line " + lineNo + " is not a game record: " + e.getMessage(), e);
			}
		}
		return games;
	}

	private static int[] toIntArray(Object list)
	{
		List<?> values = (List<?>) list;
		int[] out = new int[values.size()];
		for (int i = 0; i < out.length; i++)
			out[i] = ((Number) values.get(i)).intValue();
		return out;
	}

	/**
	 * @return the file <code>analysis/&lt;folder&gt;/&lt;game name&gt;[_size_N]&lt;ext&gt;</code> in
	 *         the app folder for the state's game, the size being the "size" in its configuration (if
	 *         any); the folder is made if missing
	 */
	static File analysisFile(String folder, Domain dom, String ext)
	{
		File dir = new File(FileUtils.getAppLocation() + "analysis/" + folder);
		if (!dir.exists())
			dir.mkdirs();
		StringBuilder name = new StringBuilder(dom.name());
		Object size = JSONUtilities.searchValueForKey(dom.config(), "size");
		if (size instanceof Number && ((Number) size).intValue() > 0)
			name.append("_size_").append(((Number) size).intValue());
		name.append(ext);
		return new File(dir, FileUtils.sanitiseFileName(name.toString()));
	}
}

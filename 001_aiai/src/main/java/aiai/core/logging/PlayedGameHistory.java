package aiai.core.logging;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>
 * The results of the finished games of a game (and board size), by player name: how many games
 * each player finished and the points they scored (0 for a loss, 1 for a draw, 2 for a win). Kept
 * as a JSON object <code>{"name": {"games": g, "points": p}, ...}</code> in
 * <code>analysis/history/&lt;game name&gt;[_size_N].json</code> in the app folder.
 * </p>
 */
public class PlayedGameHistory
{
	/** Games finished, by player name. */
	private final Map<String, Integer> games = new LinkedHashMap<>();

	/** Points scored, by player name. */
	private final Map<String, Integer> points = new LinkedHashMap<>();

	/** Whether the history file existed but could not be read, so it must not be overwritten. */
	private boolean unreadable = false;

	/**
	 * Loads the history of the wrapper's game. A missing file gives an empty history; one that can't
	 * be read is reported and also gives an empty history.
	 */
	public PlayedGameHistory(DomainWrapper dw)
	{
		File file = getLogFile(dw);
		if (!file.exists())
			return;
		try
		{
			Map<String, Object> json = JSONUtilities.stringToMap(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			for (Map.Entry<String, Object> e : json.entrySet())
			{
				games.put(e.getKey(), JSONUtilities.findInt(e.getValue(), "games", 0));
				points.put(e.getKey(), JSONUtilities.findInt(e.getValue(), "points", 0));
			}
		}
		catch (Exception e)
		{
			System.out.println("Can't read " + file + ": " + e.getMessage());
			unreadable = true;
		}
	}

	/**
	 * @return the history file of the wrapper's game
	 */
	public static File getLogFile(DomainWrapper dw)
	{
		return GameLogger.analysisFile("history", dw.domain(), ".json");
	}

	/**
	 * Records one finished game of the player.
	 *
	 * @param score 0 for a loss, 1 for a draw, 2 for a win
	 * @param player the player's name; null for a side this game does not have (the actor list
	 *            keeps the sides of an earlier game with more players), which is not recorded
	 */
	public void addScore(int score, String player)
	{
		if (player == null)
			return;
		games.merge(player, 1, Integer::sum);
		points.merge(player, score, Integer::sum);
	}

	/**
	 * @return the share of the points the player could have scored that they did score (a draw
	 *         counts half a win), or 0.5 for a player with no finished game
	 */
	public double getWinRatio(String player)
	{
		int g = games.getOrDefault(player, 0);
		if (g == 0)
			return 0.5;
		return points.getOrDefault(player, 0) / (2.0 * g);
	}

	/**
	 * Writes the history to the wrapper's game's history file, unless that file could not be read
	 * when loaded, so that its earlier results are kept.
	 */
	public void persist(DomainWrapper dw) throws IOException
	{
		if (unreadable)
			return;
		Map<String, Object> json = new LinkedHashMap<>();
		for (Map.Entry<String, Integer> e : games.entrySet())
		{
			Map<String, Object> entry = new LinkedHashMap<>();
			entry.put("games", e.getValue());
			entry.put("points", points.getOrDefault(e.getKey(), 0));
			json.put(e.getKey(), entry);
		}
		Files.write(getLogFile(dw).toPath(), JSONUtilities.objectToString(json).getBytes(StandardCharsets.UTF_8));
	}
}

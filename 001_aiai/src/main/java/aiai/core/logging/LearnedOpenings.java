package aiai.core.logging;

import aiai.core.domain.DomainWrapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * The opening positions learned from finished games of a game (and board size): for each position,
 * by hash, how often it was reached and the points its mover went on to score (0 for a loss, 1 for a
 * draw, 2 for a win). Kept as lines <code>hash count points</code> in
 * <code>analysis/learned/&lt;game name&gt;[_size_N].txt</code> in the app folder.
 * </p>
 */
public class LearnedOpenings
{
	/** By position hash: {times reached, points scored}. */
	private final Map<Long, int[]> positions = new HashMap<>();

	/**
	 * Loads the openings learned for the wrapper's game (none if there is no file yet).
	 *
	 * @throws IOException if the file can't be read or holds a line of another form
	 */
	public LearnedOpenings(DomainWrapper dw) throws IOException
	{
		File file = getLogFile(dw);
		if (!file.exists())
			return;
		try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				line = line.trim();
				if (line.isEmpty())
					continue;
				String[] parts = line.split("\\s+");
				if (parts.length != 3)
					throw new IOException(file + ": bad line '" + line + "'");
				try
				{
					positions.put(Long.parseLong(parts[0]), new int[] { Integer.parseInt(parts[1]), Integer.parseInt(parts[2]) });
				}
				catch (NumberFormatException e)
				{
					throw new IOException(file + ": bad line '" + line + "'", e);
				}
			}
		}
	}

	/**
	 * @return the learned openings file of the wrapper's game
	 */
	public static File getLogFile(DomainWrapper dw)
	{
		return GameLogger.analysisFile("learned", dw.domain(), ".txt");
	}

	/**
	 * Records that a finished game passed through the position.
	 *
	 * @param score the points the position's mover went on to score: 0, 1 or 2
	 * @return how often the position has now been reached (1 the first time)
	 */
	public int markMove(long hash, int score)
	{
		int[] entry = positions.computeIfAbsent(hash, h -> new int[2]);
		entry[0]++;
		entry[1] += score;
		return entry[0];
	}

	/**
	 * Writes the learned openings to the wrapper's game's file.
	 */
	public void persist(DomainWrapper dw) throws IOException
	{
		try (BufferedWriter out = Files.newBufferedWriter(getLogFile(dw).toPath(), StandardCharsets.UTF_8))
		{
			for (Map.Entry<Long, int[]> e : positions.entrySet())
			{
				out.write(e.getKey() + " " + e.getValue()[0] + " " + e.getValue()[1]);
				out.newLine();
			}
		}
	}
}

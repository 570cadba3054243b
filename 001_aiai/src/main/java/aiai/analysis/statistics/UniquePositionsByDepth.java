package aiai.analysis.statistics;

import aiai.analysis.utility.Formatting;
import aiai.analysis.utility.TestUtilities;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.WorkerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Counts, for every game, how many different positions can be reached after each number of moves
 * from the start. Positions are told apart by their hash.
 */
public final class UniquePositionsByDepth
{
	private static final String MAX_SEARCH_SECS = "maxSearchSecs";

	private UniquePositionsByDepth()
	{
	}

	/**
	 * @return Parameters for the report: maxSearchSecs is the time allowed per game
	 */
	public static Map<String, Object> parameters()
	{
		final Map<String, Object> params = new HashMap<>();
		params.put(MAX_SEARCH_SECS, 60.0);
		return params;
	}

	/**
	 * Counts reachable positions level by level: level d+1 holds the distinct positions one move
	 * from any distinct position of level d. Terminal positions have no successors. Counting stops
	 * when a level comes out empty, when time runs out (the unfinished level is dropped) or when
	 * the listener asks to stop.
	 *
	 * @param start Initial position (not changed)
	 * @param maxSecs Time allowed
	 * @param listener Progress channel, may be null
	 * @return Number of distinct positions after 1, 2, ... moves
	 */
	public static List<Long> countByDepth(final Domain start, final double maxSecs, final WorkerListener listener)
	{
		final long deadline = System.nanoTime() + (long) (maxSecs * 1e9);
		final List<Long> counts = new ArrayList<>();
		List<Domain> level = new ArrayList<>();
		level.add(start.deepCopy());
		while (!level.isEmpty())
		{
			final Set<Long> seen = new HashSet<>();
			final List<Domain> next = new ArrayList<>();
			for (final Domain dom : level)
			{
				if (System.nanoTime() > deadline || (listener != null && listener.isStopRequested()))
					return counts;
				if (dom.isTerminal())
					continue;
				final int numActions = dom.numActions();
				for (int n = 0; n < numActions; n++)
				{
					final Domain child = dom.deepCopy();
					child.applyNthAction(n);
					if (seen.add(child.hash()))
						next.add(child);
				}
			}
			if (next.isEmpty())
				break;
			counts.add((long) next.size());
			level = next;
		}
		return counts;
	}

	/**
	 * Runs the count for every valid game under the mgl folder.
	 *
	 * @param listener Progress channel
	 * @param maxSecs Time allowed per game
	 * @return HTML page with one row per game
	 */
	public static String allTests(final WorkerListener listener, final double maxSecs)
	{
		final List<String> files = FileUtils.findMatchingFiles("mgl", "mgl");
		final Map<String, List<Long>> results = new HashMap<>();
		final List<String> names = new ArrayList<>();
		int maxDepth = 0;

		listener.startWork(files.size());
		int progress = 0;
		for (final String file : files)
		{
			listener.reportProgress(progress++);
			if (listener.isStopRequested())
				break;
			if (!TestUtilities.isValid(file))
				continue;
			try
			{
				final DomainWrapper dw = DomainWrapper.defaultForTesting(file);
				listener.reportProgress(dw.domain().name());
				final List<Long> counts = countByDepth(dw.initialState(), maxSecs, listener);
				final String name = FileUtils.relativeFilename(file);
				names.add(name);
				results.put(name, counts);
				maxDepth = Math.max(maxDepth, counts.size());
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
		}
		listener.endWork("");

		final StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html lang=\"en\"><html><header><meta charset=\"UTF-8\">");
		sb.append("<title>Reachable Positions by Depth</title>");
		sb.append(Formatting.styleSheet());
		sb.append("</header><body>");
		sb.append("<h1>Reachable Positions by Depth</h1>");
		sb.append("<p class=\"description\">Distinct positions after each number of moves from the start, counted for up to ")
			.append(maxSecs).append(" s per game.</p>");
		sb.append("<table class=\"wide_report\"><tr><th>Game</th>");
		for (int d = 1; d <= maxDepth; d++)
			sb.append("<th>").append(d).append("</th>");
		sb.append("</tr>");
		for (final String name : names)
		{
			sb.append("<tr><th>").append(name).append("</th>");
			final List<Long> counts = results.get(name);
			for (int d = 0; d < maxDepth; d++)
				sb.append("<td>").append(d < counts.size() ? String.valueOf(counts.get(d)) : "").append("</td>");
			sb.append("</tr>");
		}
		sb.append("</table></body></html>");
		return sb.toString();
	}
}

/*
 * Times alpha-beta at fixed depths on the current position and returns the timings as an HTML
 * table. After the settings dialog, it runs depth 1, 2, and so on. Each depth gets a new AlphaBeta
 * on a deep copy of the domain, and the row records the seconds taken, the search's "Iterations"
 * stat and the move found. The loop ends after maxDepth, after the first depth that exceeds the
 * time limit, or when a stop is requested.
 */
package aiai.gui.menus.optionprovider;

import aiai.Context;
import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.utility.SwingWorkerListener;

import java.util.HashMap;
import java.util.Map;

import search.AlphaBeta;

/**
 * Times alpha-beta on the current position at fixed depths 1, 2, 3, ... until one depth takes
 * longer than the time limit, giving a table of depth against time.
 */
public class ProvideABDepthSpeed extends BackgroundReportTask
{
	private static final String MAX_DEPTH = "maxDepth";
	private static final String MAX_SECONDS = "maxSecondsPerDepth";

	@Override
	public String displayName()
	{
		return "αβ Depth vs Time...";
	}

	@Override
	public char mnemonic()
	{
		return 0;
	}

	@Override
	public OptionAccessType accessLevel()
	{
		return OptionAccessType.AI_DEV;
	}

	@Override
	public String doTheWork(SwingWorkerListener listener) throws Exception
	{
		Domain dom = Context.getDomainWrapper().domain();
		// Games without heuristics give only this message.
		if (!dom.isHeuristic())
			return "Alpha-beta needs a game with heuristics.";
		Map<String, Object> params = new HashMap<>();
		params.put(MAX_DEPTH, 12);
		params.put(MAX_SECONDS, 10.0);
		GenericMglEditorDialog settings = new GenericMglEditorDialog(displayName(), params);
		settings.setVisible(true);
		if (settings.isCancelled)
			return null;
		int maxDepth = JSONUtilities.findInt(params, MAX_DEPTH, 12);
		double maxSeconds = JSONUtilities.findDouble(params, MAX_SECONDS, 10.0);

		StringBuilder sb = new StringBuilder();
		sb.append("<h1>αβ depth vs time: ").append(dom.name()).append("</h1>");
		sb.append("<table><tr><th>Depth</th><th>Seconds</th><th>Iterations</th><th>Move</th></tr>");
		// Progress is counted in depths, so each finished depth moves the bar by one step.
		listener.startWork(maxDepth);
		for (int depth = 1; depth <= maxDepth && !listener.isStopRequested(); depth++)
		{
			AlphaBeta ab = new AlphaBeta();
			ab.init(CommonOptionProvider.fixedABDefaults(depth));
			long start = System.nanoTime();
			// The search runs on a deep copy rather than on the live domain.
			String move = ab.search(null, dom.deepCopy(), null);
			double seconds = (System.nanoTime() - start) / 1e9;
			Object its = ab.stats().get("Iterations");
			sb.append("<tr><td>").append(depth).append("</td><td>").append(Definitions.twodp.format(seconds)).append("</td><td>")
				.append(its == null ? "" : its.toString()).append("</td><td>").append(move).append("</td></tr>");
			listener.reportProgress(depth);
			// The row for the slow depth is already written before the break. For example, with a
			// 10 s limit and depth 7 taking 14 s, row 7 is shown and depth 8 never runs.
			if (seconds > maxSeconds)
				break;
		}
		// This is reached after a break, a stop request or the last depth.
		listener.endWork("");
		sb.append("</table>");
		return sb.toString();
	}
}

/*
 * Copies the current position and reports who moves and how many options there are. Unless the
 * game is over or has no options, it applies each option to its own copy to count the replies it
 * leaves. The per-option counts fill a table while min, max and a running total accumulate, giving
 * the fewest, most and mean replies. Progress is reported once per option.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

/**
 * Counts the options in the current position: the moves available, and for each of them the
 * replies it leaves, with their fewest, most and mean.
 */
public class GameOptionCounts extends BackgroundReportTask
{
	@Override
	public String displayName()
	{
		return "Option Counts (current position)...";
	}

	@Override
	public char mnemonic()
	{
		return 0;
	}

	@Override
	public OptionAccessType accessLevel()
	{
		return OptionAccessType.ANY_DEV;
	}

	@Override
	public String doTheWork(SwingWorkerListener listener) throws Exception
	{
		Domain dom = Context.getDomainWrapper().domain().deepCopy();
		int numActions = dom.numActions();
		StringBuilder sb = new StringBuilder();
		sb.append("<h1>Option counts: ").append(dom.name()).append("</h1>");
		sb.append("<p>").append(dom.getOwnerName()).append(" to move, move ").append(dom.historyCount() + 1)
			.append(dom.isTerminal() ? " (game over)" : "").append(": ").append(numActions).append(" options.</p>");
		// Returning here also keeps the mean's division below from dividing by zero options.
		if (dom.isTerminal() || numActions == 0)
			return sb.toString();

		sb.append("<table><tr><th>Option</th><th>Replies</th></tr>");
		// min starts at Integer.MAX_VALUE so the first option's count replaces it; max starts at
		// 0, which no count can fall below.
		int min = Integer.MAX_VALUE, max = 0;
		long total = 0;
		listener.startWork(numActions);
		for (int n = 0; n < numActions; n++)
		{
			// Each option gets a fresh copy, and its description is read before the move is
			// applied, while n still refers to this position.
			Domain next = dom.deepCopy();
			String description = next.actionDescription(n);
			next.applyNthAction(n);
			// A move that ends the game counts as 0 replies; e.g. options leaving 0, 3 and 6
			// replies give fewest 0, most 6 and mean 3.00.
			int replies = next.isTerminal() ? 0 : next.numActions();
			min = Math.min(min, replies);
			max = Math.max(max, replies);
			total += replies;
			sb.append("<tr><td>").append(description).append("</td><td>").append(replies).append(next.isTerminal() ? " (game over)" : "")
				.append("</td></tr>");
			listener.reportProgress(n + 1);
		}
		listener.endWork("");
		sb.append("</table>");
		sb.append("<p>Replies: fewest ").append(min).append(", most ").append(max).append(", mean ")
			.append(Definitions.twodp.format((double) total / numActions)).append(".</p>");
		return sb.toString();
	}
}

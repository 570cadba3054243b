/*
 * Asks for an AI and copies the current game state. It builds that AI's search from its class
 * defaults overlaid with its configuration, runs one search on a further copy and writes an HTML
 * report. The report holds a heading with the move number, the chosen move and a table of the
 * search's scalar statistics. When the search exposes a root with children, it adds a row per
 * child giving the action's description and the child's concise value, with the player to move
 * passed in.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.gui.actor.ActorInterface;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.util.HashMap;
import java.util.Map;

import search.Search;
import search.node.DisplayNode;

/**
 * Analyses the current position with an AI the user chooses: the move it picks, its search
 * statistics and its value of every option.
 */
public class CurrentPositionOption extends BackgroundReportTask
{
	@Override
	public String displayName()
	{
		return "Analyse Current Position...";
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
		ActorInterface ai = requestAI();
		if (ai == null || ai.isHuman())
			return null;
		// Working on a deep copy keeps the search and the descriptions below away from the live
		// game state.
		Domain dom = Context.getDomainWrapper().domain().deepCopy();
		if (dom.isTerminal())
			return "The game is over.";

		Search s = ai.getSearchClass().newInstance();
		Map<String, Object> params = new HashMap<>(s.defaults());
		if (ai.getSearchConfig() != null)
			params.putAll(ai.getSearchConfig());
		s.init(params);
		// The search gets yet another copy, so dom still holds the analysed position when actions
		// are described below.
		String move = s.search(listener, dom.deepCopy(), null);

		StringBuilder sb = new StringBuilder();
		// historyCount + 1 is the number of the move about to be played, e.g. 3 after two moves.
		sb.append("<h1>").append(ai.getActorName()).append(" on ").append(dom.name()).append(", move ").append(dom.historyCount() + 1)
			.append("</h1>");
		sb.append("<p>Chosen move: <strong>").append(move).append("</strong></p>");
		sb.append("<table>");
		// Array-valued statistics (Object[] and int[]) are skipped, since appending an array would
		// print its type and hash rather than its contents.
		for (Map.Entry<String, Object> stat : s.stats().entrySet())
			if (!(stat.getValue() instanceof Object[]) && !(stat.getValue() instanceof int[]))
				sb.append("<tr><th>").append(stat.getKey()).append("</th><td>").append(stat.getValue()).append("</td></tr>");
		sb.append("</table>");

		DisplayNode root = s.rootNode();
		DisplayNode[] children = root == null ? null : root.children();
		if (children != null)
		{
			sb.append("<table><tr><th>Option</th><th>Value</th></tr>");
			// A child is listed only when its n is a valid action index for dom, from 0 to
			// numActions - 1; null children and other indices are skipped.
			for (DisplayNode child : children)
				if (child != null && child.n() >= 0 && child.n() < dom.numActions())
					sb.append("<tr><td>").append(dom.actionDescription(child.n())).append("</td><td>")
						.append(child.conciseDescription(dom.getOwner())).append("</td></tr>");
			sb.append("</table>");
		}
		return sb.toString();
	}
}

/*
 * Copies the current position, offers GUCT's defaults with a 60-second limit and an iteration
 * limit of -1 in the settings dialogue, and searches once with the edited parameters. It then
 * checks whether the search proved the root. If not, it reports the iteration count from the
 * search statistics and the move chosen anyway. If so, it names the player to move, whether they
 * win, lose or draw, the depth of the proof and the best move.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
import aiai.analysis.utility.NodeUtilities;
import aiai.core.domain.Domain;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.util.Map;

import search.GUCT;
import search.node.DisplayNode;

/**
 * Tries to solve the current position with a long GUCT search, and reports the proven result
 * for the player to move, or that it stayed unsolved.
 */
public class CurrentPositionSolver extends BackgroundReportTask
{
	@Override
	public String displayName()
	{
		return "Solve Current Position...";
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
		if (dom.isTerminal())
			return "The game is over.";
		GUCT s = new GUCT();
		Map<String, Object> params = s.defaults();
		params.put("maxSearchSecs", 60.0);
		params.put("maxIterations", -1);
		GenericMglEditorDialog settings = new GenericMglEditorDialog(displayName(), params);
		settings.setVisible(true);
		if (settings.isCancelled)
			return null;
		// s.init reads the same map the dialogue edited, so the user's values take effect here.
		s.init(params);
		String move = s.search(listener, dom.deepCopy(), null);

		DisplayNode root = s.rootNode();
		// The mover is read from the unmoved copy, and the result checks below are made relative
		// to this player.
		int mover = dom.getOwner();
		StringBuilder sb = new StringBuilder();
		sb.append("<h1>Solver: ").append(dom.name()).append(", move ").append(dom.historyCount() + 1).append("</h1>");
		// When the root is not proven, the report stops at the best guess and the number of
		// iterations the search recorded.
		if (!NodeUtilities.isKnown(root))
		{
			sb.append("<p>Not solved after ").append(s.stats().get("Iterations")).append(" iterations. Best guess: ")
				.append(move).append("</p>");
			return sb.toString();
		}
		// The root's proven result is read from the mover's view.
		String result = NodeUtilities.isKnownResult(root, mover, 1) ? "wins" : NodeUtilities.isKnownResult(root, mover, -1) ? "loses" : "draws";
		// A proven 1 for the mover reads as wins, a proven -1 as loses, and any other proven
		// result as draws; getDepth supplies the move count.
		sb.append("<p>Solved: ").append(dom.getOwnerName()).append(" ").append(result).append(" in ").append(NodeUtilities.getDepth(root))
			.append(" moves. Best move: <strong>").append(move).append("</strong></p>");
		return sb.toString();
	}
}

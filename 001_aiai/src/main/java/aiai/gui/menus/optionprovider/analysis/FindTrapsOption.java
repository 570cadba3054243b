/*
 * Lets the user set the search time and depth and calls FindTraps.findTraps on the current game's
 * file. It then lists the files in the game's mgs/openings folder whose modification time is no
 * earlier than the start of the run. findTraps returns nothing, so the report finds the lines it
 * wrote by their timestamps.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
import aiai.analysis.openings.FindTraps;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Searches the current game's opening lines for known wins and losses, and lists the game files
 * the search wrote for them.
 */
public class FindTrapsOption extends BackgroundReportTask
{
	@Override
	public String displayName()
	{
		return "Find Traps...";
	}

	@Override
	public char mnemonic()
	{
		return 0;
	}

	@Override
	public OptionAccessType accessLevel()
	{
		return OptionAccessType.GAME_DEV;
	}

	@Override
	protected String doTheWork(SwingWorkerListener listener) throws Exception
	{
		DomainWrapper dw = Context.getDomainWrapper();
		Map<String, Object> mgl = new LinkedHashMap<>();
		mgl.put("maxSearchSecs", 1.0);
		mgl.put("searchDepth", 2);
		GenericMglEditorDialog dlg = new GenericMglEditorDialog(displayName(), mgl); dlg.setVisible(true);
		// Cancelling returns an empty result without searching.
		if (dlg.isCancelled) return "";
		// findTraps unboxes a Double and an Integer, whatever type the editor left.
		mgl.put("maxSearchSecs", JSONUtilities.findDouble(mgl, "maxSearchSecs", 1.0));
		mgl.put("searchDepth", JSONUtilities.findInt(mgl, "searchDepth", 2));

		// Rounding the start down to a whole second keeps files written in that same second on
		// file systems that store times to the second; e.g. a start of 12345678 ms becomes
		// 12345000.
		long start = System.currentTimeMillis() / 1000 * 1000;
		FindTraps.findTraps(dw.getFileName(), listener, mgl);
		File folder = new File(FileUtils.getAppLocation(), "mgs/openings/" + dw.domain().name());
		// listFiles returns null when the folder is missing or unreadable, so the count and the
		// listing treat null as no files.
		File[] written = folder.listFiles(f -> f.lastModified() >= start);
		StringBuilder sb = new StringBuilder();
		sb.append(written == null ? 0 : written.length).append(" solved lines written to ").append(folder).append(":\n");
		if (written != null)
		{
			// Sorting lists the files in path order, whatever order listFiles gave them.
			Arrays.sort(written);
			for (File f : written)
				sb.append(f.getName()).append("\n");
		}
		return sb.toString();
	}
}

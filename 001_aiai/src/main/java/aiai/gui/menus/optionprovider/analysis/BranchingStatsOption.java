package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
import aiai.analysis.statistics.BranchingStats;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.awt.Desktop;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Branching statistics of the current game, along a line of best play from its start; the report
 * is opened in the browser (shown in a dialogue when that fails).
 */
public class BranchingStatsOption extends BackgroundReportTask
{
	@Override
	public String displayName()
	{
		return "Branching Statistics...";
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
		Map<String, Object> extras = new LinkedHashMap<>();
		extras.put("maxSearchSecs", 1.0);
		extras.put("spread", 1.0);
		GenericMglEditorDialog dlg = new GenericMglEditorDialog(displayName(), extras); dlg.setVisible(true);
		if (dlg.isCancelled) return "";

		String result = BranchingStats.test(dw, listener, JSONUtilities.findDouble(extras, "maxSearchSecs", 1.0), JSONUtilities.findDouble(extras, "spread", 1.0));
		// The page names its chart without a folder, so it is saved beside it in analysis/temp/.
		File reportFile = new File(FileUtils.getAppLocation(), "analysis/temp/BranchingStats_" + dw.domain().name() + ".html");
		Files.write(reportFile.toPath(), result.getBytes(StandardCharsets.UTF_8));
		try
		{
			Desktop.getDesktop().browse(reportFile.toURI());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return result;
		}
		return "";
	}
}

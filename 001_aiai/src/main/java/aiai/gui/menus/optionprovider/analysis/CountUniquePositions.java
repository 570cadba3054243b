/*
 * Background report that asks for search parameters and counts reachable positions by depth for
 * all games through UniquePositionsByDepth. It then writes the resulting HTML into a reports
 * folder under the application location and opens that file in the desktop browser.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.analysis.statistics.UniquePositionsByDepth;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.utility.SwingWorkerListener;

import java.awt.Desktop;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Count the total number of unique positions by depth. */
public class CountUniquePositions extends BackgroundReportTask
{	public String displayName() { return "Rachable Positions by Depth (all games)..."; }
	public char mnemonic() { return 0; }
	
	@Override public String doTheWork(SwingWorkerListener listener)
	{	
		String result = "";
		try {
			// Ask for the parameters.
			Map<String,Object> extras = UniquePositionsByDepth.parameters();
			GenericMglEditorDialog dlg = new GenericMglEditorDialog(displayName(), extras); dlg.setVisible(true);
			// Cancelling returns an empty string before any search runs or any file is written.
			if (dlg.isCancelled) return "";
			
			// Run the reports.
			result =  UniquePositionsByDepth.allTests(listener, JSONUtilities.findDouble(extras, "maxSearchSecs", 60.0));
			
			// Save the reports to the HTML report, creating the folder if needed.
			String baseFolder = FileUtils.getAppLocation();
			File base = new File(baseFolder);
			File folder = new File(base,	"analysis/reports/");
			if (!folder.exists()) folder.mkdirs();
			File reportFile = new File(folder, "ReachablePositionsbyDepth.html");
			List<String> list = new ArrayList<>(); list.add(result);
			// Files.write writes the one-element list as a single line, so the file holds the
			// report text plus a line separator, and an existing file is replaced.
			Files.write(reportFile.toPath(), list);
			
			// Browse to it.
			Desktop.getDesktop().browse( new File(reportFile.toString()).toURI() );
		} catch (Exception e) { e.printStackTrace(); return result; }
		// On success the report only goes to the browser and an empty string is returned; only the
		// exception path returns the report text, which is still empty if the failure came before
		// the reports finished.
		return "";
	}
}

/*
 * Background task that extends the shared opening table by running short searches. It builds an
 * AlphaBeta search for heuristic domains and a GUCT search otherwise, and lets the user edit the
 * combined parameter map. It then passes that map, the search and the opening table to the
 * analysis ExtendOpenings routine.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.utility.SwingWorkerListener;

import java.util.Map;

import search.AlphaBeta;
import search.GUCT;
import search.Search;

public class ExtendOpenings extends BackgroundReportTask
{

	public ExtendOpenings() { 	} 

	@Override public String displayName() 
	{
		return "Extend openings";	
	}
	@Override public char mnemonic() { return 0; }

	@Override
	public String doTheWork(SwingWorkerListener listener) 
	{	 
		String result = "";
		try {
			DomainWrapper dw = Context.getDomainWrapper();
			boolean isAB = dw.domain().isHeuristic();
			Search search = isAB ? new AlphaBeta() : new GUCT();
			Map<String,Object> extras = search.defaults();
			// Each search is capped at 0.1 seconds by default; these values are only starting
			// points that the dialog can change.
			extras.put("maxSearchSecs", 0.1);
			extras.put("quietMode", true);
			extras.put("shortcutMode", true);
			if (!isAB)
				extras.put("nodeSelectionMethod", "UCB");
			// putAll runs after the search overrides, so any key the analysis parameters share
			// with them replaces the value set above.
			extras.putAll(aiai.analysis.openings.ExtendOpenings.parameters());
			GenericMglEditorDialog dlg = new GenericMglEditorDialog("Extend Openings Parameters", extras); dlg.setVisible(true);
			if (dlg.isCancelled) return "";

			aiai.analysis.openings.ExtendOpenings.extendOpenings(listener, Context.getOpenings() , dw, search, extras);
		} catch (Exception ex) {  ex.printStackTrace(); result = "Extend openings failed: " + ex; }
		// This returns an empty string unless an error occurs; other output comes through the listener.
		return result;
	}
}

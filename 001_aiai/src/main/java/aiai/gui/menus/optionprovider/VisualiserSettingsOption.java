/*
 * Adds a menu entry, shown only at the AI_DEV access level, that edits the search visualiser
 * settings. The stored "searchVisualiserSettings" map is passed through SearchParams.settings and
 * shown in a generic editor dialog, and the map is written back unless the dialog was cancelled.
 */
package aiai.gui.menus.optionprovider;

import aiai.Context;
import aiai.analysis.treeview.SearchParams;
import aiai.gui.dialogue.GenericMglEditorDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

public class VisualiserSettingsOption extends CommonOptionProvider { 

	@Override public String displayName() { return "Visualiser Settings, ..."; }
	@Override public char mnemonic() { return NO_MNEMONIC; }
	@Override public OptionAccessType accessLevel() { return OptionAccessType.AI_DEV; }

	@Override
	public ActionListener toListener() 
	{
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) 
			{ 
				try
				{
					Map<String, Object> mgl = SearchParams.settings((Map) Context.get("searchVisualiserSettings"));

					GenericMglEditorDialog settings = new GenericMglEditorDialog("Visualiser Settings", mgl);
					settings.setVisible(true);
					// On cancel, the Context entry keeps its earlier value.
					if (! settings.isCancelled)
					{
						Context.put("searchVisualiserSettings", mgl);
					}
				} catch (Throwable t) {
					// Any Throwable from loading, editing or storing is printed and swallowed, so
					// it does not leave the listener.
					t.printStackTrace();
				}
			}
		};
	}
}

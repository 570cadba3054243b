/*
 * Adds a menu entry, with no mnemonic and no accelerator, that opens a size-selection dialog; when
 * the user confirms, the chosen scale's enum name is saved under "useLargeFonts" in Context, and a
 * message says the change only applies after the next start of the program.
 */
package aiai.gui.menus.optionprovider;

import aiai.Context;
import aiai.gui.dialogue.SelectSizeDialogue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import springutils.GuiGlobals;

/** Allows change of font size and component size of whole UI. */
public class SelectSizeOption extends CommonOptionProvider { 

	@Override public String displayName() { return "Use Large Fonts and Controls..."; }
	@Override public char mnemonic() { return NO_MNEMONIC; }
	@Override public KeyStroke accelerator() { return null; };

	@Override
	public ActionListener toListener() 
	{
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) 
			{ 
				SelectSizeDialogue dlg = new SelectSizeDialogue();
				dlg.setVisible(true);
				// A cancelled dialog leaves the stored "useLargeFonts" value untouched and shows
				// no message.
				if (dlg.isOK)
				{
					Context.put("useLargeFonts", dlg.scale.name());
					JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "This option will take effect the next time you start Ai Ai");
				}
			}
		};
	}

}

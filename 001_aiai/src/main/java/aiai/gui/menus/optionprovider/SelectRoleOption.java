package aiai.gui.menus.optionprovider;

import aiai.Context;
import aiai.gui.dialogue.SelectRoleDialogue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import springutils.GuiGlobals;

/** Chooses the user's role (Context "userRole"), which decides the options the menus show. */
public class SelectRoleOption extends CommonOptionProvider
{
	@Override public String displayName() { return "Select Role..."; }
	@Override public char mnemonic() { return NO_MNEMONIC; }
	@Override public KeyStroke accelerator() { return null; }

	@Override
	public ActionListener toListener()
	{
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				SelectRoleDialogue dlg = new SelectRoleDialogue();
				dlg.setVisible(true);
				if (dlg.isOK && dlg.role != OptionAccessType.currentRole())
				{
					// The menus are built at start-up, so they change at the next start.
					Context.put("userRole", dlg.role.name());
					JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "The menus for the role \"" + dlg.role.role + "\" will show the next time you start Ai Ai");
				}
			}
		};
	}
}

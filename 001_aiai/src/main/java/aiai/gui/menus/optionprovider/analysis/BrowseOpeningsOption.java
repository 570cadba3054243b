/*
 * Menu option, offered at game-developer access level, that opens a tree browser over the shared
 * opening table for the current domain. The listener first checks the domain configuration and
 * stops with a message when GUCT hashing is off; otherwise it gives the domain wrapper and the
 * table from Context to an OpeningTreeDialogue.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.dialogue.OpeningTreeDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import search.book.openings.OpeningTable;

public class BrowseOpeningsOption extends CommonOptionProvider
{
	public String displayName() { return "Browse openings..."; }
	public char mnemonic() { return 'O'; }
	public OptionAccessType accessLevel() { return OptionAccessType.GAME_DEV; }
	
	public ActionListener toListener()
	{
		return new ActionListener()
		{	public void actionPerformed(ActionEvent e)
			{
				try { 
					DomainWrapper dw = Context.getDomainWrapper() ;
					// The flag defaults to true, so a configuration without the key still goes on
					// to the browser.
					if (!JSONUtilities.findBoolean(dw.domConfig(), "useGuctHashing", true))
					{
						JOptionPane.showMessageDialog((Component)Context.get("mainWindow"), "Hashing disabled for this game, no openings available.");
						return;
					}
					OpeningTable table = Context.getOpenings(); 
					JDialog d = new OpeningTreeDialogue(dw,  table) ;
					d.setVisible(true);
				} catch (Throwable t) { t.printStackTrace(); } 
			}
		};
	}
}

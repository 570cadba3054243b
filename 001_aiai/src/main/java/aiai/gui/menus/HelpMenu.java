/*
 * Builds the "Help/Info" menu under mnemonic H in three groups: application information, keyboard
 * shortcut listings, and documentation and game listings. Each addToMenu result is ORed into a
 * flag that is reset for each group. A separator follows a group only when its flag is true, and
 * the final group is never followed by one.
 */
package aiai.gui.menus;

import aiai.gui.menus.optionprovider.info.AboutOption;
import aiai.gui.menus.optionprovider.info.Accelerators;
import aiai.gui.menus.optionprovider.info.GameList;
import aiai.gui.menus.optionprovider.info.Mnemonics;
import aiai.gui.menus.optionprovider.info.VisitSiteOption;
import aiai.gui.menus.optionprovider.mgl.ClassDescriptionOption;
import aiai.gui.menus.optionprovider.mgl.DocumentedDefinitionsOption;
import aiai.gui.menus.optionprovider.mgl.JavadocOption;

import java.awt.event.KeyEvent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * ================================================================================================
 * 
 * Desc: Menu for user interaction for study of help and information.
 * 
 * ================================================================================================
 */

public class HelpMenu extends BaseMenu 
{

	/**
	 * Adds the menu items to the Help menu.
	 */
	public static void createMenu( JMenuBar parent )
	{
		JMenu menu;
		menu=new JMenu("Help/Info");
		menu.setMnemonic(KeyEvent.VK_H);
		menu.getAccessibleContext().setAccessibleDescription("Help menu; displays information about the application, etc.");
		parent.add(menu);

		boolean hasOptions=false;
		
		hasOptions|=new AboutOption().addToMenu(menu);
		hasOptions|=new VisitSiteOption().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		// Resetting after the separator check makes each separator depend only on the options of
		// its own group.
		hasOptions=false;
		hasOptions|=new Mnemonics().addToMenu(menu);
		hasOptions|=new Accelerators().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		hasOptions=false;
		hasOptions|=new ClassDescriptionOption().addToMenu(menu);
		hasOptions|=new JavadocOption().addToMenu(menu);
		hasOptions|=new DocumentedDefinitionsOption().addToMenu(menu);
		hasOptions|=new GameList().addToMenu(menu);
		
	}
	
}

/*
 * Adds a Debug menu to the menu bar, but only when developer access is granted, and fills it with
 * three debugging actions followed by four toggles. Each addToMenu call returns a boolean, and
 * these results are ORed into hasOptions.
 */
package aiai.gui.menus;

import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.menus.optionprovider.ToggleOption;
import aiai.gui.menus.optionprovider.analysis.IntegrityTestsOption;
import aiai.gui.menus.optionprovider.arena.ArenaCompareMTDfFlags;
import aiai.gui.menus.optionprovider.info.DebugInfoOption;

import java.awt.event.KeyEvent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * ================================================================================================
 * 
 * Desc: Menu for debugging game play and the AI.
 * Only shown to developers.
 * ================================================================================================
 */

public class DebugMenu extends BaseMenu 
{
	
	public static void createMenu( JMenuBar parent )
	{	
		// Without developer access the method returns before anything is created, so the menu bar
		// gets no Debug entry.
		if (!OptionAccessType.ANY_DEV.isAccessible()) return;
		
		JMenu menu;
		menu=new JMenu("Debug");
		menu.setMnemonic(KeyEvent.VK_D);
		menu.getAccessibleContext().setAccessibleDescription("Debug menu; information for debugging game play and the AI.");
		parent.add(menu);

		boolean hasOptions=false;
		hasOptions|=new DebugInfoOption().addToMenu(menu);
		hasOptions|=new ArenaCompareMTDfFlags().addToMenu(menu);
		hasOptions|=new IntegrityTestsOption().addToMenu(menu);
		// The separator is added only when at least one of the three actions added an item, so the
		// menu cannot start with a separator.
		if (hasOptions) menu.addSeparator();

		// The flag is reset here so that it reflects only the toggles below.
		hasOptions=false;
		hasOptions|=ToggleOption.LogAllPlays.addToMenu(menu);
		hasOptions|=ToggleOption.PassWhenHopeless.addToMenu(menu);
		hasOptions|=ToggleOption.ResignWhenHopeless.addToMenu(menu);
		hasOptions|=ToggleOption.PassWhenInevitable.addToMenu(menu);
	}
}

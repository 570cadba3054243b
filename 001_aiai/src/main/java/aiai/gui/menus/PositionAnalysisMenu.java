/*
 * Builds a developer-only "Analysis(Position)" menu, mnemonic Y, of tools that act on the current
 * position. Its options form one group, followed by a separator only if at least one of them
 * returned true.
 */
package aiai.gui.menus;

import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.menus.optionprovider.analysis.CurrentPositionOption;
import aiai.gui.menus.optionprovider.analysis.CurrentPositionSolver;
import aiai.gui.menus.optionprovider.analysis.GameOptionCounts;

import java.awt.event.KeyEvent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * ================================================================================================
 * 
 * Desc: Menu for functions that analyse the CURRENT position.
 * Only shown to developers.
 * ================================================================================================
 */

public class PositionAnalysisMenu extends BaseMenu 
{
	
	public static void createMenu( JMenuBar parent )
	{	
		// Without ANY_DEV access the method returns before the menu is even created. The bar then
		// gets no entry at all, not an empty menu.
		if (!OptionAccessType.ANY_DEV.isAccessible()) return;
		
		JMenu menu;
		menu=new JMenu("Analysis(Position)");
		menu.setMnemonic(KeyEvent.VK_Y);
		menu.getAccessibleContext().setAccessibleDescription("Position Analysis menu; functions to nalyse the current position.");
		parent.add(menu);

		// Counting and metering data generation.
		boolean hasOptions=false;
		hasOptions|=new GameOptionCounts().addToMenu(menu);
		hasOptions|=new CurrentPositionOption().addToMenu(menu);
		hasOptions|=new CurrentPositionSolver().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		
		hasOptions=false;		
	}
}

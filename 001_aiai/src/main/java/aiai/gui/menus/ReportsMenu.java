/*
 * Builds the "Reports" menu, mnemonic Z, for analyses that span games: a data-generation group, a
 * separator if any of it returned true, then a data-analysis group. It has no access check of its
 * own, so it always goes into the bar. Whether each item appears is left to its option's
 * addToMenu.
 */
package aiai.gui.menus;

import aiai.gui.menus.optionprovider.analysis.CountUniquePositions;
import aiai.gui.menus.optionprovider.game.BGGRankedGamesOption;
import aiai.gui.menus.optionprovider.game.GameReportOption;
import aiai.gui.menus.optionprovider.game.GlobalPerformanceTestOption;
import aiai.gui.menus.optionprovider.game.KComplexityStatsOption;

import java.awt.event.KeyEvent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * 
 * Desc: Menu for analysis spanning all games. I.e. "reports."
 * ================================================================================================
 */

public class ReportsMenu extends BaseMenu 
{

	/**
	 * Adds the menu items to the Reports menu.
	 */
	public static void createMenu( JMenuBar parent )
	{

		JMenu menu;
		menu=new JMenu("Reports");
		menu.setMnemonic(KeyEvent.VK_Z);
		menu.getAccessibleContext().setAccessibleDescription("Reports menu; analysis spanning multiple games");
		parent.add(menu);

		// Data generation
		boolean hasOptions=false;
		// The same option class is added twice, first with false and then with true, as two
		// separate options.
		hasOptions|=new GlobalPerformanceTestOption(false).addToMenu(menu);
		hasOptions|=new GlobalPerformanceTestOption(true).addToMenu(menu);
		hasOptions|=new KComplexityStatsOption().addToMenu(menu);
		hasOptions|=new CountUniquePositions().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		
		// Data Analaysis
		hasOptions=false;
		hasOptions|=new BGGRankedGamesOption().addToMenu(menu);
		hasOptions|=new GameReportOption().addToMenu(menu);

	}
}

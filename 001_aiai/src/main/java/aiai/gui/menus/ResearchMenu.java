/*
 * Builds a developer-only "Research" menu, mnemonic R, of experiments. The groups are AI
 * comparisons and openings, Santorini rankings, Jotunheim rankings, maths and parallel
 * performance, double-move checks, and other feature tests. Within each group, addToMenu results
 * are ORed into hasOptions and a separator follows only a group whose flag is true. The flag is
 * then reset before the next group, and the final group gets no separator.
 */
package aiai.gui.menus;

import aiai.gui.menus.optionprovider.Jotunheim.JotunheimOneVsManyRankings;
import aiai.gui.menus.optionprovider.Jotunheim.JotunheimPowerRankings;
import aiai.gui.menus.optionprovider.Jotunheim.JotunheimPowerRankingsSubset;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.menus.optionprovider.Santorini.CheckVariableTimeLimits;
import aiai.gui.menus.optionprovider.Santorini.SantoriniOneVsManyRankings;
import aiai.gui.menus.optionprovider.Santorini.SantoriniPowerRankings;
import aiai.gui.menus.optionprovider.Santorini.SantoriniPowerRankingsSubset;
import aiai.gui.menus.optionprovider.Santorini.SantoriniWeakAIRankings;
import aiai.gui.menus.optionprovider.ai.UctVsBanditOption;
import aiai.gui.menus.optionprovider.analysis.CheckDoubleMoveoption;
import aiai.gui.menus.optionprovider.analysis.MathPerformanceTest;
import aiai.gui.menus.optionprovider.analysis.ParallelTestOption;
import aiai.gui.menus.optionprovider.arena.TestOpenings;
import aiai.gui.menus.optionprovider.game.CompareSelection;
import aiai.gui.menus.optionprovider.game.GenerateGlyphImageOption;

import java.awt.event.KeyEvent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class ResearchMenu extends BaseMenu 
{

	/**
	 * Adds the menu items to the research menu item.
	 */
	public static void createMenu( JMenuBar parent )
	{
		// Returning before parent.add keeps the menu out of the bar entirely when ANY_DEV access
		// is not granted.
		if (!OptionAccessType.ANY_DEV.isAccessible()) return;
		
		JMenu menu;
		menu=new JMenu("Research");
		menu.setMnemonic(KeyEvent.VK_R);
		menu.getAccessibleContext().setAccessibleDescription("Research menu; experiments which probably make no sense to anyone other than Jordan.");
		parent.add(menu);
		
		// Experimental options.
		boolean hasOptions=false;
		hasOptions|=new UctVsBanditOption().addToMenu(menu);
		hasOptions|=new CheckVariableTimeLimits().addToMenu(menu);
		hasOptions|=new TestOpenings().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		// The reset happens after the separator check, so the next group starts from false and its
		// separator reflects only its own options.
		hasOptions=false;
		
		// AI power rankings.
		hasOptions|=new SantoriniPowerRankings().addToMenu(menu);
		hasOptions|=new SantoriniPowerRankingsSubset().addToMenu(menu);
		hasOptions|=new SantoriniOneVsManyRankings().addToMenu(menu);
		hasOptions|=new SantoriniWeakAIRankings().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		hasOptions=false;

		// Jotunheim rankings get their own group, so a separator can fall between them and the
		// Santorini rankings above.
		hasOptions|=new JotunheimPowerRankings().addToMenu(menu);
		hasOptions|=new JotunheimPowerRankingsSubset().addToMenu(menu);
		hasOptions|=new JotunheimOneVsManyRankings().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		hasOptions=false;
		
		// Maths performance.
		hasOptions|=new MathPerformanceTest().addToMenu(menu);
		hasOptions|=new ParallelTestOption().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		hasOptions=false;
		
		// Feature testing for double moves.
		hasOptions|=new CheckDoubleMoveoption().addToMenu(menu);
		hasOptions|=new CompareSelection().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		hasOptions=false;

		// Testing other features.
		hasOptions|=new GenerateGlyphImageOption().addToMenu(menu);
	}
}

/*
 * Builds a developer-only "Tuning" menu, mnemonic T, for strengthening games and AI. Its groups
 * are heuristic evolution, tuning, comparison and graphing; exploration-constant tuning;
 * AI-versus-AI arena experiments and depth/speed checks; and move-generation comparisons. Nothing
 * is built without ANY_DEV access. Within each group the addToMenu results are ORed into
 * hasOptions, and a separator is added only if the flag is true. The flag is then reset for the
 * next group.
 */
package aiai.gui.menus;

import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.menus.optionprovider.ProvideABDepthSpeed;
import aiai.gui.menus.optionprovider.ai.TuneExplorationConstantOption;
import aiai.gui.menus.optionprovider.ai.TuneExplorationConstantVsReferenceOption;
import aiai.gui.menus.optionprovider.arena.AiVsAiOption;
import aiai.gui.menus.optionprovider.arena.ArenaCompareABFlagsAll;
import aiai.gui.menus.optionprovider.arena.ArenaCompareImplementations2;
import aiai.gui.menus.optionprovider.arena.GraphAiComparisonOption;
import aiai.gui.menus.optionprovider.arena.GraphAiComparisonOption2;
import aiai.gui.menus.optionprovider.arena.GraphHeuristicElimination;
import aiai.gui.menus.optionprovider.arena.GraphSingleHeuristic;
import aiai.gui.menus.optionprovider.game.AnnealHeuristicsOption;
import aiai.gui.menus.optionprovider.game.CompareHeuristicsOption;
import aiai.gui.menus.optionprovider.game.CompareImplementationsOption;
import aiai.gui.menus.optionprovider.game.EvolveHeuristicsOption;
import aiai.gui.menus.optionprovider.game.EvolveTrackerOption;
import aiai.gui.menus.optionprovider.game.TuneHeuristicOption;
import aiai.gui.menus.optionprovider.game.TuneHeuristicVsReferenceOption;

import java.awt.event.KeyEvent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class TuningMenu extends BaseMenu 
{
	
	/**
	 * Creates the menu
	 */
	public static void createMenu( JMenuBar parent )
	{
		// Returning here, before the JMenu is created or attached, leaves no Tuning entry in the
		// bar for users without developer access.
		if (!OptionAccessType.ANY_DEV.isAccessible()) return;
		
		JMenu menu;
		menu=new JMenu("Tuning");
		menu.setMnemonic(KeyEvent.VK_T);
		menu.getAccessibleContext().setAccessibleDescription("Tuning menu; functions to improve game and AI strength.");
		parent.add(menu);
		
		// AI and game heuristic weight tuning.
		boolean hasOptions=false;
		hasOptions|=new EvolveHeuristicsOption().addToMenu(menu);
		hasOptions|=new EvolveTrackerOption().addToMenu(menu);
		hasOptions|=new TuneHeuristicOption().addToMenu(menu);
		hasOptions|=new TuneHeuristicVsReferenceOption().addToMenu(menu);
		hasOptions|=new AnnealHeuristicsOption().addToMenu(menu);
		hasOptions|=new CompareHeuristicsOption().addToMenu(menu);
		hasOptions|=new GraphSingleHeuristic().addToMenu(menu);
		hasOptions|=new GraphHeuristicElimination().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		// Reset after the check, so the next group's separator depends only on its own two
		// options.
		hasOptions=false;
		
		// UCT parameter coefficient tuning.
		hasOptions|=new TuneExplorationConstantOption().addToMenu(menu);
		hasOptions|=new TuneExplorationConstantVsReferenceOption().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		hasOptions=false;
		
		// General AI experiments.
		hasOptions|=new AiVsAiOption().addToMenu(menu);
		hasOptions|=new GraphAiComparisonOption().addToMenu(menu);
		hasOptions|=new GraphAiComparisonOption2().addToMenu(menu);
		hasOptions|=new ArenaCompareABFlagsAll().addToMenu(menu);
		hasOptions|=new ArenaCompareImplementations2().addToMenu(menu);
		hasOptions|=new ProvideABDepthSpeed().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		hasOptions=false;
		
		// These test AI move generation.
		hasOptions|=new CompareImplementationsOption(false).addToMenu(menu);
		hasOptions|=new CompareImplementationsOption(true).addToMenu(menu);
	}

}

/*
 * Builds the developer-only game analysis menu, and creates nothing unless the current role can
 * access ANY_DEV. The options go in four groups: AI play, one item per game-report section,
 * opening-book tools, and views of action values. Each option's addToMenu reports whether it added
 * itself, and a separator follows a group only when something in that group was added. Empty
 * groups therefore leave no doubled separators. The last group has no separator after it.
 */
package aiai.gui.menus;

import aiai.core.graphics.drawable.Drawer;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.menus.optionprovider.analysis.BranchingStatsOption;
import aiai.gui.menus.optionprovider.analysis.BrowseOpeningsOption;
import aiai.gui.menus.optionprovider.analysis.ExtendOpenings;
import aiai.gui.menus.optionprovider.analysis.FindTrapsOption;
import aiai.gui.menus.optionprovider.analysis.GameAnalysis;
import aiai.gui.menus.optionprovider.analysis.GenerateOpeningsOption;
import aiai.gui.menus.optionprovider.game.AvailableActionsOption;
import aiai.gui.menus.optionprovider.game.SingleGameReportOption;

import java.awt.event.KeyEvent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * ================================================================================================
 * 
 * Desc: Menu for functions that analyse the CURRENT game as a whole.
 * Only shown to developers.
 * ================================================================================================
 */

public class GameAnalysisMenu extends BaseMenu 
{
	/**
	 * Each section of the game report, by class name, with its menu text.
	 */
	private static final String[][] REPORT_SECTIONS = 
	{
		{ "InferredInfo", "Inferred Info..." },
		{ "GeekInfo", "BoardGameGeek Info..." },
		{ "LevelsOfPlay", "Levels of Play..." },
		{ "KolmogorovComplexityInfo", "Kolmogorov Complexity..." },
		{ "PlayoutComplexityInfo", "Playout Complexity..." },
		{ "BiasInfo", "First Player Bias..." },
		{ "MirrorInfo", "Mirror Strategies..." },
		{ "HistoricGamesAnalysis", "Historic Games..." },
		{ "OwnerCountInfo", "Piece Counts..." },
		{ "TemperatureInfo", "Temperature..." },
		{ "ActionsPerTurnInfo", "Actions per Turn..." },
		{ "ActionInstanceAnalysis", "Action Instances..." },
		{ "ShortestGameInfo", "Shortest Game..." },
		{ "OpeningsInfo", "Openings..." },
		{ "PuzzleInfo", "Puzzles..." },
	};

	public static void createMenu( JMenuBar parent )
	{	
		// Developer-only, like the position analysis menu.
		if (!OptionAccessType.ANY_DEV.isAccessible()) return;
		
		JMenu menu;
		// The mnemonic is N, which leaves other letters free for the other menus on the bar.
		menu=new JMenu("Analysis(Game)");
		menu.setMnemonic(KeyEvent.VK_N);
		menu.getAccessibleContext().setAccessibleDescription("Game Analysis menu; functions to analyse the current game.");
		parent.add(menu);

		// AI play of the current game.
		boolean hasOptions=false;
		// GameAnalysis and BranchingStatsOption form the AI-play group.
		hasOptions|=new GameAnalysis().addToMenu(menu);
		hasOptions|=new BranchingStatsOption().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		// The flag is reset after every group, so each separator depends only on the group just
		// before it.
		hasOptions=false;

		// Single sections of the game report.
		for (String[] section : REPORT_SECTIONS)
		{
			// section[0] is the report section's class name and section[1] is its menu text. Items
			// appear in the order of REPORT_SECTIONS.
			hasOptions|=new SingleGameReportOption(section[0], section[1]).addToMenu(menu);
		}
		if (hasOptions) menu.addSeparator();
		hasOptions=false;

		// Opening book.
		hasOptions|=new GenerateOpeningsOption().addToMenu(menu);
		// These four opening-book options share one separator, shown if any of them is accessible.
		hasOptions|=new BrowseOpeningsOption().addToMenu(menu);
		hasOptions|=new ExtendOpenings().addToMenu(menu);
		hasOptions|=new FindTrapsOption().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		hasOptions=false;

		// Move values as the game's heuristics and move ordering see them.
		hasOptions|=new AvailableActionsOption(Drawer.ActionDisplayOption.HEURISTIC_DELTA).addToMenu(menu);
		// The three items differ only in their Drawer.ActionDisplayOption: heuristic delta,
		// absolute heuristic value and move priority.
		hasOptions|=new AvailableActionsOption(Drawer.ActionDisplayOption.HEURISTIC_ABSOLUTE).addToMenu(menu);
		hasOptions|=new AvailableActionsOption(Drawer.ActionDisplayOption.PRIORITY).addToMenu(menu);
	}
}

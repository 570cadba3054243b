/*
 * Builds the "Game" menu in the menu bar, then updates its items whenever the loaded game changes.
 * createMenu adds the menu to the bar and fills it group by group; after each group except the
 * last, a separator is added only if at least one addToMenu call in that group returned true, so
 * an empty group leaves no stray divider. gameChanged looks up items in Context by key and shows,
 * hides, enables or disables them from the current domain's configuration. Keys with no item
 * stored in Context are skipped.
 */
package aiai.gui.menus;

import aiai.Context;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.menus.optionprovider.Jotunheim.JotunheimGameOption;
import aiai.gui.menus.optionprovider.Santorini.SantoriniGameOption;
import aiai.gui.menus.optionprovider.game.AvailableActionsOption;
import aiai.gui.menus.optionprovider.game.NaviaDratpGameOption;
import aiai.gui.menus.optionprovider.game.NaviaDratpRandomGameOption;
import aiai.gui.menus.optionprovider.game.RestartGameOption;
import aiai.gui.menus.optionprovider.game.ReviewGameOption;
import aiai.gui.menus.optionprovider.game.SetBoardSizeOption;
import aiai.gui.menus.optionprovider.game.SetGameParameters;
import aiai.gui.menus.optionprovider.game.ShowGameRulesOption;
import aiai.gui.menus.optionprovider.game.UndoGameOption;
import aiai.gui.menus.optionprovider.game.VisitBggPageOption;
import aiai.gui.menus.optionprovider.game.VisitGameUrlOption;

import java.awt.event.KeyEvent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * 
 * Desc: Menu for user interaction for miscellaneous game features.
 * ================================================================================================
 */

public class GameMenu extends BaseMenu 
{
	
	/**
	 * Title text of the top-level menu; the only use shown is as the JMenu label.
	 */
	public final static String MENU_GAME = "Game";

	/**
	 * Adds the menu items to the game menu.
	 */
	public static void createMenu( JMenuBar parent )
	{
		JMenu menu;
		menu=new JMenu(MENU_GAME);
		// The mnemonic G differs from H, Y, Z, R, S and T used by the other menus here, so
		// keyboard access to these menus does not clash.
		menu.setMnemonic(KeyEvent.VK_G);
		menu.getAccessibleContext().setAccessibleDescription("Game menu; game-specific parameters.");
		parent.add(menu);

		// Basic game control
		boolean hasOptions=false;
		hasOptions|=new RestartGameOption().addToMenu(menu);
		hasOptions|=new UndoGameOption().addToMenu(menu);
		hasOptions|=new SetBoardSizeOption().addToMenu(menu);
		hasOptions|=new SetGameParameters().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		
		// Basic game information
		hasOptions=false;
		hasOptions|=new AvailableActionsOption(Drawer.ActionDisplayOption.NONE).addToMenu(menu);
		hasOptions|=new ShowGameRulesOption().addToMenu(menu);
		hasOptions|=new VisitBggPageOption().addToMenu(menu);
		hasOptions|=new VisitGameUrlOption().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
			
		// Visualisers
		hasOptions=false;
		hasOptions|=new ReviewGameOption().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		
		// Game specific options; the first argument is the player count.
		hasOptions=false;
		
		hasOptions|=new JotunheimGameOption(2, false).addToMenu(menu);
		hasOptions|=new SantoriniGameOption(2, false).addToMenu(menu);
		hasOptions|=new SantoriniGameOption(3, false).addToMenu(menu);
		hasOptions|=new NaviaDratpGameOption().addToMenu(menu);
		// This group closes the menu and its result is not checked, so the menu never ends with a
		// separator.
		hasOptions|=new NaviaDratpRandomGameOption().addToMenu(menu);
		
	}
	
	public static void gameChanged()
	{
		JMenuItem item;
		
		// Each lookup is cast to JMenuItem and null-checked, so a key with nothing stored under it
		// is left alone instead of failing.
		item=(JMenuItem)Context.get("bggUrl");
		if (item!=null)
		{
			Object gameDetail=JSONUtilities.valueForKey(Context.getDomainWrapper().domConfig(),"detail");
			// The "" default means a game whose detail has no bgg_url gets the item hidden. The
			// same holds for url in the next block.
			String bggurl=JSONUtilities.findString(gameDetail,"bgg_url","");
			item.setVisible(!bggurl.isEmpty());
		}
		
		item=(JMenuItem)Context.get("gameUrl");
		if (item!=null)
		{
			Object gameDetail=JSONUtilities.valueForKey(Context.getDomainWrapper().domConfig(),"detail");
			String url=JSONUtilities.findString(gameDetail,"url","");
			item.setVisible(!url.isEmpty());
		}
		
		item=(JMenuItem)Context.get("menuItemBoardParams");
		// Board parameters and board size are exclusive choices. If isParameterised() is true,
		// menuItemBoardParams is enabled and visible while menuItemBoardSize is disabled and
		// hidden; if it is false, the reverse.
		if (item!=null) item.setEnabled(Context.getDomainWrapper().isParameterised());
		
		if (item!=null) item.setVisible(Context.getDomainWrapper().isParameterised());
		
		item=(JMenuItem)Context.get("menuItemBoardSize");
		if (item!=null) item.setEnabled(!Context.getDomainWrapper().isParameterised());
		
		if (item!=null) item.setVisible(!Context.getDomainWrapper().isParameterised());
		
	}
}

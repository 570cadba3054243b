/*
 * Builds the File menu on a menu bar and keeps a list of recent files at its end. createMenu adds
 * the load options, then a separator if any of them was added, then the save options, and finally
 * calls refreshRecentFiles. The static menu and recentItems are shared by the two methods, so
 * refreshRecentFiles does nothing until createMenu has run. Each refresh first takes out exactly
 * the components it added last time, then appends a separator and the items for the current recent
 * files.
 */
package aiai.gui.menus;

import aiai.gui.menus.optionprovider.file.ChooseGameOption;
import aiai.gui.menus.optionprovider.file.LoadOption;
import aiai.gui.menus.optionprovider.file.LoadRandomOption;
import aiai.gui.menus.optionprovider.file.LoadRecentFileOption;
import aiai.gui.menus.optionprovider.file.SaveGamePositionImageOption;
import aiai.gui.menus.optionprovider.file.SaveGamePositionOption;
import aiai.gui.utility.GuiDomainNotifier;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSeparator;

/**
 * ================================================================================================
 * 
 * Desc: Menu for loading and saving games, positions and configs, with the recently used files.
 * ================================================================================================
 */

public class FileMenu extends BaseMenu 
{
	/**
	 * Stays null until createMenu runs; refreshRecentFiles checks for that and returns.
	 */
	private static JMenu menu = null;

	/** Items of the recent-file list (with the separator before them), rebuilt when it changes. */
	private static final List<Component> recentItems = new ArrayList<>();

	public static void createMenu( JMenuBar parent )
	{
		menu=new JMenu("File");
		menu.setMnemonic(KeyEvent.VK_F);
		menu.getAccessibleContext().setAccessibleDescription("File menu; load and save games, positions and configurations.");
		parent.add(menu);

		boolean hasOptions=false;
		// addToMenu returns whether the option actually added itself, so the separator below
		// appears only when at least one load option did.
		hasOptions|=new ChooseGameOption().addToMenu(menu);
		hasOptions|=new LoadRandomOption().addToMenu(menu);
		hasOptions|=new LoadOption().addToMenu(menu);
		if (hasOptions) menu.addSeparator();

		hasOptions=false;
		hasOptions|=new SaveGamePositionOption().addToMenu(menu);
		hasOptions|=new SaveGamePositionImageOption().addToMenu(menu);

		refreshRecentFiles();
	}

	/** Rebuilds the recent-file items at the end of the menu (Context "recentFiles"). */
	public static void refreshRecentFiles()
	{
		if (menu == null)
			return;
		// Removes the previous batch by reference, so the load and save items above it stay in
		// place.
		for (Component c : recentItems)
			menu.remove(c);
		recentItems.clear();

		List<String> files = GuiDomainNotifier.recentFiles();
		// With no recent files, neither a separator nor any item is added.
		if (files.isEmpty())
			return;
		JSeparator separator = new JSeparator();
		menu.add(separator);
		recentItems.add(separator);
		// The count is taken after the separator, so the loop below collects only what the
		// LoadRecentFileOption calls added, however many that turns out to be. For example, with 7
		// components before and 3 files that each add one item, indices 7 to 9 are recorded.
		int before = menu.getMenuComponentCount();
		for (int i = 0; i < files.size(); i++)
			new LoadRecentFileOption(i, files.get(i)).addToMenu(menu);
		for (int i = before; i < menu.getMenuComponentCount(); i++)
			recentItems.add(menu.getMenuComponent(i));
	}
}

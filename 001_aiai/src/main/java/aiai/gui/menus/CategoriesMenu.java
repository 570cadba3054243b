package aiai.gui.menus;

import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.menus.optionprovider.categories.AddRemoveFavourite;
import aiai.gui.menus.optionprovider.categories.IndexOption;
import aiai.gui.menus.optionprovider.file.LoadRecentFileOption;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * ================================================================================================
 * 
 * Desc: Menu for finding games: the favourites, and the games by category and by author (from the
 * indexes that IndexOption writes to configuration/indexes/).
 * ================================================================================================
 */

public class CategoriesMenu extends BaseMenu 
{
	/** Folder of the indexes, in the app folder. */
	public static final String INDEX_FOLDER = "configuration/indexes/";

	private static JMenu favourites = null;

	public static void createMenu( JMenuBar parent )
	{
		JMenu menu;
		menu=new JMenu("Categories");
		menu.setMnemonic(KeyEvent.VK_C);
		menu.getAccessibleContext().setAccessibleDescription("Categories menu; favourite games, and games by category and author.");
		parent.add(menu);

		boolean hasOptions=false;
		hasOptions|=new AddRemoveFavourite().addToMenu(menu);
		favourites = new JMenu("Favourites");
		menu.add(favourites);
		refreshFavourites();
		menu.addSeparator();

		hasOptions=false;
		hasOptions|=addIndex(menu, "By Category", "categories.mgi");
		hasOptions|=addIndex(menu, "By Author", "authors.mgi");
		if (hasOptions) menu.addSeparator();

		new IndexOption().addToMenu(menu);
	}

	/** Rebuilds the Favourites submenu from the favourites stored by AddRemoveFavourite. */
	public static void refreshFavourites()
	{
		if (favourites == null)
			return;
		favourites.removeAll();
		try
		{
			String[] names = Preferences.userNodeForPackage(AddRemoveFavourite.class).keys();
			java.util.Arrays.sort(names);
			for (int i = 0; i < names.length; i++)
				favourites.add(loadItem(i, names[i]));
		}
		catch (BackingStoreException e)
		{
			e.printStackTrace();
		}
		favourites.setEnabled(favourites.getItemCount() > 0);
	}

	/**
	 * Adds a submenu per entry of the index (JSON: name -> list of game files); none if the index
	 * has not been made.
	 */
	@SuppressWarnings("unchecked")
	private static boolean addIndex(JMenu menu, String title, String indexFile)
	{
		File index = new File(FileUtils.getAppLocation() + INDEX_FOLDER + indexFile);
		if (!index.isFile())
			return false;
		try
		{
			Map<String, Object> entries = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			entries.putAll(JSONUtilities.stringToMap(FileUtils.loadResFile(index.getAbsolutePath())));
			JMenu sub = new JMenu(title);
			for (Map.Entry<String, Object> entry : entries.entrySet())
			{
				if (!(entry.getValue() instanceof List))
					continue;
				JMenu group = new JMenu(entry.getKey());
				int i = 0;
				for (Object file : (List<Object>) entry.getValue())
					group.add(loadItem(i++, String.valueOf(file)));
				sub.add(group);
			}
			menu.add(sub);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/** An item named after the game file that loads it. */
	private static JMenuItem loadItem(int index, String file)
	{
		String name = new File(file).getName();
		JMenuItem item = new JMenuItem(name.replaceAll("\\.mgl$", ""));
		item.setToolTipText(file);
		item.addActionListener(new LoadRecentFileOption(index, file).toListener());
		return item;
	}
}

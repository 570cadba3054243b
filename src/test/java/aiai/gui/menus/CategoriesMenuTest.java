/*
 * Runs the Categories menu in the main window, opened once, through MainWindowDriver, with Reversi
 * loaded first and noughts and crosses as the game made a favourite. Favourites are kept as
 * booleans in the Preferences node of AddRemoveFavourite's package, keyed by game file; startUp
 * saves and clears the noughts and crosses entry, and tearDown puts it back. The first test
 * follows the menu item and the status-bar star, both taken from Context, through add, list, load
 * and remove. The second test compares the By Category and By Author submenus with the JSON index
 * files they list.
 */
package aiai.gui.menus;

import static aiai.gui.menus.MainWindowDriver.click;
import static aiai.gui.menus.MainWindowDriver.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.utility.FileUtils;
import aiai.gui.menus.optionprovider.categories.AddRemoveFavourite;

/**
 * Categories menu: a game added to the favourites (with the status-bar star, which every game
 * offers) and removed again, the Favourites list that loads it, and the games by category and
 * by author from the shipped indexes.
 */
public class CategoriesMenuTest
{
	private static final String REVERSI = "mgl/Classic/Reversi.mgl";
	private static final String TTT = "mgl/External/Noughts and Crosses.mgl";

	/**
	 * The same node the menu writes: entries are keyed by game file, and true marks a favourite.
	 */
	private static final Preferences favourites = Preferences.userNodeForPackage(AddRemoveFavourite.class);
	private static boolean wasFavourite;
	private static JMenu list;

	@BeforeClass
	public static void startUp() throws Exception
	{
		System.setProperty("user.name", "aiai-test-" + System.nanoTime());
		wasFavourite = favourites.getBoolean(TTT, false);
		favourites.remove(TTT);
		DisplayController.setDomainWrapper(REVERSI, -1);
		MainWindowDriver.open();
		// Fetched once and read again after each change to the favourites.
		list = (JMenu) MainWindowDriver.item("Categories", "Favourites");
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		MainWindowDriver.close();
		// Restores what startUp found, removing the entry if it was absent or false.
		if (wasFavourite)
			favourites.putBoolean(TTT, true);
		else
			favourites.remove(TTT);
	}

	@Test
	public void favouriteIsListedLoadsItsGameAndIsRemoved() throws Exception
	{
		// Loaded on the event thread as the window loads it; the item and the star then show this
		// game's state.
		onEdt(() -> DisplayController.setDomainWrapper(TTT, -1));
		JMenuItem addRemove = (JMenuItem) Context.get("menuItemFavourite");
		JButton star = (JButton) Context.get("statusBarFavourite");
		assertEquals("Add to favourites", addRemove.getText());
		// Clicking the star adds the game, and both the item text and the star tooltip switch to
		// "Remove".
		click(star).await();
		assertTrue(favourites.getBoolean(TTT, false));
		assertEquals("Remove from favourites", addRemove.getText());
		assertEquals("Remove from favourites", star.getToolTipText());

		onEdt(() -> DisplayController.setDomainWrapper(REVERSI, -1));
		// Reversi is not a favourite, so the item goes back to "Add".
		assertEquals("Add to favourites", addRemove.getText());
		JMenuItem listed = onEdt(() -> MainWindowDriver.item(list, "Noughts and Crosses"));
		// The listed item's tooltip holds the game's file, which listed() also relies on.
		assertEquals(TTT, listed.getToolTipText());
		click(listed).await();
		assertEquals(TTT, Context.getDomainWrapper().getFileName());

		// The star now acts on the game just loaded from the list, so it removes it; the entry is
		// deleted rather than set to false.
		click(star).await();
		assertNull(favourites.get(TTT, null));
		assertEquals("Add to favourites", addRemove.getText());
		// No item in the list still names the file.
		for (Component c : list.getMenuComponents())
			assertFalse(TTT.equals(((JMenuItem) c).getToolTipText()));
	}

	@Test
	public void byCategoryAndByAuthorListTheShippedIndexesAndLoadTheirGames() throws Exception
	{
		JMenu byCategory = (JMenu) MainWindowDriver.item("Categories", "By Category");
		JMenu line = (JMenu) onEdt(() -> MainWindowDriver.item(byCategory, "line"));
		click(onEdt(() -> MainWindowDriver.item(line, "Connect 4"))).await();
		assertEquals("mgl/MakeALine/Connect 4.mgl", Context.getDomainWrapper().getFileName());

		JMenu unknown = (JMenu) onEdt(() -> MainWindowDriver.item((JMenu) MainWindowDriver.item("Categories", "By Author"), "Unknown"));
		click(onEdt(() -> MainWindowDriver.item(unknown, "Pulse"))).await();
		assertEquals("mgl/Modern/Pulse.mgl", Context.getDomainWrapper().getFileName());

		// Every category and every author of the shipped indexes is listed, with the files of its games.
		for (String[] index : new String[][] { { "By Category", "categories.mgi" }, { "By Author", "authors.mgi" } })
		{
			// The index maps each category or author to a list of game files; read as a plain Map,
			// it must match listed() in names, files and file order.
			Map<?, ?> shipped = new ObjectMapper().readValue(new File(FileUtils.getAppLocation(), "configuration/indexes/" + index[1]), Map.class);
			JMenu menu = (JMenu) MainWindowDriver.item("Categories", index[0]);
			// The menus are read on the event thread.
			assertEquals(index[0], shipped, onEdt(() -> listed(menu)));
		}
	}

	/** @return each submenu of the menu by its name, with the files its items load */
	private static Map<String, List<String>> listed(JMenu menu)
	{
		// Every component is taken to be a submenu of plain items, with no separators.
		Map<String, List<String>> groups = new HashMap<>();
		for (Component group : menu.getMenuComponents())
		{
			List<String> files = new ArrayList<>();
			for (Component item : ((JMenu) group).getMenuComponents())
				files.add(((JMenuItem) item).getToolTipText());
			// A name that appears twice keeps the later submenu's files.
			groups.put(((JMenu) group).getText(), files);
		}
		return groups;
	}
}

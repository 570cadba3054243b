/*
 * Tests the Help menu on a real main window that MainWindowDriver builds once for the class, after
 * Reversi is loaded. Dialog items are run through shown, which clicks the item, reads the first
 * new dialog's text, disposes the dialog and waits for the click to end. Link items are checked
 * with BrowseCatcher, which records the URI each one asks to open. Listing tests compare that text
 * against maps the program exposes, checking each entry.
 */
package aiai.gui.menus;

import static aiai.gui.menus.MainWindowDriver.click;
import static aiai.gui.menus.MainWindowDriver.item;
import static aiai.gui.menus.MainWindowDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import aiai.DisplayController;
import aiai.Utility;
import aiai.core.utility.FileUtils;
import aiai.gui.BrowseCatcher;
import aiai.gui.menus.MainWindowDriver.Click;
import aiai.gui.menus.optionprovider.CommonOptionProvider;

/**
 * Help menu jobs, each clicked in the main window's menu: the text or list the dialog shows.
 */
public class HelpMenuTest
{
	@BeforeClass
	public static void startUp() throws Exception
	{
		System.setProperty("user.name", "aiai-test-" + System.nanoTime());
		// A game must be current before open, because the window is built on it.
		DisplayController.setDomainWrapper("mgl/Classic/Reversi.mgl", -1);
		MainWindowDriver.open();
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		MainWindowDriver.close();
	}

	/** @return the text of the dialog the item shows, which is then closed */
	private static String shown(String item) throws Exception
	{
		// The click returns at once; dialog() then polls until a window not showing before the
		// click appears.
		Click click = click(item("Help/Info", item));
		JDialog dialog = click.dialog();
		String text = text(dialog);
		// Disposing the dialog lets the listener that opened it return, so the await below can
		// finish.
		MainWindowDriver.onEdt(() -> {
			dialog.dispose();
			return null;
		});
		click.await();
		return text;
	}

	@Test
	public void aboutShowsTheVersionAndCredits() throws Exception
	{
		String about = shown("About...");
		assertTrue(about, about.contains("Ai Ai version 3.1.0.0."));
		assertTrue(about, about.contains("MGL (Modular Game Library)"));
	}

	@Test
	public void mnemonicsAndShortcutsListTheMenuKeys() throws Exception
	{
		assertListed(shown("Mnemonics..."), CommonOptionProvider.getMnemonics());
		assertListed(shown("Keyboard Shortcuts..."), CommonOptionProvider.getAccelerators());
	}

	private static void assertListed(String shown, Map<String, String> keys)
	{
		// A near-empty map would pass the loop without proving anything, so more than ten entries
		// are required.
		assertTrue(keys.toString(), keys.size() > 10);
		for (Map.Entry<String, String> e : keys.entrySet())
			assertTrue(e + " in " + shown, shown.contains(e.getKey() + "\n" + e.getValue()));
	}

	/** The build writes the documentation, so the item goes on to the browser and warns of nothing. */
	@Test
	public void apiDocumentationOpensWhatTheBuildWrote() throws Exception
	{
		try (BrowseCatcher browser = new BrowseCatcher())
		{
			click(item("Help/Info", "API Documentation (Javadoc)...")).await();
			// The browsed URI must be that of javadoc/index.html under the application location,
			// opened exactly once.
			assertEquals(Collections.singletonList(new java.io.File(FileUtils.getAppLocation() + "javadoc/index.html").toURI()), browser.browsed);
		}
	}

	@Test
	public void gameListListsEveryGameWithItsAuthor() throws Exception
	{
		String list = shown("Game List...");
		List<String> games = FileUtils.findMatchingFiles("mgl", "mgl");
		// The listing opens with the number of .mgl files found, so a count of N gives "N game
		// files".
		assertTrue(list, list.trim().startsWith(games.size() + " game files\n"));
		for (String game : games)
			assertTrue(game, list.contains(FileUtils.relativeFilename(game)));
		// Each entry shows the name, then the author, then the path, one per line.
		assertTrue(list, list.contains("Reversi\nTraditional\nmgl/Classic/Reversi.mgl"));
	}

	@Test
	public void visitSiteOpensTheProjectsWebPage() throws Exception
	{
		try (BrowseCatcher browser = new BrowseCatcher())
		{
			click(item("Help/Info", "Visit Ai Ai Web Site...")).await();
			assertEquals(Collections.singletonList(new URI("http://site.example/index.php/aiai-home/aiai/")), browser.browsed);
		}
	}

	@Test
	public void documentedDefinitionsListEachKeyWithItsDescription() throws Exception
	{
		String shown = shown("Documented Definitions...");
		assertTrue(shown, shown.contains("maxSearchSecs\nLongest time a search may run, in seconds; 0 or less means no time limit."));
		// Every documented definition must appear as its key followed by its description.
		assertListed(shown, Utility.documentedDefinitions());
	}
}

/*
 * Clicks File menu items in the main window, opened once for the class, answers the choosers and
 * prompts they show through MainWindowDriver, and checks what is loaded or written. Reversi is
 * reloaded on the event thread before each test, so each one starts with no moves. Context's
 * recent-files list is saved at class start and restored at the end, since every load changes it.
 * assertLoaded checks the three places a load shows: the current DomainWrapper, the window title
 * and the first recent file. Written files go to a per-test temporary folder.
 */
package aiai.gui.menus;

import static aiai.gui.menus.MainWindowDriver.choose;
import static aiai.gui.menus.MainWindowDriver.click;
import static aiai.gui.menus.MainWindowDriver.item;
import static aiai.gui.menus.MainWindowDriver.onEdt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.gui.DomainView;
import aiai.gui.menus.MainWindowDriver.Click;
import aiai.gui.utility.GuiDomainNotifier;

/**
 * File menu jobs, each clicked in the main window's menu as a user clicks it: the game or file it
 * loads, the file it writes.
 */
public class FileMenuTest
{
	private static final String REVERSI = "mgl/Classic/Reversi.mgl";
	private static final String TTT = "mgl/External/Noughts and Crosses.mgl";

	private static Object recentFiles;
	private static JFrame frame;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@BeforeClass
	public static void startUp() throws Exception
	{
		System.setProperty("user.name", "aiai-test-" + System.nanoTime());
		recentFiles = Context.get("recentFiles");
		DisplayController.setDomainWrapper(REVERSI, -1);
		frame = MainWindowDriver.open();
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		MainWindowDriver.close();
		Context.put("recentFiles", recentFiles);
	}

	@Before
	public void loadReversi() throws Exception
	{
		onEdt(() -> DisplayController.setDomainWrapper(REVERSI, -1));
	}

	/** The game is current, named in the title and first in the recent files. */
	private static void assertLoaded(String file) throws Exception
	{
		assertEquals(file, Context.getDomainWrapper().getFileName());
		String title = onEdt(frame::getTitle);
		// The title ends with the file in parentheses.
		assertTrue(title, title.endsWith(file + ")"));
		assertEquals(file, GuiDomainNotifier.recentFiles().get(0));
	}

	@Test
	public void chooseGameLoadsTheGamePickedInTheList() throws Exception
	{
		// Click keeps the pending job: dialog() gives the dialog it opens, and await() waits until
		// the job ends.
		Click click = click(item("File", "Choose Game..."));
		JDialog lister = click.dialog();
		onEdt(() -> {
			JTree tree = MainWindowDriver.find(lister, JTree.class);
			TreeNode folder = child((TreeNode) tree.getModel().getRoot(), "External");
			TreeNode game = child(folder, "Noughts and Crosses.mgl");
			// The path must start at the root; child() matches nodes by their toString.
			tree.setSelectionPath(new TreePath(new Object[] { tree.getModel().getRoot(), folder, game }));
			return null;
		});
		MainWindowDriver.press(lister, "OK");
		click.await();
		assertLoaded(TTT);
	}

	private static TreeNode child(TreeNode parent, String name)
	{
		for (int i = 0; i < parent.getChildCount(); i++)
			if (parent.getChildAt(i).toString().equals(name))
				return parent.getChildAt(i);
		// Fails the test, naming the missing node and its parent.
		throw new AssertionError("No " + name + " under " + parent);
	}

	@Test
	public void loadRandomGameLoadsOneOfTheGames() throws Exception
	{
		DomainWrapper before = Context.getDomainWrapper();
		click(item("File", "Load Random Game")).awaitPressing("OK");
		// Compared by identity rather than by file name.
		assertNotSame(before, Context.getDomainWrapper());
		String file = Context.getDomainWrapper().getFileName();
		List<String> games = FileUtils.findMatchingFiles("mgl", "mgl");
		// findMatchingFiles gives paths under the app location, while getFileName is relative, so
		// the location is prefixed.
		assertTrue(file, games.contains(FileUtils.getAppLocation() + file));
		assertLoaded(file);
	}

	@Test
	public void savedPositionLoadsBackWithItsMoves() throws Exception
	{
		DomainWrapper dw = Context.getDomainWrapper();
		// Generates the moves before each pick and plays the first one, twice.
		for (int i = 0; i < 2; i++)
		{
			dw.domain().generateActions();
			dw.applyAction(dw.domain().actionDescription(0));
		}
		int[] moves = dw.actionHistory();
		String state = dw.domain().stateDescription();

		Click save = click(item("File", "Save Game/Position (*.mgs)..."));
		// The name is entered without an extension; the save adds ".mgs", as the check below
		// shows.
		choose(save.dialog(), new File(temp.getRoot(), "two moves"));
		save.await();
		File saved = new File(temp.getRoot(), "two moves.mgs");
		assertTrue(saved.isFile());
		assertEquals(FileUtils.relativeFilename(saved.getAbsolutePath()), GuiDomainNotifier.recentFiles().get(0));

		// Another game is loaded first, so the checks below prove the saved file brought Reversi
		// back.
		onEdt(() -> DisplayController.setDomainWrapper(TTT, -1));
		load(saved);
		assertEquals("Reversi", Context.getDomainWrapper().domain().name());
		assertArrayEquals(moves, Context.getDomainWrapper().actionHistory());
		assertEquals(state, Context.getDomainWrapper().domain().stateDescription());
		// The loaded game reports Reversi's file, while the recent list above got the .mgs path.
		assertEquals(REVERSI, Context.getDomainWrapper().getFileName());
	}

	private static void load(File file) throws Exception
	{
		Click load = click(item("File", "Load Game/Position/Config (*.mgl,*.mgs, *.mgc)..."));
		choose(load.dialog(), file);
		load.await();
	}

	@Test
	public void loadOpensAGameAndAConfigWithItsSettings() throws Exception
	{
		load(new File(FileUtils.getAppLocation() + TTT));
		assertLoaded(TTT);

		Object animationSecs = Context.get("endAnimationSecs");
		File config = temp.newFile("settings.mgc");
		// The config extends Reversi and overrides endAnimationSecs, so loading it switches the
		// game and sets the Context value.
		Files.write(config.toPath(), ("{\"extends\": \"" + REVERSI + "\", \"endAnimationSecs\": 7.5}").getBytes("UTF-8"));
		try
		{
			load(config);
			assertEquals("Reversi", Context.getDomainWrapper().domain().name());
			assertEquals(7.5, ((Number) Context.get("endAnimationSecs")).doubleValue(), 0);
		}
		finally
		{
			// Restored because Context outlives the test.
			Context.put("endAnimationSecs", animationSecs);
		}
	}

	@Test
	public void recentFileItemReloadsItsGame() throws Exception
	{
		// Loading noughts and crosses and then Reversi leaves noughts and crosses in the recent
		// files, as an item named by its path.
		onEdt(() -> DisplayController.setDomainWrapper(TTT, -1));
		onEdt(() -> DisplayController.setDomainWrapper(REVERSI, -1));
		click(item("File", TTT)).await();
		assertLoaded(TTT);
	}

	@Test
	public void saveImageWritesTheBoardWithItsCaption() throws Exception
	{
		Click save = click(item("File", "Save Image (*.png)..."));
		// The caption text is answered before the file chooser.
		MainWindowDriver.answer(save.dialog(), "Reversi after no moves");
		choose(save.dialog(), new File(temp.getRoot(), "board"));
		save.await();

		BufferedImage image = ImageIO.read(new File(temp.getRoot(), "board.png"));
		DomainView view = (DomainView) Context.get("domainView");
		assertEquals(view.getWidth(), image.getWidth());
		// The image adds a strip a twentieth of the board's height for the caption: a
		// 400-pixel-high board gives 400 + 20 = 420 rows.
		assertEquals(view.getHeight() + view.getHeight() / 20, image.getHeight());
		BufferedImage board = onEdt(view::getImage);
		// Every seventh pixel in each direction is compared with the board's own image.
		for (int y = 0; y < board.getHeight(); y += 7)
			for (int x = 0; x < board.getWidth(); x += 7)
				assertEquals(board.getRGB(x, y), image.getRGB(x, y));
		int inked = 0;
		// Counts pixels below the board whose alpha, the top byte of ARGB, is over 128; more than
		// 50 means the caption was drawn.
		for (int y = board.getHeight(); y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				inked += (image.getRGB(x, y) >>> 24) > 128 ? 1 : 0;
		assertTrue("caption drawn", inked > 50);
	}
}

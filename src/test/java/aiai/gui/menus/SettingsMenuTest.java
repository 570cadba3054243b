/*
 * Each test clicks a Settings item through MainWindowDriver, answers the dialogs it opens, and
 * checks two things: the value stored in Context and what that value changes. The changes checked
 * are the AI's search time, the end animation, the recent-file list, the board image, the side-bar
 * tabs and menus of a newly built window, automatic moves, dialog widths and the drawn search
 * tree. All tests share one window and one Context. startUp records the KEYS values and every
 * ToggleOption before the first test, and tearDown writes them back after the last. A test that
 * loads another game reloads Reversi in a finally block.
 */
package aiai.gui.menus;

import static aiai.gui.menus.MainWindowDriver.answer;
import static aiai.gui.menus.MainWindowDriver.click;
import static aiai.gui.menus.MainWindowDriver.item;
import static aiai.gui.menus.MainWindowDriver.onEdt;
import static aiai.gui.menus.MainWindowDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.Game;
import aiai.core.graphics.XYZ;
import aiai.core.skin.Skin;
import aiai.core.world.board.BoardSkin;
import aiai.gui.DomainView;
import aiai.gui.MainWindow;
import aiai.gui.SettingsAnswerer;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;
import aiai.gui.actor.Human;
import aiai.gui.animations.AnimationFactory;
import aiai.gui.animations.Animator;
import aiai.gui.menus.MainWindowDriver.Click;
import aiai.gui.menus.optionprovider.ToggleOption;
import aiai.gui.sidebar.MoveAnalysisTreeView;
import aiai.gui.sidebar.TabbedSideBar;
import aiai.gui.utility.DomainNotifier;
import aiai.gui.utility.GuiDomainNotifier;
import search.Search;
import search.SearchUtils;

/**
 * Settings menu jobs, each clicked in the main window's menu: the setting stored and what it
 * changes (the AI's time, the animation made, the recent-file list, the board drawn).
 */
public class SettingsMenuTest
{
	/**
	 * The game every test starts from and is left on afterwards.
	 */
	private static final String REVERSI = "mgl/Classic/Reversi.mgl";
	/**
	 * Context keys the tests change, directly or through a dialog; startUp saves their values and
	 * tearDown puts them back.
	 */
	private static final String[] KEYS = { "thinkTime", "userRole", "endAnimation", "endAnimationSecs", "fileListCount",
			"recentFiles", "passWhenHopeless", "resignWhenHopeless", "passWhenInevitable" };

	/**
	 * Values as found before the first test, keyed by Context key and by each ToggleOption's
	 * keyName; read only by tearDown.
	 */
	private static final Map<String, Object> settings = new HashMap<>();
	/**
	 * Player 2's actor as found at start; several tests replace it, so tearDown restores it.
	 */
	private static ActorInterface player2;

	@BeforeClass
	public static void startUp() throws Exception
	{
		// nanoTime gives this run a user name that no other run shares; it is set before Context
		// is first read.
		System.setProperty("user.name", "aiai-test-" + System.nanoTime());
		settings.putAll(Context.get(KEYS));
		for (ToggleOption t : ToggleOption.values())
			settings.put(t.keyName(), t.getValue());
		player2 = ActorManager.aiForPlayer(2);
		// The game is loaded before the window opens, so the window is built with Reversi in
		// place.
		DisplayController.setDomainWrapper(REVERSI, -1);
		MainWindowDriver.open();
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		// The window closes first; the saved values are written back after it.
		MainWindowDriver.close();
		for (String key : KEYS)
			Context.put(key, settings.get(key));
		for (ToggleOption t : ToggleOption.values())
			Context.put(t.keyName(), settings.get(t.keyName()));
		ActorManager.setActor(2, player2);
	}

	@Before
	public void loadReversi() throws Exception
	{
		// Runs on the event thread and gives each test a fresh Reversi position, whatever moves or
		// game an earlier test left.
		onEdt(() -> DisplayController.setDomainWrapper(REVERSI, -1));
	}

	@Test
	public void thinkingTimeIsTheTimeOfTheAIs() throws Exception
	{
		// Player 2 becomes the default actor, so the AI read back below is not one that an earlier
		// test installed.
		ActorManager.setActor(2, ActorManager.defaultActor());
		// The Click gives the dialogs the item opens through dialog(), and await() waits for the
		// item's action to finish.
		Click click = click(item("Settings", "AI Thinking Time..."));
		JDialog dialog = click.dialog();
		onEdt(() -> {
			// The slider's lowest value is stored as 0.1 seconds: slider 0 gives thinkTime 0.1,
			// and the AI's maxSearchSecs is then 0.1.
			MainWindowDriver.find(dialog, JSlider.class).setValue(0);
			return null;
		});
		answer(dialog, null);
		click.await();

		assertEquals(0.1, Context.get("thinkTime", 0.0), 1e-9);
		ActorInterface ai = ActorManager.aiForPlayer(2);
		assertFalse(ai.isHuman());
		// The new time has to reach the search config of the AI built for player 2, not only
		// Context.
		assertEquals(0.1, ((Number) ai.getSearchConfig().get("maxSearchSecs")).doubleValue(), 1e-9);
	}

	@Test
	public void roleIsKeptForTheNextStart() throws Exception
	{
		// Starts from USER so that choosing Pro is a real change.
		Context.put("userRole", "USER");
		Click click = click(item("Settings", "Select Role..."));
		JDialog roles = click.dialog();
		press(roles, "Pro:");
		press(roles, "OK");
		// The same click opens a second dialog, the notice that the role applies at the next
		// start.
		JDialog told = click.dialog();
		assertTrue(MainWindowDriver.text(told), MainWindowDriver.text(told).contains("\"Pro\" will show the next time"));
		answer(told, null);
		click.await();
		// The stored value is the upper-case role name, not the label "Pro:" shown on the button.
		assertEquals("PRO", Context.get("userRole"));
	}

	@Test
	public void endAnimationAndItsLengthMakeTheAnimation() throws Exception
	{
		choose("End of Game Animation...", AnimationFactory.RESULT_BANNER);
		choose("End of Game Animation Time...", 0.5);
		Animator banner = AnimationFactory.getAnimation(100, 100);
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
		int frames = 0;
		while (banner.step(image))
			frames++;
		// The loop counts the steps that return true, so 25 frames for 0.5 seconds means 50 frames
		// a second.
		assertEquals(25, frames);

		choose("End of Game Animation...", AnimationFactory.NONE);
		// With NONE chosen there is no animation object at all.
		assertNull(AnimationFactory.getAnimation(100, 100));
	}

	/**
	 * Opens the Settings item, gives its one dialog the value, and waits for the item to finish.
	 */
	private static void choose(String item, Object value) throws Exception
	{
		Click click = click(item("Settings", item));
		answer(click.dialog(), value);
		click.await();
	}

	@Test
	public void recentFileCountShortensTheList() throws Exception
	{
		List<String> files = new ArrayList<>();
		for (int i = 0; i < 6; i++)
			files.add("mgl/Game " + i + ".mgl");
		// A count of 8 keeps all six files in the File menu before the count drops to 4.
		Context.put("fileListCount", 8);
		Context.put("recentFiles", files);
		onEdt(() -> {
			// Rebuilds the File menu's recent entries from the stored list, so the menu holds all
			// six before the change.
			FileMenu.refreshRecentFiles();
			return null;
		});

		choose("Recent Files Listed...", 4);
		assertEquals(4, (int) Context.get("fileListCount", 0));
		// The first four files remain, in their order, and the last two are gone.
		assertEquals(files.subList(0, 4), GuiDomainNotifier.recentFiles());
		for (int i = 0; i < files.size(); i++)
			assertEquals(files.get(i), i < 4, listed("File", files.get(i)));
	}

	/**
	 * Returns false when item fails its assertion because no such entry exists; any other error
	 * still propagates.
	 */
	private static boolean listed(String menu, String text) throws Exception
	{
		try
		{
			item(menu, text);
			return true;
		}
		catch (AssertionError e)
		{
			return false;
		}
	}

	@Test
	public void aiPassResignSetsWhatTheAIDoesWhenTheResultIsProved() throws Exception
	{
		// Resign starts off, so one press of its box turns it on.
		Context.put("resignWhenHopeless", false);
		Click click = click(item("Settings", "AI Pass/Resign..."));
		JDialog dialog = click.dialog();
		press(dialog, ToggleOption.ResignWhenHopeless.displayName());
		answer(dialog, null);
		click.await();
		assertTrue(ToggleOption.ResignWhenHopeless.getValue());
		// Pressing one box leaves PassWhenHopeless off.
		assertFalse(ToggleOption.PassWhenHopeless.getValue());
	}

	@Test
	public void displayTogglesChangeTheBoardDrawn() throws Exception
	{
		// Player sides and handicaps are drawn on the boards that have them: Crosshairs and Go.
		String[] games = { REVERSI, "mgl/ST/Crosshairs.mgl", "mgl/Classic/Go.mgl" };
		// Row i holds the toggles tried on games[i]; the first row is tried on Reversi.
		ToggleOption[][] toggles = { { ToggleOption.ShowBoardLabels, ToggleOption.ShowInnerBoardLabels, ToggleOption.ShowAdjacencies,
				ToggleOption.ShowBoard, ToggleOption.ShowGrid, ToggleOption.ShowOrder, ToggleOption.FlipView, ToggleOption.ShowLast,
				ToggleOption.ShowAvailable }, { ToggleOption.ShowPlayerSides }, { ToggleOption.ShowHandicaps } };
		// Go's star points are not hidden under the highlights of the available moves.
		boolean available = ToggleOption.ShowAvailable.getValue();
		set(ToggleOption.ShowAvailable, false);
		try
		{
			for (int i = 0; i < games.length; i++)
			{
				DomainWrapper dw = load(games[i]);
				// One legal move is played, so the board has a move on it before the plain image
				// is taken.
				dw.domain().generateActions();
				dw.applyAction(dw.domain().actionDescription(0));
				BufferedImage plain = image();
				for (ToggleOption t : toggles[i])
				{
					boolean before = t.getValue();
					// Each click flips the toggle. The second click flips it back, and the board
					// must then match plain pixel for pixel.
					click(item("Settings", t.displayName())).await();
					assertEquals(t.name(), !before, t.getValue());
					assertFalse(t.name() + " changes the board", same(plain, image()));
					click(item("Settings", t.displayName())).await();
					assertTrue(t.name() + " off again", same(plain, image()));
				}
			}
		}
		finally
		{
			set(ToggleOption.ShowAvailable, available);
			// Leaves Reversi loaded even when an assertion fails.
			load(REVERSI);
		}
	}

	/** The board as drawn now. */
	private static BufferedImage image() throws Exception
	{
		DomainView view = (DomainView) Context.get("domainView");
		return onEdt(() -> {
			// Repaints at once, so the image reflects the settings as they are now and not a stale
			// paint.
			view.paintImmediately(view.getBounds());
			return view.getImage();
		});
	}

	/**
	 * Compares every pixel of a with b at the same point; the size comes from a alone.
	 */
	private static boolean same(BufferedImage a, BufferedImage b)
	{
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					return false;
		return true;
	}

	/** Sets the toggle as a click on its Settings item does. */
	private static void set(ToggleOption t, boolean on) throws Exception
	{
		// Clicks only when the value differs, so calling set twice with the same value is
		// harmless; the assertion confirms the result.
		if (t.getValue() != on)
			click(item("Settings", t.displayName())).await();
		assertEquals(t.name(), on, t.getValue());
	}

	/** @return the main window as the program builds it at its next start, with the settings now stored */
	private static JFrame nextStart() throws Exception
	{
		MainWindowDriver.close();
		// MainWindow runs as a Runnable on the event thread and registers the frame it builds
		// under "mainWindow".
		SwingUtilities.invokeAndWait(new MainWindow());
		return (JFrame) Context.get("mainWindow");
	}

	/** Closes the window of nextStart and opens the test's own (every menu) again. */
	private static void backToTestWindow() throws Exception
	{
		MainWindowDriver.close();
		MainWindowDriver.open();
	}

	@Test
	public void feedbackPanelTogglesChooseTheSideBarsTabsAtTheNextStart() throws Exception
	{
		ToggleOption[] panels = { ToggleOption.ShowRules, ToggleOption.ShowHistory, ToggleOption.ShowSearchTable,
				ToggleOption.ShowSearchTree, ToggleOption.ShowABFeedback };
		// The tab titles the five toggles control; all of them must show when the toggles are on
		// and none when they are off.
		List<String> tabs = Arrays.asList("Rules", "History", "Analysis", "Tree", "AB Live");
		for (boolean on : new boolean[] { true, false })
		{
			for (ToggleOption t : panels)
				set(t, on);
			JFrame next = nextStart();
			try
			{
				// Tab titles are read on the event thread.
				List<String> shown = onEdt(() -> {
					JTabbedPane bar = MainWindowDriver.find(next.getContentPane(), TabbedSideBar.class);
					List<String> titles = new ArrayList<>();
					for (int i = 0; i < bar.getTabCount(); i++)
						titles.add(bar.getTitleAt(i));
					return titles;
				});
				for (String tab : tabs)
					assertEquals(tab + " in " + shown, on, shown.contains(tab));
			}
			finally
			{
				backToTestWindow();
			}
		}
	}

	@Test
	public void roleShowsOrHidesTheDeveloperMenusAtTheNextStart() throws Exception
	{
		// Starts as SUPER_USER, so each of the two roles chosen is a change.
		Context.put("userRole", "SUPER_USER");
		List<String> developer = Arrays.asList("Analysis(Game)", "Analysis(Position)", "Tuning", "Research", "Debug");
		for (String role : new String[] { "Game Designer:", "User:" })
		{
			Click click = click(item("Settings", "Select Role..."));
			JDialog roles = click.dialog();
			press(roles, role);
			press(roles, "OK");
			// The second dialog is the notice about the next start.
			answer(click.dialog(), null);
			click.await();
			JFrame next = nextStart();
			try
			{
				// Maps each menu's title to the texts of its items; separators and other non-item
				// components are skipped.
				Map<String, List<String>> menus = onEdt(() -> {
					JMenuBar bar = next.getJMenuBar();
					Map<String, List<String>> items = new HashMap<>();
					for (int i = 0; i < bar.getMenuCount(); i++)
					{
						List<String> texts = new ArrayList<>();
						for (Component c : bar.getMenu(i).getMenuComponents())
							if (c instanceof JMenuItem)
								texts.add(((JMenuItem) c).getText());
						items.put(bar.getMenu(i).getText(), texts);
					}
					return items;
				});
				// Only the Game Designer role expects the developer menus.
				boolean designer = role.startsWith("Game");
				for (String menu : developer)
					assertEquals(role + " " + menus.keySet(), designer, menus.containsKey(menu));
				// The developer's items of the menus every role has: the designer's only, none that no role may see.
				List<String> help = menus.get("Help/Info");
				assertEquals(role + " " + help, designer, help.contains("API Documentation (Javadoc)..."));
				assertEquals(role + " " + help, designer, help.contains("Documented Definitions..."));
				// Class Description shows for neither role.
				assertFalse(role + " " + help, help.contains("Class Description..."));
				assertEquals(role + " " + menus.get("Reports"), designer, menus.get("Reports").contains("Performance Test (all games)..."));
			}
			finally
			{
				backToTestWindow();
			}
		}
	}

	@Test
	public void automaticMoveTogglesMakeTheMoveWithoutAClickOrWaitForIt() throws Exception
	{
		ActorInterface player1 = ActorManager.aiForPlayer(1);
		// The games played to their end show no animation over the board.
		Context.put("endAnimation", AnimationFactory.NONE);
		try
		{
			// Two humans, so no AI moves unless AutoAiMove is tested below.
			ActorManager.setActor(1, new Human());
			ActorManager.setActor(2, new Human());
			set(ToggleOption.AutoAiMove, false);
			// Noughts and crosses: after these moves the ninth (c3) is forced.
			String[] toForced = { "a1", "b2", "a2", "a3", "b3", "b1", "c1", "c2" };
			// Reversi: after these moves the side to move can only pass.
			String[] toPass = { "f5", "f6", "f7", "g7", "d3", "f8", "h8", "h6" };
			// Only one automatic option is on at a time. With AutoForcedMove on, the eight Noughts
			// moves are followed by the forced ninth, giving 9; with it off the count stays 8.
			for (boolean on : new boolean[] { false, true })
			{
				set(ToggleOption.AutoForcedPass, false);
				set(ToggleOption.AutoForcedMove, on);
				assertEquals(on ? 9 : 8, movesAfter(NOUGHTS, toForced).historyCount());
				set(ToggleOption.AutoForcedMove, false);
				set(ToggleOption.AutoForcedPass, on);
				assertEquals(on ? 9 : 8, movesAfter(REVERSI, toPass).historyCount());
			}

			// The AI answers the human's move by itself, or waits.
			Map<String, Object> config = new HashMap<>();
			// A short search keeps the AI's answer quick.
			config.put("maxSearchSecs", 0.05);
			for (boolean on : new boolean[] { false, true })
			{
				set(ToggleOption.AutoAiMove, on);
				load(NOUGHTS);
				// The MC actor is set after the load, so it plays the newly loaded game.
				ActorManager.setActor(2, ActorManager.actorFromConfig(config, "search.MC", false));
				// A null game means the moves go to the game already loaded.
				DomainWrapper dw = movesAfter(null, "b2");
				// An answer takes about 0.15 s (the search and the least pause between moves).
				for (int i = 0; i < (on ? 200 : 10) && (dw.historyCount() < 2 || ActorManager.isBusy()); i++)
					Thread.sleep(50);
				// Waits until the event thread has run everything queued before it, so an answer
				// already in progress has landed before the count.
				onEdt(() -> null);
				// With the toggle on the AI's reply makes 2 moves, and the wait allows up to 200 ×
				// 50 ms = 10 s. With it off only 10 × 50 ms is waited, and the count stays 1.
				assertEquals(on ? 2 : 1, dw.historyCount());
			}
		}
		finally
		{
			// Player 2 is not restored here; tearDown puts it back.
			ActorManager.setActor(1, player1);
			load(REVERSI);
		}
	}

	private static final String NOUGHTS = "mgl/External/Noughts and Crosses.mgl";

	/**
	 * Plays the moves on the game (loaded unless null), the last as a click on the board plays it.
	 *
	 * @return the game, once that move is made
	 */
	private static DomainWrapper movesAfter(String game, String... moves) throws Exception
	{
		// moves must not be empty, since the last one is read at moves.length - 1.
		DomainWrapper dw = game == null ? Context.getDomainWrapper() : load(game);
		for (int i = 0; i < moves.length - 1; i++)
			dw.applyAction(moves[i]);
		// Only the last move goes through DomainNotifier on the event thread, the path a board
		// click takes, so the automatic options react to it.
		onEdt(() -> {
			DomainNotifier.applyAction(moves[moves.length - 1], null);
			return null;
		});
		return dw;
	}

	@Test
	public void pressingAPieceShowsItsMovesAndDraggingCarriesIt() throws Exception
	{
		Domain dom = load("mgl/Modern/Breakthrough.mgl").domain();
		set(ToggleOption.ShowAvailableFromPos, false);
		set(ToggleOption.DragAndDrop, false);
		// Paints the board once before the piece's position is read from the skin.
		image();
		Game game = (Game) dom;
		// The source cell of the first legal move is a piece that is able to move.
		int from = dom.generateActions().get(0).fromCell(dom);
		XYZ piece = null;
		for (Skin skin : game.skins())
			if (skin instanceof BoardSkin)
				piece = ((BoardSkin) skin).getPositions().get(from);
		try
		{
			// The press stays held while both toggles are tried; the drag is added only before
			// DragAndDrop is tried.
			mouse(MouseEvent.MOUSE_PRESSED, piece.x, piece.y);
			for (ToggleOption t : new ToggleOption[] { ToggleOption.ShowAvailableFromPos, ToggleOption.DragAndDrop })
			{
				if (t == ToggleOption.DragAndDrop)
					mouse(MouseEvent.MOUSE_DRAGGED, piece.x + 30, piece.y + 30);
				BufferedImage off = image();
				set(t, true);
				assertFalse(t.name() + " changes the board", same(off, image()));
				set(t, false);
				assertTrue(t.name() + " off again", same(off, image()));
			}
		}
		finally
		{
			// Releasing where the press began must not play a move, so the history stays empty.
			mouse(MouseEvent.MOUSE_RELEASED, piece.x, piece.y);
			assertEquals(0, Context.getDomainWrapper().historyCount());
			load(REVERSI);
		}
	}

	/** Loads the game as File → Choose game loads it, the board view drawn anew. */
	private static DomainWrapper load(String game) throws Exception
	{
		return onEdt(() -> {
			DomainWrapper dw = DisplayController.setDomainWrapper(game, -1);
			((DomainView) Context.get("domainView")).forceRedraw();
			return dw;
		});
	}

	/** Gives the board view the mouse event at the point, as the mouse does. */
	private static void mouse(int id, int x, int y) throws Exception
	{
		DomainView view = (DomainView) Context.get("domainView");
		onEdt(() -> {
			// A left-button event with one click and no modifiers, sent straight to the view.
			view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	@Test
	public void largeFontsAndControlsAreKeptAndSizeTheDialogs() throws Exception
	{
		// Not in KEYS, so this test saves and restores the value itself.
		Object size = Context.get("useLargeFonts");
		Context.put("useLargeFonts", "NORMAL");
		try
		{
			int normal = thinkingTimeDialogWidth();
			Click click = click(item("Settings", "Use Large Fonts and Controls..."));
			JDialog sizes = click.dialog();
			press(sizes, "LARGE");
			press(sizes, "OK");
			JDialog told = click.dialog();
			assertTrue(MainWindowDriver.text(told), MainWindowDriver.text(told).contains("next time you start"));
			answer(told, null);
			click.await();
			assertEquals("LARGE", Context.get("useLargeFonts"));
			// The stored LARGE size already applies to dialogs opened after it: the same dialog is
			// exactly twice as wide.
			assertEquals(2 * normal, thinkingTimeDialogWidth());
		}
		finally
		{
			Context.put("useLargeFonts", size);
		}
	}

	/**
	 * Opens the thinking-time dialog only to read its width, then dismisses it without a value.
	 */
	private static int thinkingTimeDialogWidth() throws Exception
	{
		Click click = click(item("Settings", "AI Thinking Time..."));
		JDialog dialog = click.dialog();
		int width = dialog.getWidth();
		answer(dialog, null);
		click.await();
		return width;
	}

	@Test
	public void visualiserSettingsDrawTheSearchTree() throws Exception
	{
		Object stored = Context.get("searchVisualiserSettings");
		// Starts with no stored settings, so the first check can see that nothing was stored.
		Context.put("searchVisualiserSettings", null);
		try
		{
			Search search = SearchUtils.namedSearch("MC");
			Map<String, Object> p = search.defaults();
			p.put("quietMode", Boolean.TRUE);
			p.put("maxSearchSecs", 0.05);
			// Quiet mode and a 0.05 s limit keep the search short.
			search.init(p);
			Domain dom = Context.getDomainWrapper().domain();
			// The search runs on a copy, so the loaded game is not changed, and the tree it builds
			// is what gets drawn.
			search.search(null, dom.deepCopy(), null);
			BufferedImage before = tree(search, dom);

			// Closing the window keeps the settings, as Cancel does.
			Click closed = click(item("Settings", "Visualiser Settings, ..."));
			JDialog dialog = closed.dialog();
			onEdt(() -> {
				// Closes the dialog the way the window's close button does.
				dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
				return null;
			});
			closed.await();
			assertNull(Context.get("searchVisualiserSettings"));

			Map<String, Object> values = new HashMap<>();
			values.put("showLabels", Boolean.FALSE);
			values.put("maxNodesPerLevel", 2);
			// The answerer fills the dialog with these values while it is open and stops when the
			// block ends.
			try (SettingsAnswerer answerer = new SettingsAnswerer(values))
			{
				click(item("Settings", "Visualiser Settings, ...")).await();
			}
			assertEquals(Boolean.FALSE, ((Map<?, ?>) Context.get("searchVisualiserSettings")).get("showLabels"));
			// With labels off and two nodes per level, the tree must draw differently.
			assertFalse(same(before, tree(search, dom)));
		}
		finally
		{
			Context.put("searchVisualiserSettings", stored);
		}
	}

	/** The tree the side bar's Tree tab draws for the search. */
	private static BufferedImage tree(Search search, Domain dom) throws Exception
	{
		// Draws the view off screen at 300 × 300, the same size each time, so two drawings can be
		// compared.
		return onEdt(() -> {
			MoveAnalysisTreeView view = new MoveAnalysisTreeView();
			view.setSize(300, 300);
			view.setRoot(search, dom);
			BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_ARGB);
			Graphics g = image.getGraphics();
			view.paint(g);
			g.dispose();
			return image;
		});
	}
}

/*
 * Drives the online-play client's Swing windows against a StandInGameServer that is started afresh
 * for each test, with RemoteCalls pointed at it and its old server URL put back afterwards. Every
 * test begins with three games: 1 alice v bob with alice to move, 2 bob v alice with bob to move,
 * and 3 alice v bob already won by alice. A click is queued on the event thread through a
 * FutureTask without waiting, so the test thread stays free to answer any modal dialog the click
 * opens; the test then waits on that task with a time limit. Reads of component state go through
 * invokeAndWait, so they see what the event thread has already done.
 */
package gui;

import static aiai.gui.WindowDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.Game;
import aiai.core.graphics.XYZ;
import aiai.core.skin.Skin;
import aiai.core.world.board.BoardSkin;

import gui.game.AddNoteAction;
import gui.game.ClaimAction;
import gui.game.CloseAction;
import gui.game.MoveChooser;
import gui.game.MovePickerAction;
import gui.game.NextAction;
import gui.game.PrevAction;
import gui.game.RemoteGameViewOrEdit;
import gui.game.ResignAction;
import gui.game.RulesAction;
import gui.game.SaveAsAction;
import gui.game.SendMessageAction;
import gui.game.ToEndAction;
import gui.game.ToStartAction;
import gui.game.UploadAction;
import gui.game.ViewOrEditGameDlg;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import remote.Identity;
import remote.RemoteCalls;
import server.StandInGameServer;
import utility.MessageAndGamePoller;

/**
 * The online-play client against the stand-in game server, each job run as its windows run it:
 * log in, the lists, open and step, move and upload, message and note, save as, resign and claim.
 */
public class OnlineClientTest
{
	/**
	 * The one game definition behind every instance on the server, and behind the locally played
	 * reference game.
	 */
	private static final String GAME = "mgl/External/Noughts and Crosses.mgl";
	/**
	 * Taken from the look and feel rather than written out, so matching the OK button by its text
	 * holds under any locale.
	 */
	private static final String OK = UIManager.getString("OptionPane.okButtonText");

	/**
	 * Gives each test a new directory that JUnit deletes afterwards; Save As writes its file
	 * there.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Built in each startServer and stopped in each stopServer, so no test sees another's games or
	 * users.
	 */
	private StandInGameServer server;
	private String oldUrl;
	/** Game 3: alice won it with a1, a2, b1, b2, c1 */
	private DomainWrapper won;

	/**
	 * Runs once, before any test, and gives this JVM a user name built from the nano-time clock,
	 * so each run has its own.
	 */
	@BeforeClass
	public static void noUserFiles()
	{
		System.setProperty("user.name", "aiai-test-" + System.nanoTime());
	}

	/**
	 * Game 1 alice v bob (alice to move), game 2 bob v alice (bob to move, claimable at once), game
	 * 3 finished.
	 */
	@Before
	public void startServer() throws Exception
	{
		// The three instances get ids 1, 2 and 3 in the order they are added, which is the order
		// the list rows expect.
		server = new StandInGameServer(0);
		server.addUser("alice", "pw");
		server.addUser("bob", "pw");
		server.addInstance(GAME, "alice", "bob");
		server.addInstance(GAME, "bob", "alice");
		int id = server.addInstance(GAME, "alice", "bob");
		server.start(0);
		oldUrl = RemoteCalls.getServerUrl();
		RemoteCalls.setServerUrl(server.url());
		// The reference game: the first player takes a1, b1 and c1 while the other takes a2 and
		// b2, so the line is made on move 5.
		won = new DomainWrapper(GAME, -1, -1, null, false);
		for (String move : new String[] { "a1", "a2", "b1", "b2", "c1" })
			won.applyAction(move);
		// Uploads the reference game as game 3, and stops the setup at once if the server refuses
		// it, so a later failure is not blamed on the windows.
		assertTrue(RemoteCalls.uploadMoves("alice", "pw", id, won.fullMglDescription(true), won.stateDescription(), 2, true).isSuccess());
	}

	@After
	public void stopServer() throws Exception
	{
		// Logs out before the window goes, so nothing left over runs as the last test's user.
		Identity.logout();
		SwingUtilities.invokeAndWait(() -> {
			if (Main.mainWindow != null)
			{
				// the poller of a log in goes on; its counts no longer reach this window
				MessageAndGamePoller.removeFromListeners(Main.mainWindow);
				Main.mainWindow.dispose();
			}
			// Cleared even when no window was open, so the next test builds its main window from
			// scratch.
			Main.mainWindow = null;
			// a dialog left open by a failed test
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && ((JDialog) w).isModal() && w.isShowing())
					w.dispose();
		});
		// The server stops first, then the URL goes back, so no late call reaches the restored
		// address.
		server.stop();
		RemoteCalls.setServerUrl(oldUrl);
	}

	/** The user's main window, as after the user's log in */
	private static void loggedIn(String user) throws Exception
	{
		// The credentials must be in place before the window is built, so the list refresh below
		// runs as this user.
		Identity.setCredentials(user, "pw");
		// Any earlier main window is disposed, so Main.mainWindow stays the only one the helpers
		// search; invokeAndWait returns only once the window is built and its refresh has been
		// asked for.
		SwingUtilities.invokeAndWait(() -> {
			if (Main.mainWindow != null)
				Main.mainWindow.dispose();
			Main.mainWindow = new MainWindow();
			Main.mainWindow.setVisible(true);
			Main.mainWindow.refreshLists();
		});
	}

	/** Clicks the main window's Game menu item. */
	private static FutureTask<Void> menu(String text)
	{
		// Searches only the first menu of the bar; getItem gives null for a separator, hence the
		// check below.
		JMenu m = Main.mainWindow.getJMenuBar().getMenu(0);
		for (int i = 0; i < m.getItemCount(); i++)
			if (m.getItem(i) != null && m.getItem(i).getText().equals(text))
				return later(m.getItem(i)::doClick);
		throw new AssertionError("no menu item " + text);
	}

	/** Runs r on the event thread, as a click does, without waiting for it. */
	private static FutureTask<Void> later(Runnable r)
	{
		// A failure in the queued code is kept by the task and thrown from get as an
		// ExecutionException, so it fails the test.
		FutureTask<Void> task = new FutureTask<>(r, null);
		SwingUtilities.invokeLater(task);
		return task;
	}

	/** Clicks the button of the window's tool bar that runs the given action. */
	private static FutureTask<Void> click(Container window, Class<?> action)
	{
		// Buttons are matched by the class of their action, not their text, so icon-only tool bar
		// buttons are found; the first match wins.
		for (AbstractButton b : find(window, AbstractButton.class))
			if (action.isInstance(b.getAction()))
				return later(b::doClick);
		throw new AssertionError("no button for " + action.getSimpleName());
	}

	/** @return whether the window's button for the action can be pressed */
	private static boolean enabled(Container window, Class<?> action)
	{
		for (AbstractButton b : find(window, AbstractButton.class))
			if (action.isInstance(b.getAction()))
				return b.isEnabled();
		throw new AssertionError("no button for " + action.getSimpleName());
	}

	/**
	 * Waits for the modal dialog, types the texts into its text fields in turn and presses its
	 * button labelled button.
	 *
	 * @return the option pane's message, or the dialog's title
	 */
	private static String answer(String button, String... texts) throws Exception
	{
		// Polls every 50 ms for at most 20 seconds; the one-element array lets the event-thread
		// lambda hand back its result.
		long end = System.currentTimeMillis() + 20000;
		String[] shown = { null };
		while (shown[0] == null)
		{
			assertTrue("no dialog to answer with " + button, System.currentTimeMillis() < end);
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {
				// Only the first showing modal dialog is handled on each pass; its text fields are
				// filled in the order find gives them, and more texts than fields throws.
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && ((JDialog) w).isModal() && w.isShowing())
					{
						List<JTextField> fields = find(w, JTextField.class);
						for (int i = 0; i < texts.length; i++)
							fields.get(i).setText(texts[i]);
						List<JOptionPane> panes = find(w, JOptionPane.class);
						// A file chooser or other dialog with no option pane yields its title
						// instead, e.g. "Enter Message" for the input prompt.
						shown[0] = panes.isEmpty() ? ((JDialog) w).getTitle() : String.valueOf(panes.get(0).getMessage());
						for (JButton b : find(w, JButton.class))
							if (button.equals(b.getText()))
								b.doClick();
						// Once a dialog is found, shown is set and the loop ends, whether or not a
						// button matched.
						return;
					}
			});
		}
		return shown[0];
	}

	/** Opens the game on the row of the main window's list (0 current, 1 finished) with Open. */
	private static ViewOrEditGameDlg open(int list, int row) throws Exception
	{
		// The tab is switched before the row is selected, because list picks both the tab and that
		// tab's table.
		SwingUtilities.invokeAndWait(() -> {
			find(Main.mainWindow, JTabbedPane.class).get(0).setSelectedIndex(list);
			find(Main.mainWindow, JTable.class).get(list).setRowSelectionInterval(row, row);
			for (JButton b : find(Main.mainWindow, JButton.class))
				if (b.getText().equals("Open"))
					b.doClick();
		});
		return window(ViewOrEditGameDlg.class);
	}

	/** Waits for a showing window of the type. */
	private static <T extends Window> T window(Class<T> type) throws Exception
	{
		// Polls every 50 ms for at most 20 seconds and returns the first showing window of the
		// type.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			List<T> shown = new ArrayList<>();
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (type.isInstance(w) && w.isShowing())
						shown.add(type.cast(w));
			});
			if (!shown.isEmpty())
				return shown.get(0);
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The rows of the main window's list (0 current, 1 finished), once the event thread is idle. */
	private static List<String> rows(int list) throws Exception
	{
		// Cells are joined with " | ", so a row reads like "1 | Noughts and Crosses | alice v bob
		// | your move".
		List<String> rows = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			JTable t = find(Main.mainWindow, JTable.class).get(list);
			for (int r = 0; r < t.getRowCount(); r++)
			{
				List<String> cells = new ArrayList<>();
				for (int c = 0; c < t.getColumnCount(); c++)
					cells.add(String.valueOf(t.getValueAt(r, c)));
				rows.add(String.join(" | ", cells));
			}
		});
		return rows;
	}

	private static String text(Container c, Class<? extends Component> type) throws Exception
	{
		String[] text = { null };
		SwingUtilities.invokeAndWait(() -> {
			Component found = find(c, type).get(0);
			// Any type other than JLabel or JTextArea fails here with a ClassCastException.
			text[0] = found instanceof JLabel ? ((JLabel) found).getText() : ((JTextArea) found).getText();
		});
		return text[0];
	}

	@Test(timeout = 60000)
	public void logInRefusesAWrongPasswordThenListsTheUsersGames() throws Exception
	{
		Main.main(new String[] { "--server", server.url() });
		// The first dialog is the log-in prompt; the wrong password then brings up the error
		// message answered next.
		answer(OK, "alice", "wrong");
		assertEquals("Log in failed (403): bad credentials", answer(OK));
		// An empty task flushes the events already queued, so the label and lists below show the
		// failed log-in.
		SwingUtilities.invokeAndWait(() -> {});
		assertFalse(Identity.isLoggedIn());
		assertEquals("Not logged in", text(Main.mainWindow.getContentPane(), JLabel.class));
		assertEquals(Arrays.asList(), rows(0));

		FutureTask<Void> login = menu("Log in...");
		answer(OK, "alice", "pw");
		// The menu click returns only after the dialog is answered and the log-in it started has
		// finished.
		login.get(20, TimeUnit.SECONDS);
		assertEquals("Online games: alice", Main.mainWindow.getTitle());
		assertEquals("alice: your move in 1 game(s), 0 unread message(s)", text(Main.mainWindow.getContentPane(), JLabel.class));
		assertEquals(Arrays.asList("1 | Noughts and Crosses | alice v bob | your move",
				"2 | Noughts and Crosses | bob v alice | bob to move"), rows(0));
		assertEquals(Arrays.asList("3 | Noughts and Crosses | alice v bob | " + won.stateDescription()), rows(1));
	}

	@Test(timeout = 60000)
	public void gamesOnServerListsTheCatalogueAndShowsTheRulesOfTheOnePicked() throws Exception
	{
		// Added after the server starts, so the catalogue offers two games, in the order they were
		// added.
		server.addGame("mgl/Classic/Reversi.mgl");
		loggedIn("alice");
		FutureTask<Void> list = menu("Games on server...");
		SelectActiveGameDlg select = window(SelectActiveGameDlg.class);
		JComboBox<?> box = find(select, JComboBox.class).get(0);
		assertEquals("Noughts and Crosses (" + GAME + "), Reversi (mgl/Classic/Reversi.mgl)", box.getItemAt(0) + ", " + box.getItemAt(1));
		SwingUtilities.invokeAndWait(() -> box.setSelectedIndex(1));
		answer("OK");
		list.get(20, TimeUnit.SECONDS);
		assertTrue(find(window(RulesDlg.class), JEditorPane.class).get(0).getText().contains("Place a disc so that it brackets a line"));
	}

	@Test(timeout = 60000)
	public void openedGameStepsThroughItsMoves() throws Exception
	{
		loggedIn("alice");
		// Row 0 of the finished list is game 3, the reference game, opened at its last move.
		ViewOrEditGameDlg game = open(1, 0);
		assertEquals(5, game.dw().historyCount());
		assertEquals("Move 5: " + won.stateDescription(), text(game.getContentPane(), JLabel.class));

		click(game, ToStartAction.class).get(20, TimeUnit.SECONDS);
		assertEquals(0, game.dw().historyCount());
		assertEquals("Move 0: White to move", text(game.getContentPane(), JLabel.class));
		click(game, NextAction.class).get(20, TimeUnit.SECONDS);
		click(game, NextAction.class).get(20, TimeUnit.SECONDS);
		assertEquals(Arrays.asList("a1", "a2"), Arrays.asList(game.dw().movesSoFar()));
		click(game, ToEndAction.class).get(20, TimeUnit.SECONDS);
		assertTrue(game.dw().isTerminal());
		// Stepping back from move 5 undoes alice's c1, so the label shows her, the first player,
		// to move again.
		click(game, PrevAction.class).get(20, TimeUnit.SECONDS);
		assertEquals(4, game.dw().historyCount());
		assertEquals("Move 4: White to move", text(game.getContentPane(), JLabel.class));
	}

	@Test(timeout = 60000)
	public void movesPickedFromTheListOrClickedOnTheBoardAreUploadedToTheOpponent() throws Exception
	{
		loggedIn("alice");
		ViewOrEditGameDlg game = open(0, 0);
		// Upload stays off until a move has been made that the server has not seen.
		assertFalse(enabled(game, UploadAction.class));
		FutureTask<Void> pick = click(game, MovePickerAction.class);
		JList<?> moves = find(window(MoveChooser.class), JList.class).get(0);
		SwingUtilities.invokeAndWait(() -> moves.setSelectedValue("b2", true));
		answer("Make move");
		pick.get(20, TimeUnit.SECONDS);
		assertEquals("Move 1: moves not uploaded yet", text(game.getContentPane(), JLabel.class));
		assertTrue(enabled(game, UploadAction.class));
		click(game, UploadAction.class).get(20, TimeUnit.SECONDS);
		assertTrue(text(game, JTextArea.class).endsWith("* Moves sent for #1 (Noughts and Crosses)\n"));
		assertFalse(enabled(game, UploadAction.class));
		click(game, CloseAction.class).get(20, TimeUnit.SECONDS);
		// After the upload the opponent is to move, so alice's row now names bob.
		assertEquals("1 | Noughts and Crosses | alice v bob | bob to move", rows(0).get(0));

		loggedIn("bob");
		game = open(0, 0);
		RemoteGameViewOrEdit board = find(game, RemoteGameViewOrEdit.class).get(0);
		// The board is painted on the event thread before its skin's positions are read below.
		SwingUtilities.invokeAndWait(() -> board.paintImmediately(board.getBounds()));
		Game g = (Game) game.dw().domain();
		XYZ a1 = null;
		// The position of a1 is looked up through its cell id in the board skin; with several
		// board skins the last one found wins.
		for (Skin skin : g.skins())
			if (skin instanceof BoardSkin)
				a1 = ((BoardSkin) skin).getPositions().get(g.topology().descriptionToCell("a1").cellId);
		// A press and then a release, each with one click of the first button at a1's point,
		// dispatched on the event thread.
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
		{
			MouseEvent e = new MouseEvent(board, id, System.currentTimeMillis(), 0, a1.x, a1.y, 1, false, MouseEvent.BUTTON1);
			SwingUtilities.invokeAndWait(() -> board.dispatchEvent(e));
		}
		assertEquals(Arrays.asList("b2", "a1"), Arrays.asList(game.dw().movesSoFar()));
		click(game, UploadAction.class).get(20, TimeUnit.SECONDS);
		click(game, CloseAction.class).get(20, TimeUnit.SECONDS);

		// Back as alice, game 1 shows her to move, with both uploaded moves in order.
		loggedIn("alice");
		assertEquals("1 | Noughts and Crosses | alice v bob | your move", rows(0).get(0));
		assertEquals(Arrays.asList("b2", "a1"), Arrays.asList(open(0, 0).dw().movesSoFar()));
	}

	@Test(timeout = 60000)
	public void messageAndNoteShowInTheGamesChat() throws Exception
	{
		loggedIn("alice");
		ViewOrEditGameDlg game = open(0, 0);
		FutureTask<Void> send = click(game, SendMessageAction.class);
		// The first answer returns the input prompt's title; the second returns the confirmation
		// that follows.
		assertEquals("Enter Message", answer(OK, "hello bob & co"));
		assertEquals("Message players: done", answer(OK));
		send.get(20, TimeUnit.SECONDS);
		FutureTask<Void> note = click(game, AddNoteAction.class);
		assertEquals("Enter Note", answer(OK, "NOTE: b2 next"));
		assertEquals("Add note: done", answer(OK));
		note.get(20, TimeUnit.SECONDS);
		String chat = text(game, JTextArea.class);
		// Each chat line begins with one token that has no spaces, then the sender; a note is
		// marked "(note)", and the "&" comes through as typed.
		assertTrue(chat, chat.matches("\\S+ alice: hello bob & co\n\\S+ alice \\(note\\): NOTE: b2 next\n"));
	}

	@Test(timeout = 60000)
	public void saveAsWritesTheFinishedGame() throws Exception
	{
		loggedIn("alice");
		ViewOrEditGameDlg game = open(1, 0);
		FutureTask<Void> save = click(game, SaveAsAction.class);
		// Saved under a name with no extension; the saved game is read back from the same path
		// with ".mgs" added.
		File file = new File(tmp.getRoot(), "won");
		answer(UIManager.getString("FileChooser.saveButtonText"), file.getPath());
		save.get(20, TimeUnit.SECONDS);
		DomainWrapper saved = new DomainWrapper(file.getPath() + ".mgs", -1, -1, null, false);
		assertEquals(Arrays.asList(won.movesSoFar()), Arrays.asList(saved.movesSoFar()));
		assertEquals(won.stateDescription(), saved.stateDescription());
	}

	@Test(timeout = 60000)
	public void resignAndClaimEndTheGames() throws Exception
	{
		loggedIn("alice");
		ViewOrEditGameDlg game = open(0, 0);
		FutureTask<Void> resign = click(game, ResignAction.class);
		// Resigning first asks for confirmation, answered with the look and feel's Yes text.
		assertEquals("This will end the game. Are you sure?", answer(UIManager.getString("OptionPane.yesButtonText")));
		assertEquals("You have successfully resigned from game #1 (Noughts and Crosses)", answer(OK));
		resign.get(20, TimeUnit.SECONDS);
		assertFalse(game.isDisplayable());

		// With game 1 finished, row 0 of the current list is now game 2, which alice can claim at
		// once.
		game = open(0, 0);
		FutureTask<Void> claim = click(game, ClaimAction.class);
		assertEquals("Claim #2 : done", answer(OK));
		claim.get(20, TimeUnit.SECONDS);
		assertFalse(game.isDisplayable());
		assertEquals(Arrays.asList(), rows(0));
		assertEquals(Arrays.asList("1 | Noughts and Crosses | alice v bob | alice resigned",
				"2 | Noughts and Crosses | bob v alice | alice claimed the game (slow play)",
				"3 | Noughts and Crosses | alice v bob | " + won.stateDescription()), rows(1));
	}

	@Test(timeout = 60000)
	public void refreshListsANewGameAndLogOutEmptiesTheWindow() throws Exception
	{
		loggedIn("alice");
		// Added while alice is logged in, so it gets id 4 and shows only after Refresh.
		server.addInstance(GAME, "bob", "alice");
		menu("Refresh").get(20, TimeUnit.SECONDS);
		assertEquals(Arrays.asList("1 | Noughts and Crosses | alice v bob | your move", "2 | Noughts and Crosses | bob v alice | bob to move",
				"4 | Noughts and Crosses | bob v alice | bob to move"), rows(0));

		// Logging out resets the title and clears both lists without closing the main window.
		menu("Log out").get(20, TimeUnit.SECONDS);
		assertFalse(Identity.isLoggedIn());
		assertEquals("Online games", Main.mainWindow.getTitle());
		assertEquals("Not logged in", text(Main.mainWindow.getContentPane(), JLabel.class));
		assertEquals(Arrays.asList(), rows(0));
		assertEquals(Arrays.asList(), rows(1));
	}

	@Test(timeout = 60000)
	public void rulesButtonShowsTheRulesOfTheOpenGame() throws Exception
	{
		loggedIn("alice");
		ViewOrEditGameDlg game = open(0, 0);
		// Rules opens the rules window for the game in the open dialog, here Noughts and Crosses.
		click(game, RulesAction.class).get(20, TimeUnit.SECONDS);
		String rules = find(window(RulesDlg.class), JEditorPane.class).get(0).getText();
		assertTrue(rules, rules.contains("Two players take turns to mark the empty squares of a 3x3 grid."));
		assertTrue(rules, rules.contains("Click an empty square to mark it."));
	}
}

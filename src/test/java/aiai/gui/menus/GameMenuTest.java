/*
 * Drives game-menu actions against the game held in Context. Most tests load a game through
 * DisplayController.setDomainWrapper and then either call a listener directly or start it with
 * WindowDriver.click. A started listener runs while the test thread waits for its dialog with
 * await, sets fields inside invokeAndWait, presses a button and joins the future through done. The
 * tests share global state: the current domain wrapper, the ActorManager actors, and a board view
 * made once for the class. Some tests switch to another game and reload Reversi in a finally
 * block, so later tests find it current.
 */
package aiai.gui.menus;

import static aiai.gui.WindowDriver.await;
import static aiai.gui.WindowDriver.click;
import static aiai.gui.WindowDriver.find;
import static aiai.gui.WindowDriver.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.event.WindowEvent;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import aiai.Context;
import aiai.DisplayController;
import aiai.analysis.game.naviadratp.NaviaDratpHelper;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.ParametersDialog;
import aiai.core.domain.game.Game;
import aiai.core.graphics.drawable.Drawer;
import aiai.gui.BrowseCatcher;
import aiai.gui.DialogAnswerer;
import aiai.gui.DomainView;
import aiai.gui.RulesPane;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;
import aiai.gui.actor.Human;
import aiai.gui.dialogue.MoveChooser;
import aiai.gui.dialogue.NaviaDratpArmySelection;
import aiai.gui.dialogue.NaviaDratpRandomArmySelection;
import aiai.gui.dialogue.ReviewGame;
import aiai.gui.dialogue.RulesDlg;
import aiai.gui.dialogue.SantoriniPowerSelection;
import aiai.gui.menus.optionprovider.Jotunheim.JotunheimGameOption;
import aiai.gui.menus.optionprovider.Santorini.SantoriniGameOption;
import aiai.gui.menus.optionprovider.game.AvailableActionsOption;
import aiai.gui.menus.optionprovider.game.NaviaDratpGameOption;
import aiai.gui.menus.optionprovider.game.NaviaDratpRandomGameOption;
import aiai.gui.menus.optionprovider.game.ReviewGameOption;
import aiai.gui.menus.optionprovider.game.SetBoardSizeOption;
import aiai.gui.menus.optionprovider.game.SetGameParameters;
import aiai.gui.menus.optionprovider.game.ShowGameRulesOption;
import aiai.gui.menus.optionprovider.game.UndoGameOption;
import aiai.gui.utility.Listeners;
import game.Jotunheim.JotunheimGame;
import game.NaviaDratp2.Constants;
import game.NaviaDratp2.NaviaDratpGame;
import game.santorini.Santorini;

/**
 * Game menu and status-bar jobs, each run as the menu runs it on a loaded game. Items that open a
 * dialog run on the event thread; the test fills in the dialog and presses its buttons.
 */
public class GameMenuTest
{
	/**
	 * This path is loaded by the tests and is also the file name and title suffix they expect
	 * after a restart.
	 */
	private static final String REVERSI = "mgl/Classic/Reversi.mgl";

	/**
	 * Set only when startUp built the view itself, so tearDown clears the Context entry only for a
	 * view this class added.
	 */
	private static DomainView createdView;

	@BeforeClass
	public static void startUp()
	{
		// A distinct user name for each run, taken from the nanosecond clock.
		System.setProperty("user.name", "aiai-test-" + System.nanoTime());
		// The items redraw the main window's board view.
		if (Context.get("domainView") == null)
			createdView = new DomainView(400, 400);
	}

	@AfterClass
	public static void tearDown()
	{
		// A view that was already registered before the class ran is left in place.
		if (createdView != null)
			Context.put("domainView", null);
	}

	/** Loads Reversi and plays its first moves. */
	private static DomainWrapper reversiAfter(int moves) throws Exception
	{
		// Makes Reversi the current game, so listeners that read Context act on this wrapper.
		DomainWrapper dw = DisplayController.setDomainWrapper(REVERSI, -1);
		for (int i = 0; i < moves; i++)
			dw.applyAction(dw.domain().actionDescription(0));
		return dw;
	}

	private static void done(CompletableFuture<Void> job) throws Exception
	{
		// A listener that never returns fails the test with a TimeoutException after 20 seconds
		// instead of hanging the run.
		job.get(20, TimeUnit.SECONDS);
	}

	@Test
	public void restartWithSameOrNewSeedKeepsTheGamesFile() throws Exception
	{
		DisplayController.setDomainWrapper(REVERSI, -1);
		DomainWrapper before = Context.getDomainWrapper();
		before.applyAction(before.domain().actionDescription(0));
		// With a move played, restarting may ask for confirmation; the answerer is set to reply
		// Yes.
		try (DialogAnswerer yes = new DialogAnswerer(JOptionPane.YES_OPTION))
		{
			// The listener runs on the test thread with a null event, so it must not read the
			// event.
			Listeners.restart().actionPerformed(null);
			DomainWrapper restarted = Context.getDomainWrapper();
			// Restart builds a new wrapper rather than clearing the old one, and that wrapper
			// keeps the game's file.
			assertNotSame(before, restarted);
			assertEquals(0, restarted.actionHistory().length);
			assertTrue(restarted.titleDescription().endsWith("(" + REVERSI + ")"));
			assertEquals(REVERSI, restarted.getFileName());

			// Reseeding also replaces the wrapper and keeps the same file name.
			Listeners.reseed().actionPerformed(null);
			assertNotSame(restarted, Context.getDomainWrapper());
			assertTrue(Context.getDomainWrapper().titleDescription().endsWith("(" + REVERSI + ")"));
			assertEquals(REVERSI, Context.getDomainWrapper().getFileName());
		}
	}

	@Test
	public void undoTakesBackAMoveAndRedoReplaysIt() throws Exception
	{
		DomainWrapper dw = reversiAfter(1);
		String first = dw.movesSoFar()[0];
		// The position hash after one move lets the test check that undo restores the board
		// itself, not only the move list.
		long afterFirst = dw.domain().hash();
		dw.applyAction(dw.domain().actionDescription(0));
		String second = dw.movesSoFar()[1];

		// The option acts on the current wrapper, which is dw.
		new UndoGameOption().toListener().actionPerformed(null);
		assertArrayEquals(new String[] { first }, dw.movesSoFar());
		assertEquals(afterFirst, dw.domain().hash());

		// Redo replays the move that undo took back.
		Listeners.redo().actionPerformed(null);
		assertArrayEquals(new String[] { first, second }, dw.movesSoFar());
	}

	@Test
	public void undoAfterAMoveRefusedAtTheEndTakesBackTheLastMovePlayed() throws Exception
	{
		DomainWrapper dw = DisplayController.setDomainWrapper(REVERSI, -1);
		while (!dw.isTerminal())
			dw.applyAction(dw.domain().actionDescription(0));
		String[] played = dw.movesSoFar();
		try
		{
			// A move after the end must be refused with UnsupportedOperationException and must not
			// enter the history.
			dw.applyAction("Pass");
			fail("a move after the end");
		}
		catch (UnsupportedOperationException expected)
		{
			// refused
		}

		new UndoGameOption().toListener().actionPerformed(null);
		// Undo then drops the last real move; for example, a 60-move game leaves 59.
		assertArrayEquals(Arrays.copyOf(played, played.length - 1), dw.movesSoFar());
	}

	@Test
	public void gameParametersRebuildTheGameWithTheChosenPowers() throws Exception
	{
		// Loading a game with parameters asks for them; the defaults are kept.
		CompletableFuture<Void> load = click(e -> {
			// The listener cannot throw checked exceptions, so a load failure is wrapped and
			// surfaces through the future.
			try
			{
				DisplayController.setDomainWrapper("mgl/Santorini/Santorini.mgl", -1);
			}
			catch (Exception ex)
			{
				throw new RuntimeException(ex);
			}
		});
		// The load blocks on the parameters dialog; "Use Defaults" gives player 1 the Mortal
		// power.
		press(await(ParametersDialog.class), "Use Defaults");
		done(load);
		assertEquals("Mortal", ((Santorini) Context.getDomainWrapper().domain()).power(1));

		CompletableFuture<Void> job = click(new SetGameParameters().toListener());
		ParametersDialog dlg = await(ParametersDialog.class);
		// The first combo box holds player 1's power; player 2's is left alone and stays Mortal.
		SwingUtilities.invokeAndWait(() -> find(dlg, JComboBox.class).get(0).setSelectedItem("Apollo"));
		press(dlg, "OK");
		done(job);
		Santorini game = (Santorini) Context.getDomainWrapper().domain();
		assertEquals("Apollo", game.power(1));
		assertEquals("Mortal", game.power(2));
	}

	@Test
	public void boardSizeRebuildsTheBoardAtTheChosenSize() throws Exception
	{
		DomainWrapper dw = reversiAfter(0);
		CompletableFuture<Void> job = click(new SetBoardSizeOption().toListener());
		JDialog dlg = await(JDialog.class);
		// Sizes are listed as strings, so "6" is selected rather than the number 6.
		SwingUtilities.invokeAndWait(() -> find(dlg, JList.class).get(0).setSelectedValue("6", true));
		press(dlg, "OK");
		done(job);
		assertEquals(6, dw.boardSize());
		// A 6-by-6 board has 36 cells.
		assertEquals(36, ((Game) dw.domain()).topology().cellCount());
	}

	@Test
	public void availableMovesListsTheLegalMovesAndMakesTheChosenOne() throws Exception
	{
		// The actors are global, so they are saved here and restored in finally for later tests.
		ActorInterface[] sides = { ActorManager.aiForPlayer(1), ActorManager.aiForPlayer(2) };
		// With no AI on either side, nothing answers the chosen move, and the history holds that
		// move alone.
		ActorManager.setActor(1, new Human());
		ActorManager.setActor(2, new Human());
		try
		{
			DomainWrapper dw = reversiAfter(0);
			// The legal moves in domain order; the chooser must list the same moves in the same
			// order.
			String[] legal = new String[dw.domain().numActions()];
			for (int i = 0; i < legal.length; i++)
				legal[i] = dw.domain().actionDescription(i);

			CompletableFuture<Void> job = click(new AvailableActionsOption(Drawer.ActionDisplayOption.NONE).toListener());
			MoveChooser chooser = await(MoveChooser.class);
			JList<?> list = find(chooser, JList.class).get(0);
			String[] shown = new String[list.getModel().getSize()];
			for (int i = 0; i < shown.length; i++)
				shown[i] = (String) list.getModel().getElementAt(i);
			assertArrayEquals(legal, shown);
			// Index 2 is the third legal move, so the history must become exactly { legal[2] }.
			SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(2));
			press(chooser, "Make move");
			done(job);
			assertArrayEquals(new String[] { legal[2] }, dw.movesSoFar());
		}
		finally
		{
			ActorManager.setActor(1, sides[0]);
			ActorManager.setActor(2, sides[1]);
		}
	}

	@Test
	public void rulesShowTheGamesDescriptionAndInstructions() throws Exception
	{
		reversiAfter(0);
		CompletableFuture<Void> job = click(new ShowGameRulesOption().toListener());
		RulesDlg dlg = await(RulesDlg.class);
		RulesPane pane = find(dlg, RulesPane.class).get(0);
		// The text is read before Close disposes the dialog.
		String text = pane.getDocument().getText(0, pane.getDocument().getLength());
		press(dlg, "Close");
		done(job);
		assertTrue(text, text.contains("bracketed discs turn to your colour"));
		assertTrue(text, text.contains("Click an empty cell to place a disc there"));
	}

	@Test
	public void reviewStepsThroughTheGamesPositions() throws Exception
	{
		DomainWrapper dw = reversiAfter(3);
		CompletableFuture<Void> job = click(new ReviewGameOption().toListener());
		ReviewGame review = await(ReviewGame.class);
		JLabel position = find(review, JLabel.class).get(0);
		// Review opens on the latest position: after three moves the label reads "Move 3 of 3".
		assertEquals("Move 3 of 3", position.getText());
		press(review, "|<");
		// Going to the start and then one step forward shows position 1.
		press(review, ">");
		// The empty task runs after the events queued by the presses, so the label is read once
		// they have been handled.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals("Move 1 of 3", position.getText());
		press(review, "Close");
		done(job);
		// Reviewing only views positions; the game still has its three moves.
		assertEquals(3, dw.movesSoFar().length);
	}

	@Test
	public void santoriniStartersPlayWithTheChosenPowers() throws Exception
	{
		try (DialogAnswerer yes = new DialogAnswerer(JOptionPane.YES_OPTION))
		{
			// Two players are set here; the three-player run below checks the player count.
			CompletableFuture<Void> job = click(new SantoriniGameOption(2, false).toListener());
			SantoriniPowerSelection dlg = await(SantoriniPowerSelection.class);
			SwingUtilities.invokeAndWait(() -> {
				find(dlg, JComboBox.class).get(0).setSelectedItem("Pan");
				find(dlg, JComboBox.class).get(1).setSelectedItem("Atlas");
			});
			press(dlg, "OK");
			done(job);
			Santorini game = (Santorini) Context.getDomainWrapper().domain();
			assertEquals(2, game.numAgents());
			assertEquals("Pan", game.power(1));
			assertEquals("Atlas", game.power(2));
			String title = Context.getDomainWrapper().titleDescription();
			assertTrue(title, title.endsWith(" (mgl/Santorini/Santorini.mgl)"));

			// OK is pressed with the selections untouched, so the game must use the powers the
			// dialog already held, in player order.
			job = click(new SantoriniGameOption(3, false).toListener());
			SantoriniPowerSelection three = await(SantoriniPowerSelection.class);
			press(three, "OK");
			done(job);
			game = (Santorini) Context.getDomainWrapper().domain();
			assertEquals(3, game.numAgents());
			assertArrayEquals(three.powerNames, new String[] { game.power(1), game.power(2), game.power(3) });

			// Closing the window starts no game, as Cancel does.
			DomainWrapper playing = Context.getDomainWrapper();
			job = click(new SantoriniGameOption(2, false).toListener());
			SantoriniPowerSelection closed = await(SantoriniPowerSelection.class);
			// The event is the one a title-bar close sends; the job still completes, and the
			// current game is the same object.
			SwingUtilities.invokeAndWait(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
			done(job);
			assertSame(playing, Context.getDomainWrapper());
		}
		finally
		{
			// The finally block makes Reversi current again even if an assertion failed.
			DisplayController.setDomainWrapper(REVERSI, -1);
		}
	}

	@Test
	public void jotunheimStarterAsksForTheFeatures() throws Exception
	{
		CompletableFuture<Void> job = click(new JotunheimGameOption(2, false).toListener());
		ParametersDialog dlg = await(ParametersDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			// The first two combo boxes hold the features for players 1 and 2.
			find(dlg, JComboBox.class).get(0).setSelectedItem("Leap");
			find(dlg, JComboBox.class).get(1).setSelectedItem("Quarry");
		});
		press(dlg, "OK");
		done(job);
		JotunheimGame game = (JotunheimGame) Context.getDomainWrapper().domain();
		assertEquals("Leap", game.feature(1));
		assertEquals("Quarry", game.feature(2));
	}

	@Test
	public void naviaDratpStartersPlayTheChosenOrRandomArmies() throws Exception
	{
		CompletableFuture<Void> job = click(new NaviaDratpGameOption().toListener());
		NaviaDratpArmySelection chosen = await(NaviaDratpArmySelection.class);
		// The second Navia and the third maseitai are chosen, so both differ from whatever the
		// first entry is.
		String navia2 = NaviaDratpHelper.naviaNames()[1];
		String maseitai = NaviaDratpHelper.maseitaiNames()[2];
		SwingUtilities.invokeAndWait(() -> {
			// Player 2's Navia, then player 1's first maseitai (the grid runs row by row)
			find(chosen, JComboBox.class).get(1).setSelectedItem(navia2);
			find(chosen, JComboBox.class).get(2).setSelectedItem(maseitai);
		});
		press(chosen, "OK");
		done(job);
		NaviaDratpGame game = (NaviaDratpGame) Context.getDomainWrapper().domain();
		// I_NAVIA and I_MASEITAI map a player, and for maseitai a slot, to a position in
		// pieceDetails.
		assertEquals(navia2, game.pieceDetails[Constants.I_NAVIA[2]].piece.name());
		assertEquals(maseitai, game.pieceDetails[Constants.I_MASEITAI[1][0]].piece.name());

		job = click(new NaviaDratpRandomGameOption().toListener());
		NaviaDratpRandomArmySelection random = await(NaviaDratpRandomArmySelection.class);
		SwingUtilities.invokeAndWait(() -> {
			// SAME_ARMY gives both players one army; the two spinners set a cost range of 9 to 10.
			find(random, JComboBox.class).get(0).setSelectedIndex(NaviaDratpHelper.SAME_ARMY);
			find(random, JSpinner.class).get(0).setValue(9);
			find(random, JSpinner.class).get(1).setValue(10);
		});
		press(random, "OK");
		done(job);
		game = (NaviaDratpGame) Context.getDomainWrapper().domain();
		// Three slots let player numbers 1 and 2 index the array directly; slot 0 stays empty.
		String[][] armies = new String[3][];
		for (int p = 1; p <= 2; p++)
		{
			String[] army = armies[p] = new String[Constants.ARMY_SIZE];
			for (int i = 0; i < army.length; i++)
				army[i] = game.pieceDetails[Constants.I_MASEITAI[p][i]].piece.name();
			int cost = NaviaDratpHelper.armyCost(army);
			// Each army's total cost must fall in the chosen range, 9 to 10 inclusive.
			assertTrue(Arrays.toString(army) + " costs " + cost, cost >= 9 && cost <= 10);
		}
		// With SAME_ARMY, both players' pieces match slot by slot.
		assertArrayEquals(armies[1], armies[2]);
	}

	@Test
	public void visitPagesAreOfferedForTheGamesLinksAndOpenThem() throws Exception
	{
		// The menu is built on a loaded game, as the main window builds it.
		reversiAfter(0);
		// A separate bar is built, so the item's visibility can be checked without the main
		// window.
		JMenuBar bar = new JMenuBar();
		GameMenu.createMenu(bar);
		// Each item stays in the menu and is shown or hidden as the current game changes.
		JMenuItem bgg = MainWindowDriver.item(bar.getMenu(0), "Visit BoardGameGeek Page...");
		JMenuItem web = MainWindowDriver.item(bar.getMenu(0), "Visit Game Web Page...");
		// The catcher collects in browsed the URIs the items ask to open.
		try (BrowseCatcher browser = new BrowseCatcher())
		{
			// Zertz has both links, so both items are shown.
			DisplayController.setDomainWrapper("mgl/Modern/Zertz.mgl", -1);
			assertTrue(bgg.isVisible() && web.isVisible());
			bgg.doClick(0);
			// A single-element list shows that the first click browsed exactly once.
			assertEquals(Collections.singletonList(new URI("https://boardgamegeek.com/boardgame/528/zertz")), browser.browsed);
			web.doClick(0);
			assertEquals(new URI("http://www.gipf.com/zertz/index.html"), browser.browsed.get(1));

			// Reversi has a BoardGameGeek link but no web page; Noughts and Crosses has neither.
			reversiAfter(0);
			assertTrue(bgg.isVisible());
			assertFalse(web.isVisible());
			DisplayController.setDomainWrapper("mgl/External/Noughts and Crosses.mgl", -1);
			assertFalse(bgg.isVisible() || web.isVisible());
		}
		finally
		{
			// Reversi is made current again for the tests that follow.
			reversiAfter(0);
		}
	}
}

/*
 * Drives the AI menu's option listeners against noughts and crosses and checks the actor
 * ActorManager holds for each side, along with the play-position label kept in Context. loadGame
 * loads the game and saves both sides' actors and the position label, and restoreSides puts them
 * back, since ActorManager and Context are shared by every test in the run. The recommendation and
 * side-item tests go through dialogs: a settings editor is filled on the event thread and
 * confirmed, and the report text is parsed with regular expressions. The AI-choice test switches
 * games and counts the searches each one offers.
 */
package aiai.gui.menus;

import static aiai.gui.WindowDriver.await;
import static aiai.gui.WindowDriver.click;
import static aiai.gui.WindowDriver.find;
import static aiai.gui.WindowDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.domain.DomainWrapper;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;
import aiai.gui.actor.Human;
import aiai.gui.SettingsAnswerer;
import aiai.gui.dialogue.AiSelectionDialog;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.dialogue.ScrollingTextDialogue;
import aiai.gui.menus.optionprovider.ai.AiOnlyOption;
import aiai.gui.menus.optionprovider.ai.HumansOnlyOption;
import aiai.gui.menus.optionprovider.ai.PlayPositionOption;
import aiai.gui.menus.optionprovider.analysis.RecommendAiOption;
import aiai.gui.utility.DomainNotifier;
import search.SearchUtils;

/**
 * AI menu jobs, each run as the menu runs it on a loaded game: who plays each side, the AI
 * choice for a side, and the AI recommendation.
 */
public class AIMenuTest
{
	/**
	 * Context key under which the menu keeps the label of the chosen play position; the tests
	 * compare it with each option's text.
	 */
	private static final String POSITION = "playerPositionGroupSelection";

	/**
	 * Actors of players 1 and 2 as the game loaded them, index 0 for player 1, put back after each
	 * test.
	 */
	private ActorInterface[] sides;
	private Object position;

	@BeforeClass
	public static void startUp()
	{
		// Gives the run a user name of its own, made unique through the nanosecond clock.
		System.setProperty("user.name", "aiai-test-" + System.nanoTime());
	}

	@Before
	public void loadGame() throws Exception
	{
		// Reloaded before each test, so every test starts on a fresh board.
		DisplayController.setDomainWrapper("mgl/External/Noughts and Crosses.mgl", -1);
		// Taken after the load, so restoreSides puts back the actors this game started with.
		sides = new ActorInterface[] { ActorManager.aiForPlayer(1), ActorManager.aiForPlayer(2) };
		position = Context.get(POSITION);
	}

	@After
	public void restoreSides()
	{
		ActorManager.setActor(1, sides[0]);
		ActorManager.setActor(2, sides[1]);
		Context.put(POSITION, position);
	}

	@Test
	public void humanVersusHumanAndAiVersusAi()
	{
		// The listener is called with no event, because the test needs only the job it runs.
		new HumansOnlyOption().toListener().actionPerformed(null);
		assertTrue(ActorManager.aiForPlayer(1).isHuman() && ActorManager.aiForPlayer(2).isHuman());
		assertEquals("Human vs Human", Context.get(POSITION));

		new AiOnlyOption().toListener().actionPerformed(null);
		assertFalse(ActorManager.aiForPlayer(1).isHuman() || ActorManager.aiForPlayer(2).isHuman());
		assertEquals("AI vs AI", Context.get(POSITION));
	}

	@Test
	public void playingOneSideHandsItsAiToTheOther()
	{
		// A 0.05 s move time keeps the MC search short; the same value is checked after it changes
		// sides.
		Map<String, Object> config = new HashMap<>();
		config.put("maxSearchSecs", 0.05);
		ActorManager.setActor(1, new Human());
		ActorManager.setActor(2, ActorManager.actorFromConfig(config, "search.MC", false));

		// Playing as player 2 makes that side human and hands the AI that held it, MC with its
		// 0.05 s config, to player 1.
		new PlayPositionOption(2).toListener().actionPerformed(null);
		assertTrue(ActorManager.aiForPlayer(2).isHuman());
		assertEquals("MC", ActorManager.aiForPlayer(1).getSearchClass().getSimpleName());
		assertEquals(0.05, ((Number) ActorManager.aiForPlayer(1).getSearchConfig().get("maxSearchSecs")).doubleValue(), 0);
		assertEquals("Play as player 2", Context.get(POSITION));

		// Switching back moves the same AI to player 2.
		new PlayPositionOption(1).toListener().actionPerformed(null);
		assertTrue(ActorManager.aiForPlayer(1).isHuman());
		assertEquals("MC", ActorManager.aiForPlayer(2).getSearchClass().getSimpleName());
		assertEquals("Play as player 1", Context.get(POSITION));
	}

	@Test
	public void recommendAiRanksTheTickedSearches() throws Exception
	{
		// Runs the listener, which opens a settings editor that is awaited next.
		click(new RecommendAiOption().toListener());
		GenericMglEditorDialog settings = await(GenericMglEditorDialog.class);
		JTable table = find(settings, JTable.class).get(0);
		// The table is edited on the event thread, as Swing needs; column 0 holds each setting's
		// key and column 1 its value, so the time is set and two searches are ticked.
		SwingUtilities.invokeAndWait(() -> {
			for (int r = 0; r < table.getRowCount(); r++)
			{
				Object key = table.getValueAt(r, 0);
				if ("maxSearchSecs".equals(key))
					table.setValueAt(0.05, r, 1);
				else if ("search.MC".equals(key) || "search.test.Random".equals(key))
					table.setValueAt(Boolean.TRUE, r, 1);
			}
		});
		// OK starts the ranking, whose report appears in a ScrollingTextDialogue.
		press(settings, "OK");

		ScrollingTextDialogue report = await(ScrollingTextDialogue.class);
		JEditorPane pane = find(report, JEditorPane.class).get(0);
		// The text is read before the dialogue is disposed.
		String text = pane.getDocument().getText(0, pane.getDocument().getLength());
		SwingUtilities.invokeAndWait(report::dispose);
		assertTrue(text, text.contains("AI rankings for Noughts and Crosses"));
		assertTrue(text, text.contains("1 round(s), 0.05 s per move"));
		// Each AI plays the other once with each colour: two games, one point a win.
		double points = 0;
		Matcher[] rows = new Matcher[2];
		String[] ais = { "search.MC", "search.test.Random" };
		for (int i = 0; i < 2; i++)
		{
			// Each row is the AI's name followed by its points and then three counts; group 2 is
			// wins and group 4 losses. For example, "search.MC 1.5 1 1 0" means two games and 1.5
			// points, which leaves Random 0.5 points with 0 wins, 1 draw and 1 loss.
			Matcher row = rows[i] = Pattern.compile(Pattern.quote(ais[i]) + "\\s+([\\d.]+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)").matcher(text);
			assertTrue(text, row.find());
			// The three counts must total the two games played.
			assertEquals(text, 2, Integer.parseInt(row.group(2)) + Integer.parseInt(row.group(3)) + Integer.parseInt(row.group(4)));
			points += Double.parseDouble(row.group(1));
		}
		// Each game hands out one point, so a draw is split and both rows together hold exactly 2.
		assertEquals(text, 2.0, points, 1e-9);
		// One's wins are the other's losses; ranked by points, best first.
		assertEquals(text, rows[0].group(2), rows[1].group(4));
		// The row printed first must have at least the other's points; on a tie the check needs
		// MC's row first.
		assertEquals(text, Double.parseDouble(rows[0].group(1)) >= Double.parseDouble(rows[1].group(1)), rows[0].start() < rows[1].start());
	}

	@Test
	public void aiChoiceOffersOnlySearchesTheGameCanRun() throws Exception
	{
		DisplayController.setDomainWrapper("mgl/Classic/Reversi.mgl", -1);
		List<String> offered = offeredActors();
		assertEquals("Human", offered.remove(0));
		// Reversi drops the seven searches named in the loop below; Human is removed from the list
		// before the count.
		assertEquals(SearchUtils.listAllSearches().size() - 7, offered.size());
		for (String ab : Arrays.asList("AlphaBeta", "Negamax", "Minimax", "MTDf", "FullAlphaBeta", "MobileAlphaBeta", "ParallelAB"))
			assertFalse(ab, offered.contains(ab));

		DisplayController.setDomainWrapper("mgl/Modern/Breakthrough.mgl", -1);
		// Breakthrough offers every search plus Human.
		assertEquals(SearchUtils.listAllSearches().size() + 1, offeredActors().size());
		// A plug-in game is a MinimaxGame whether or not it has heuristics; this one has none.
		DisplayController.setDomainWrapper("mgl/External/Noughts and Crosses.mgl", -1);
		// Seven searches are dropped and Human is added, as for Reversi.
		assertEquals(SearchUtils.listAllSearches().size() - 7 + 1, offeredActors().size());
	}

	/** @return the choices of the AI menu's dialog for player 1 */
	private static List<String> offeredActors()
	{
		// The dialog is built and read without a user; the first combo box in its content pane
		// holds the choices.
		AiSelectionDialog dlg = new AiSelectionDialog(1, null, true);
		JComboBox<?> choice = find(dlg.getContentPane(), JComboBox.class).get(0);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < choice.getItemCount(); i++)
			names.add(String.valueOf(choice.getItemAt(i)));
		// Disposed so that no window stays open between tests.
		dlg.dispose();
		return names;
	}

	@Test
	public void sideItemMakesTheChosenAiThatSidesPlayer() throws Exception
	{
		// A bar of its own, whose first menu is the AI menu that the lookups below read.
		JMenuBar bar = new JMenuBar();
		// Built on the event thread, as the main window builds it. With no play position chosen
		// before, the menu selects player one's, whose job (it sets the sides and rebuilds the
		// menu) runs next on the event thread: it ends before the sides are set here.
		MainWindowDriver.onEdt(() -> {
			AIMenu.createMenu(bar);
			return null;
		});
		// Waiting for an empty job flushes the event queue up to this point.
		MainWindowDriver.onEdt(() -> null);
		ActorManager.setActor(1, new Human());
		ActorManager.setActor(2, new Human());
		DomainWrapper dw = Context.getDomainWrapper();
		// Each side item's text starts with that player's name and ": ".
		String side = dw.domain().getPlayerName(2) + ": ";
		// Searched on the event thread; getItem returns null for separators, which are skipped.
		JMenuItem item = MainWindowDriver.onEdt(() -> {
			for (int i = 0; i < bar.getMenu(0).getItemCount(); i++)
				if (bar.getMenu(0).getItem(i) != null && bar.getMenu(0).getItem(i).getText().startsWith(side))
					return bar.getMenu(0).getItem(i);
			return null;
		});
		// Answers the settings dialog that the item opens, picking MC with 0.05 s; the answerer is
		// closed once the click's job ends.
		try (SettingsAnswerer mc = new SettingsAnswerer(Collections.singletonMap("maxSearchSecs", 0.05), "MC"))
		{
			MainWindowDriver.click(item).await();
		}
		ActorInterface ai = ActorManager.aiForPlayer(2);
		assertEquals("MC", ai.getSearchClass().getSimpleName());
		assertEquals(0.05, ((Number) ai.getSearchConfig().get("maxSearchSecs")).doubleValue(), 0);
		assertTrue(ActorManager.aiForPlayer(1).isHuman());
		// The lookup checks that the side item was relabelled with the search and its move time.
		MainWindowDriver.item(bar.getMenu(0), side + "MC (0.05s)...");

		// The human's move, as a click on the board makes it; the AI answers it.
		Object auto = Context.get("autoMoveForAI");
		// With autoMoveForAI on, the human's move makes the AI reply; the old value is restored in
		// finally.
		Context.put("autoMoveForAI", true);
		try
		{
			MainWindowDriver.onEdt(() -> {
				DomainNotifier.applyAction("b2", null);
				return null;
			});
			// The search ends after its move is made: the next test finds the AI idle.
			for (int i = 0; i < 200 && (dw.historyCount() < 2 || ActorManager.isBusy()); i++)
				Thread.sleep(50);
			// The poll above waits at most 200 × 50 ms = 10 s; two history entries are the human's
			// move and the AI's reply.
			assertEquals(2, dw.historyCount());
			// Visits at the root show that the move came from this AI's search.
			assertTrue(ai.getSearch().rawRootNode().visits() > 0);
		}
		finally
		{
			Context.put("autoMoveForAI", auto);
		}
	}
}

/*
 * Runs three position-analysis menu items on one noughts and crosses position. Before each test
 * the user role is raised to SUPER_USER and the app folder is pointed at a temporary folder. Then
 * the game is loaded, four moves are played, and the menu is built into a fresh bar. After each
 * test the role and the property are put back. Each test clicks an item through OpenWindows,
 * answers any dialogue it opens, and checks the text of the report dialogue that follows.
 */
package aiai.gui.menus;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JMenuBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.gui.WindowDriver;
import aiai.gui.dialogue.AiSelectionDialog;
import aiai.gui.dialogue.GenericMglEditorDialog;

/**
 * Analysis(Position) jobs, each clicked in the menu a developer sees, on a game of noughts and
 * crosses where White (to move) wins at once with a3.
 */
public class PositionAnalysisMenuTest
{
	@Rule
	public TemporaryFolder app = new TemporaryFolder();

	private Object role;
	private JMenuBar bar;

	@BeforeClass
	public static void startUp()
	{
		// Gives each run of the class a user name of its own, built from the nanosecond clock.
		System.setProperty("user.name", "aiai-test-" + System.nanoTime());
	}

	@Before
	public void loadPosition() throws Exception
	{
		// The role held before the test is kept, so that restore can put it back.
		role = Context.get("userRole");
		Context.put("userRole", "SUPER_USER");
		System.setProperty(FileUtils.APP_LOCATION_PROPERTY, app.getRoot().getPath());
		DomainWrapper dw = DisplayController.setDomainWrapper(new File("app/mgl/External/Noughts and Crosses.mgl").getAbsolutePath(), -1);
		// White takes a1 and a2 and Black takes b1 and b2, so White is to move at move 5 with five
		// empty squares.
		for (String move : new String[] { "a1", "b1", "a2", "b2" })
			dw.applyAction(move);
		bar = new JMenuBar();
		PositionAnalysisMenu.createMenu(bar);
	}

	@After
	public void restore()
	{
		Context.put("userRole", role);
		System.clearProperty(FileUtils.APP_LOCATION_PROPERTY);
	}

	@Test
	public void optionCountsListTheRepliesToEachMove() throws Exception
	{
		OpenWindows.click(bar, "Option Counts (current position)...");
		// Runs of whitespace become one space, so the checks do not depend on how the report lays
		// out its lines and table cells.
		String shown = OpenWindows.report(10).replaceAll("\\s+", " ");
		assertTrue(shown, shown.contains("White to move, move 5: 5 options."));
		// Each of the four moves that does not win leaves four empty squares to reply on, while a3
		// ends the game and leaves none.
		assertTrue(shown, shown.contains("Option Replies c1 4 c2 4 a3 0 (game over) b3 4 c3 4"));
		// The mean is (4 + 4 + 0 + 4 + 4) / 5 = 3.20.
		assertTrue(shown, shown.contains("Replies: fewest 0, most 4, mean 3.20."));
	}

	@Test
	public void analyseShowsTheChosenAisMoveAndValues() throws Exception
	{
		OpenWindows.click(bar, "Analyse Current Position...");
		AiSelectionDialog chooser = OpenWindows.await(AiSelectionDialog.class, 10);
		SwingUtilities.invokeAndWait(() -> {
			WindowDriver.find(chooser, JComboBox.class).get(0).setSelectedItem("GUCT");
			JTextArea settings = WindowDriver.find(chooser, JTextArea.class).get(0);
			// Rewrites only the first maxSearchSecs value in the AI's settings text, so the search
			// stops after half a second.
			settings.setText(settings.getText().replaceFirst("\"maxSearchSecs\" : [0-9.]+", "\"maxSearchSecs\" : 0.5"));
			OpenWindows.press(chooser, "OK");
		});
		String shown = OpenWindows.report(10).replaceAll("\\s+", " ");
		assertTrue(shown, shown.contains("GUCT on Noughts and Crosses, move 5"));
		assertTrue(shown, shown.contains("Chosen move: a3"));
		assertTrue(shown, shown.contains("Option"));
	}

	@Test
	public void solveProvesTheWin() throws Exception
	{
		OpenWindows.click(bar, "Solve Current Position...");
		Map<String, Object> small = new HashMap<>();
		small.put("maxSearchSecs", 2.0);
		OpenWindows.answer(OpenWindows.await(GenericMglEditorDialog.class, 10), small);
		// The text is not normalised here, so the sentence must appear exactly, single spaces
		// included.
		String shown = OpenWindows.report(10);
		assertTrue(shown, shown.contains("Solved: White wins in 1 moves. Best move: a3"));
	}
}

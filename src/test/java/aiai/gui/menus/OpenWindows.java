package aiai.gui.menus;

import static org.junit.Assert.fail;

import java.awt.Container;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import aiai.Context;
import aiai.gui.WindowDriver;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.dialogue.ScrollingTextDialogue;

/**
 * Test helper for the menu tests: clicks a menu item as a user does (on the event thread), and
 * finds, answers and reads the windows the item opens.
 */
final class OpenWindows
{
	private OpenWindows()
	{
	}

	/** Clicks the item with this text in the bar's menus, later on the event thread. */
	static void click(JMenuBar bar, String text)
	{
		for (int m = 0; m < bar.getMenuCount(); m++)
		{
			JMenu menu = bar.getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++)
			{
				JMenuItem item = menu.getItem(i);
				if (item != null && text.equals(item.getText()))
				{
					SwingUtilities.invokeLater(() -> item.doClick(0));
					return;
				}
			}
		}
		fail("No menu item " + text);
	}

	/** @return the first showing window of the type, waiting for it up to the given seconds */
	static <T extends Window> T await(Class<T> type, double seconds) throws Exception
	{
		long end = System.nanoTime() + (long) (seconds * 1e9);
		while (System.nanoTime() < end)
		{
			T w = find(type);
			if (w != null)
				return w;
			Thread.sleep(50);
		}
		fail("No " + type.getSimpleName() + " shown in " + seconds + " s");
		return null;
	}

	/** @return a showing window of the type, or null */
	static <T extends Window> T find(Class<T> type) throws Exception
	{
		AtomicReference<T> found = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					found.compareAndSet(null, type.cast(w));
		});
		return found.get();
	}

	/**
	 * Waits until the background work started so far has ended: each worker shows a pane in the
	 * panel under Context "backgroundProcesses" while it runs.
	 */
	static void awaitWorkers(double seconds) throws Exception
	{
		JPanel tasks = Context.get("backgroundProcesses");
		long end = System.nanoTime() + (long) (seconds * 1e9);
		AtomicInteger running = new AtomicInteger();
		// Lets a click still queued on the event thread start its work first.
		SwingUtilities.invokeAndWait(() -> { });
		do
		{
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> running.set(tasks.getComponentCount()));
		}
		while (running.get() > 0 && System.nanoTime() < end);
		if (running.get() > 0)
			fail("Background work still running after " + seconds + " s");
	}

	/** @return the smallest settings of the game report's sections: a few short games and searches */
	static Map<String, Object> smallReport()
	{
		Map<String, Object> small = new HashMap<>();
		small.put("numThreads", 1);
		small.put("minAcceptableGames", 4);
		small.put("randomMovesAtStart", 2);
		small.put("minSearchTime", 0.01);
		small.put("maxSearchTime", 0.02);
		small.put("LevelOfPlayTestDuration", 1.0);
		small.put("openingCount", 2L);
		small.put("puzzleCount", 1L);
		small.put("puzzleAiTime", 0.01);
		small.put("puzzleSearchMaxTime", 2.0);
		small.put("minimumPuzzleMoves", 1L);
		small.put("shortestGameSearchTime", 1.0);
		small.put("maximumShortestGames", 1);
		small.put("temperatureSearchTime", 0.01);
		return small;
	}

	/** Puts the values of the keys the editor shows into its table, then presses OK. */
	static void answer(GenericMglEditorDialog editor, Map<String, Object> values) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			JTable table = WindowDriver.find(editor, JTable.class).get(0);
			for (int row = 0; row < table.getRowCount(); row++)
				if (values.containsKey(table.getValueAt(row, 0)))
					table.setValueAt(values.get(table.getValueAt(row, 0)), row, 1);
			press(editor, "OK");
		});
	}

	/** Waits for the report dialogue, closes it and returns the text it showed. */
	static String report(double seconds) throws Exception
	{
		ScrollingTextDialogue d = await(ScrollingTextDialogue.class, seconds);
		AtomicReference<String> text = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			JEditorPane pane = WindowDriver.find(d, JEditorPane.class).get(0);
			try
			{
				text.set(pane.getDocument().getText(0, pane.getDocument().getLength()));
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
			d.dispose();
		});
		return text.get();
	}

	/** Presses the button with this text in the window (on the event thread). */
	static void press(Container c, String text)
	{
		for (AbstractButton b : WindowDriver.find(c, AbstractButton.class))
			if (text.equals(b.getText()))
			{
				b.doClick(0);
				return;
			}
		fail("No button " + text);
	}

}

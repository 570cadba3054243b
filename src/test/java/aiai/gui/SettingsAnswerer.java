package aiai.gui;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import aiai.core.utility.json.JSONUtilities;
import aiai.gui.dialogue.AiSelectionDialog;
import aiai.gui.dialogue.GenericMglEditorDialog;

/**
 * Test helper: while open, fills in and confirms the settings dialogs the code under test shows. A
 * GenericMglEditorDialog gets the given values at the keys it lists; an AiSelectionDialog gets the
 * next of the given searches (by simple class name), with the given values at the keys of its
 * settings.
 */
public class SettingsAnswerer implements AutoCloseable
{
	private final Map<String, Object> values;
	private final Deque<String> searches;
	private volatile boolean open = true;

	public SettingsAnswerer(Map<String, Object> values, String... searches)
	{
		this.values = values;
		this.searches = new ArrayDeque<>(Arrays.asList(searches));
		Thread thread = new Thread(this::run, "settings-answerer");
		thread.setDaemon(true);
		thread.start();
	}

	private void run()
	{
		while (open)
		{
			try
			{
				SwingUtilities.invokeAndWait(this::answerOpenDialogs);
				Thread.sleep(50);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}
		}
	}

	private void answerOpenDialogs()
	{
		try
		{
			answer();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private void answer() throws Exception
	{
		for (Window w : Window.getWindows())
		{
			if (!w.isShowing())
				continue;
			if (w instanceof GenericMglEditorDialog)
			{
				JTable table = find(w, JTable.class);
				// Not laid out yet: answered on a later round.
				if (table == null)
					continue;
				for (int r = 0; r < table.getRowCount(); r++)
				{
					Object key = table.getModel().getValueAt(r, 0);
					if (values.containsKey(key))
						table.getModel().setValueAt(values.get(key), r, 1);
				}
				button(w, "OK").doClick();
			}
			else if (w instanceof AiSelectionDialog && !searches.isEmpty() && find(w, JComboBox.class) != null)
			{
				find(w, JComboBox.class).setSelectedItem(searches.poll());
				JTextArea settings = find(w, JTextArea.class);
				Map<String, Object> config = JSONUtilities.stringToMap(settings.getText());
				for (String key : config.keySet())
					if (values.containsKey(key))
						config.put(key, values.get(key));
				settings.setText(JSONUtilities.objectToString(config));
				button(w, "OK").doClick();
			}
		}
	}

	private static <T> T find(Container c, Class<T> type)
	{
		return WindowDriver.find(c, type).stream().findFirst().orElse(null);
	}

	private static AbstractButton button(Container c, String text)
	{
		return WindowDriver.find(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElse(null);
	}

	@Override
	public void close()
	{
		open = false;
	}
}

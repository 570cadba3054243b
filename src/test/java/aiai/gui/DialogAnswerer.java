package aiai.gui;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: while open, answers each option-pane dialog the code under test shows with the given
 * value (e.g. JOptionPane.YES_OPTION), and records the messages shown.
 */
public class DialogAnswerer implements AutoCloseable
{
	public final List<String> messages = new ArrayList<>();
	private final Object answer;
	private volatile boolean open = true;
	private final Thread thread;

	public DialogAnswerer(Object answer)
	{
		this.answer = answer;
		thread = new Thread(this::run, "dialog-answerer");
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
				return;
			}
		}
	}

	private void answerOpenDialogs()
	{
		for (Window w : Window.getWindows())
		{
			if (!(w instanceof JDialog) || !w.isShowing())
				continue;
			List<JOptionPane> panes = WindowDriver.find((JDialog) w, JOptionPane.class);
			if (panes.isEmpty())
				continue;
			JOptionPane pane = panes.get(0);
			synchronized (messages)
			{
				messages.add(String.valueOf(pane.getMessage()));
			}
			pane.setValue(answer);
			w.dispose();
		}
	}

	/** @return the messages shown so far, joined by new lines */
	public String shown()
	{
		synchronized (messages)
		{
			return String.join("\n", messages);
		}
	}

	@Override
	public void close()
	{
		open = false;
	}
}

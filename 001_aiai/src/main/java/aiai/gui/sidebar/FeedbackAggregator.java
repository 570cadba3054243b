package aiai.gui.sidebar;

import aiai.Context;

import java.awt.Container;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows a progress pane per running background task in the side bar's Tasks tab (Context
 * "backgroundProcesses", present for advanced users), and takes it away when the task ends.
 */
public final class FeedbackAggregator
{
	private FeedbackAggregator()
	{
	}

	/** @return a new pane for the task, shown in the Tasks tab if there is one */
	public static FeedbackPane getFeedbackPane(String label)
	{
		final FeedbackPane pane = new FeedbackPane(label);
		runOnSwingThread(() -> {
			JPanel tasks = Context.get("backgroundProcesses");
			if (tasks != null)
			{
				if (!(tasks.getLayout() instanceof BoxLayout))
					tasks.setLayout(new BoxLayout(tasks, BoxLayout.PAGE_AXIS));
				tasks.add(pane);
				tasks.revalidate();
				tasks.repaint();
			}
		});
		return pane;
	}

	public static void removeFeedbackPane(final FeedbackPane pane)
	{
		if (pane == null)
			return;
		runOnSwingThread(() -> {
			Container parent = pane.getParent();
			if (parent != null)
			{
				parent.remove(pane);
				parent.revalidate();
				parent.repaint();
			}
		});
	}

	private static void runOnSwingThread(Runnable r)
	{
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}
}

/*
 * Panel that shows one background task's progress: a titled border with the task label, a progress
 * bar and a one-line message. It receives the worker's property-change events, which may arrive on
 * any thread, and applies them on the Swing event thread. Each event is matched by name against
 * the SwingWorkerListener keys, and unknown names are ignored.
 */
package aiai.gui.sidebar;

import aiai.gui.utility.SwingWorkerListener;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Progress of one background task: its label, a progress bar and its latest message, fed by the
 * same worker events as the status bar.
 */
public class FeedbackPane extends JPanel implements PropertyChangeListener
{
	private static final long serialVersionUID = 1L;

	private final JProgressBar progressBar = new JProgressBar();
	/**
	 * Starts as a single space so the label keeps its line height before the first message
	 * arrives.
	 */
	private final JLabel message = new JLabel(" ");

	public FeedbackPane(String label)
	{
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		setBorder(BorderFactory.createTitledBorder(label));
		progressBar.setAlignmentX(Component.LEFT_ALIGNMENT);
		message.setAlignmentX(Component.LEFT_ALIGNMENT);
		add(progressBar);
		add(message);
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event)
	{
		// Runs at once when already on the event thread, so events fired from Swing code are
		// applied in order without being queued.
		if (SwingUtilities.isEventDispatchThread())
			update(event);
		else
			SwingUtilities.invokeLater(() -> update(event));
	}

	private void update(PropertyChangeEvent event)
	{
		Object value = event.getNewValue();
		switch (event.getPropertyName())
		{
			case SwingWorkerListener.KEY_FEEL_GOOD:
			case SwingWorkerListener.KEY_FEEL_GOOD_AB:
				message.setText(String.valueOf(value));
				break;
			case SwingWorkerListener.KEY_FINISH:
				message.setText(String.valueOf(value));
				// Finishing fills the bar whatever value was last reported, e.g. a maximum of 10
				// with current 7 shows 10 of 10.
				progressBar.setValue(progressBar.getMaximum());
				break;
			case SwingWorkerListener.KEY_UPPER_BOUND:
				// Values that are not Integer, including null, leave the bar unchanged.
				if (value instanceof Integer)
					progressBar.setMaximum((Integer) value);
				break;
			case SwingWorkerListener.KEY_CURRENT:
				if (value instanceof Integer)
					progressBar.setValue((Integer) value);
				break;
			default:
				break;
		}
	}
}

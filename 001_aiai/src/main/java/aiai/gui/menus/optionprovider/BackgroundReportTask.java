package aiai.gui.menus.optionprovider;

import aiai.gui.dialogue.ScrollingTextDialogue;
import aiai.gui.utility.SwingWorkerListener;
import aiai.gui.utility.Workers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import springutils.GuiGlobals;

/**
 * An option whose work runs on a background worker (with a progress pane named after the
 * option); a non-empty text it returns (plain or HTML) is shown in a dialogue when it is done.
 */
public abstract class BackgroundReportTask extends CommonOptionProvider
{
	/**
	 * Does the work, off the Swing thread.
	 *
	 * @param listener progress and stop requests
	 * @return the report to show; empty for none
	 */
	protected abstract String doTheWork(SwingWorkerListener listener) throws Exception;

	@Override
	public ActionListener toListener()
	{
		return new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				final Workers.BackgroundWorker worker = Workers.getWorker(displayName());
				worker.setBackgroundAction(new Workers.BackgroundAction()
				{
					@Override
					public String doAction(PropertyChangeListener feedback)
					{
						String report;
						try
						{
							report = doTheWork(new SwingWorkerListener(worker));
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
							report = displayName() + " failed: " + ex;
						}
						showReport(report);
						return report;
					}
				});
				worker.execute();
			}
		};
	}

	private void showReport(final String report)
	{
		if (report == null || report.isEmpty())
			return;
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					new ScrollingTextDialogue(displayName(), report).setVisible(true);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), report, displayName(), JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});
	}
}

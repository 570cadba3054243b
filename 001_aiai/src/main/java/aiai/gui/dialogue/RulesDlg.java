/*
 * Shows the given HTML in a RulesPane inside a scroll pane of fixed, scaled size, with a single
 * Close button; being application modal, it blocks the caller while it is shown.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.gui.RulesPane;
import aiai.gui.utility.Scaling;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal dialog showing a game's rules (HTML).
 */
public class RulesDlg extends JDialog
{
	private static final long serialVersionUID = 1L;

	public RulesDlg(String html)
	{
		super((Frame) Context.get("mainWindow"), "Rules", ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		JScrollPane scroller = new JScrollPane(new RulesPane(html));
		scroller.setPreferredSize(new Dimension(Scaling.scale(660), Scaling.scale(600)));
		getContentPane().add(scroller, BorderLayout.CENTER);

		JPanel buttons = new JPanel();
		JButton close = new JButton("Close");
		// The Close button disposes the dialog, matching the window's own close operation.
		close.addActionListener(e -> dispose());
		buttons.add(close);
		getContentPane().add(buttons, BorderLayout.PAGE_END);

		pack();
		setLocationRelativeTo((Frame) Context.get("mainWindow"));
	}
}

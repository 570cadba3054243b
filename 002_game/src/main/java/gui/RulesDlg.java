/*
 * Shows the given HTML read-only in a scrolling pane inside a modeless dialog over the main
 * window; the OK button and the window's close button both dispose it.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows a game's rules and details, given as HTML.
 */
public class RulesDlg extends JDialog {
	private static final long serialVersionUID = -2967410342306405416L;

	public RulesDlg(String html) {
		// Being modeless, the dialog leaves the main window and game dialogs usable while it is
		// open.
		super(Main.mainWindow, "Rules", ModalityType.MODELESS);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JEditorPane pane = new JEditorPane("text/html", html);
		pane.setEditable(false);
		// Setting the caret to 0 makes the pane open at the top of the text.
		pane.setCaretPosition(0);
		JScrollPane scroll = new JScrollPane(pane);
		scroll.setPreferredSize(new Dimension(660, 500));
		getContentPane().add(scroll, BorderLayout.CENTER);

		JButton ok = new JButton("OK");
		ok.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(ok);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		pack();
		setLocationRelativeTo(Main.mainWindow);
	}
}

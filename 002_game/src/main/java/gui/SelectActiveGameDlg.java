package gui;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import remote.Identity;
import remote.RemoteCalls;

/**
 * A basic dialog for picking one of the games listed on the server.
 */
public class SelectActiveGameDlg extends JDialog implements ActionListener {
	private static final String TITLE = "List Games";
	private static final long serialVersionUID = -5336356256162114249L;

	// The names of the buttons on the Dialog.
	private static final String BUTTON_TEXT_OK = "OK";
	private static final String BUTTON_TEXT_CANCEL = "Cancel";
	public String gameFile = null;
	/**
	 * Holds the game_file of each record in the same order as the combo box entries, so the
	 * selected index maps straight to a file name.
	 */
	private List<String> filenames = new ArrayList<>();
	private JComboBox<String> list;

	/*
	 * CONSTRUCTOR. Create the dialog box.
	 */
	public SelectActiveGameDlg(String title) {
		// Application modal, so the caller's setVisible(true) blocks until OK or Cancel hides the
		// dialog, and gameFile can be read after that.
		super(Main.mainWindow, title, Dialog.ModalityType.APPLICATION_MODAL);

		// let the top level go vertically
		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.PAGE_AXIS));
		add(top);
		try {
			List<String> selections = new ArrayList<>();
			WebResponse r1 = RemoteCalls.listGames(Identity.getUsername(), Identity.getPassword());
			// On a failed listing the dialog is disposed before the combo box or buttons are
			// added, and gameFile stays null.
			if (!r1.isSuccess()) {
				RemoteCalls.showError(TITLE, r1);
				setVisible(false);
				dispose();
				return;
			}
			System.out.println("=====" + r1.responseBody + "=====");
			// The body must be an object whose "records" array holds objects with game_name and
			// game_file. Any other shape throws, and that is handled by the catch below.
			Map<String, Object> json = (Map<String, Object>)JSONUtilities.stringToJSON(r1.responseBody);
			List<Map<String,Object>> records = (List<Map<String,Object>>)json.get("records");
			for (Map<String, Object> e : records) {
				filenames.add((String)e.get("game_file"));
				selections.add(e.get("game_name") + " (" +
						e.get("game_file") + ")");
			}
			list = new JComboBox<String>(selections.toArray(new String[0]));
			System.out.println(selections);
			top.add(list);
		} catch (Exception e1) {
			RemoteCalls.showException(TITLE, e1);
			e1.printStackTrace();
			setVisible(false);
			dispose();
			return;
		}

		// the button panel should go horizontally
		JPanel buttonArea = new JPanel();
		buttonArea.setLayout(new BoxLayout(buttonArea, BoxLayout.LINE_AXIS));
		top.add(buttonArea);

		// Add the OK button
		JButton b = new JButton(BUTTON_TEXT_OK);
		b.setActionCommand(BUTTON_TEXT_OK);
		b.addActionListener(this);
		buttonArea.add(b);

		// Add the Cancel button
		b = new JButton(BUTTON_TEXT_CANCEL);
		b.setActionCommand(BUTTON_TEXT_CANCEL);
		b.addActionListener(this);
		buttonArea.add(b);

		// now everything is added, we can pack and center it
		pack();
		setLocationRelativeTo(Main.mainWindow);
	}

	// This method handles events for the button.  the main purpose
	// is to handle click events and when "OK" is clicked, we 
	// pull the value out of the combo box 
	@Override
	public void actionPerformed(ActionEvent e) {
		// Reset first so that Cancel, or OK with nothing selected, leaves gameFile null.
		gameFile = null;
		switch (e.getActionCommand()) {
		case BUTTON_TEXT_OK:
			int idx = list.getSelectedIndex();
			// getSelectedIndex returns -1 when the server listed no games.
			if (idx >= 0) {
				gameFile = filenames.get(idx);
			}
			System.out.println(idx + ": " + gameFile);
			setVisible(false);
			dispose();
			break;
		case BUTTON_TEXT_CANCEL:
			setVisible(false);
			dispose();
			break;
		}
	}
}

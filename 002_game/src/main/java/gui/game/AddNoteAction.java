/*
 * Action that asks the user for a note and sends it to the server for the game shown in the parent
 * dialog, then refreshes that dialog's chat widget so the note can appear. Its updateState keeps
 * it enabled with the normal icon whatever the game state is.
 */
package gui.game;

import aiai.core.graphics.GlyphImages;
import aiai.core.graphics.IconDecorations;
import aiai.core.graphics.ScaleFactor;
import aiai.core.swing.StandardDialogs;

import gui.Main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import remote.Identity;
import remote.RemoteCalls;

public class AddNoteAction extends AbstractAction implements Changeable {
	private static final long serialVersionUID = 2015813627835905490L;
	private final ViewOrEditGameDlg parent;
	private static final Icon disabledIcon = GlyphImages.ANNOTATE.toIcon(ScaleFactor.NORMAL, IconDecorations.LOWLIGHT);
	private static final Icon enabledIcon = GlyphImages.ANNOTATE.toIcon(ScaleFactor.NORMAL, IconDecorations.NONE);

	public AddNoteAction(ViewOrEditGameDlg parent) {
		super("", enabledIcon);
		this.parent = parent;
		this.putValue(SHORT_DESCRIPTION, "Add note");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// A null or empty answer ends the action before any server call, so nothing is sent.
			String message = StandardDialogs.promptForString(Main.mainWindow, "Enter Note", "NOTE: ");
			if (message == null || message.isEmpty()) {
				return;
			}
			// The server response goes to messageOnCompletion, and the chat refresh runs only
			// after that call returns.
			RemoteCalls.messageOnCompletion("Add note", 
					RemoteCalls.addNote(Identity.getUsername(), Identity.getPassword(), 
							parent.game_instance_id, message));
			parent.chatWidget.updateMessages();
		} catch (Exception ex) {
			RemoteCalls.showException("Add note", ex);
		}
	}

	@Override
	public void updateState() {
		setEnabled(true);
		this.putValue(SMALL_ICON, enabledIcon);
	}

}

/*
 * Action that opens a modal MoveChooser over the parent's current domain and applies the move the
 * user picks to the parent game. It is enabled only when parent.canMove() is true, and its icon is
 * swapped to match.
 */
package gui.game;

import aiai.core.graphics.GlyphImages;
import aiai.core.graphics.IconDecorations;
import aiai.core.graphics.ScaleFactor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class MovePickerAction extends AbstractAction implements Changeable {
	private static final long serialVersionUID = -3539081899122675909L;
	private final ViewOrEditGameDlg parent;
	private static final Icon disabledIcon = GlyphImages.MOVE_SELECT.toIcon(ScaleFactor.NORMAL, IconDecorations.LOWLIGHT);
	private static final Icon enabledIcon = GlyphImages.MOVE_SELECT.toIcon(ScaleFactor.NORMAL, IconDecorations.NONE);

	public MovePickerAction(ViewOrEditGameDlg parent) {
		super("", enabledIcon);
		this.parent = parent;
		this.putValue(SHORT_DESCRIPTION, "Show available moves");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			MoveChooser dlg = new MoveChooser(parent, parent.dw().domain());
			// setVisible blocks until the modal chooser is hidden or closed, so selectedMove is
			// read only after the user has decided.
			dlg.setVisible(true);
			dlg.dispose();
			// selectedMove stays null after Close or the window's close button, so nothing is
			// applied. Otherwise it holds the move's text as listed, which is passed to
			// applyAction.
			if (dlg.selectedMove != null) {
				parent.applyAction(dlg.selectedMove);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void updateState() {
		boolean isEnabled = parent.canMove();
		setEnabled(isEnabled);
		this.putValue(SMALL_ICON, isEnabled ? enabledIcon : disabledIcon);
	}

}

/*
 * Action that closes the game dialog without uploading anything. It first asks for confirmation
 * when local moves would be lost, and it stays enabled at all times.
 */
package gui.game;

import aiai.core.graphics.GlyphImages;
import aiai.core.graphics.IconDecorations;
import aiai.core.graphics.ScaleFactor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

public class CloseAction extends AbstractAction implements Changeable {
	private static final long serialVersionUID = -510922573818888300L;
	private final ViewOrEditGameDlg parent;
	private static final Icon disabledIcon = GlyphImages.CLOSE.toIcon(ScaleFactor.NORMAL, IconDecorations.LOWLIGHT);
	private static final Icon enabledIcon = GlyphImages.CLOSE.toIcon(ScaleFactor.NORMAL, IconDecorations.NONE);

	public CloseAction(ViewOrEditGameDlg parent) {
		super("", enabledIcon);
		this.parent = parent;
		this.putValue(SHORT_DESCRIPTION, "Close window (no submt)");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Moves are pending when there is nothing to redo and the history runs past the last
			// committed index. For example, index 10 with 12 moves in history prompts. At 12, or
			// with a redo available, the dialog closes straight away.
			if (!parent.dw().canRedo() && parent.lastComittedMoveIndex < parent.dw().domain().historyCount()) {
				int n = JOptionPane.showConfirmDialog(
						parent, "This will discard your outstanding moves.  Are you sure?\n"
								+ "You may want to upload them instead!", 
								"Moves pending", 
						JOptionPane.YES_NO_OPTION);
				// Any answer other than Yes, including closing the confirm box, keeps the game
				// dialog open.
				if (n != JOptionPane.YES_OPTION) return;
			}
			parent.setVisible(false);
			parent.dispose();
		} catch (Exception ex) {
			// An exception is only printed, so if it is thrown before the close, the dialog stays
			// open.
			ex.printStackTrace();
		}
	}

	@Override
	public void updateState() {
		setEnabled(true);
		this.putValue(SMALL_ICON, enabledIcon);
	}

}

/*
 * Action that steps the parent's game back one move through the wrapper's undo, then has the
 * parent refresh. It is enabled only while the domain's history holds at least one move.
 */
package gui.game;

import aiai.core.graphics.GlyphImages;
import aiai.core.graphics.IconDecorations;
import aiai.core.graphics.ScaleFactor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class PrevAction extends AbstractAction implements Changeable {
	private static final long serialVersionUID = -510922573818888300L;
	private final ViewOrEditGameDlg parent;
	private static final Icon disabledIcon = GlyphImages.LEFT.toIcon(ScaleFactor.NORMAL, IconDecorations.LOWLIGHT);
	private static final Icon enabledIcon = GlyphImages.LEFT.toIcon(ScaleFactor.NORMAL, IconDecorations.NONE);

	public PrevAction(ViewOrEditGameDlg parent) {
		super("", enabledIcon);
		this.parent = parent;
		this.putValue(SHORT_DESCRIPTION, "Undo/back one move");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// The undo runs before the refresh so the parent shows the earlier position. If undo
			// throws, the error is only printed and no refresh happens.
			parent.dw().undoMove();
			parent.refreshGameState();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void updateState() {
		// A history count of 0 leaves nothing to undo, so the button is disabled with the low-lit
		// icon. A count of 1 or more enables it.
		boolean isEnabled = parent.dw().domain().historyCount() > 0;
		setEnabled(isEnabled);
		this.putValue(SMALL_ICON, isEnabled ? enabledIcon : disabledIcon);
	}

}

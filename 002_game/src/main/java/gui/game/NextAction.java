/*
 * Action that steps the parent's game forward by redoing one undone move, then has the parent
 * refresh. It is enabled only while the wrapper reports a move that can be redone.
 */
package gui.game;

import aiai.core.graphics.GlyphImages;
import aiai.core.graphics.IconDecorations;
import aiai.core.graphics.ScaleFactor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class NextAction extends AbstractAction implements Changeable {
	private static final long serialVersionUID = 2015813627835905490L;
	private final ViewOrEditGameDlg parent;
	private static final Icon disabledIcon = GlyphImages.RIGHT.toIcon(ScaleFactor.NORMAL, IconDecorations.LOWLIGHT);
	private static final Icon enabledIcon = GlyphImages.RIGHT.toIcon(ScaleFactor.NORMAL, IconDecorations.NONE);

	public NextAction(ViewOrEditGameDlg parent) {
		super("", enabledIcon);
		this.parent = parent;
		this.putValue(SHORT_DESCRIPTION, "Redo/forward one move");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// The redo runs before the refresh so the parent shows the new position. If redo
			// throws, the error is only printed and no refresh happens.
			parent.dw().redoMove();
			parent.refreshGameState();						
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void updateState() {
		// The enabled state and the icon both follow canRedo, so a disabled button also shows the
		// low-lit glyph.
		boolean isEnabled = parent.dw().canRedo();
		setEnabled(isEnabled);
		this.putValue(SMALL_ICON, isEnabled ? enabledIcon : disabledIcon);
	}

}

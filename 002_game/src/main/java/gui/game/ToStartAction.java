/*
 * Toolbar action that undoes moves until the history is empty, then refreshes the dialog once. It
 * is enabled only while there is history to undo.
 */
package gui.game;

import aiai.core.graphics.GlyphImages;
import aiai.core.graphics.IconDecorations;
import aiai.core.graphics.ScaleFactor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class ToStartAction extends AbstractAction implements Changeable
{
	private static final long serialVersionUID = 673413353457823584L;

	private final ViewOrEditGameDlg parent;

	private static final Icon disabledIcon = GlyphImages.TO_START.toIcon(ScaleFactor.NORMAL, IconDecorations.LOWLIGHT);
	private static final Icon enabledIcon = GlyphImages.TO_START.toIcon(ScaleFactor.NORMAL, IconDecorations.NONE);
	
	public ToStartAction(ViewOrEditGameDlg parent)
	{
		super("",enabledIcon);
		this.parent = parent;
		putValue(SHORT_DESCRIPTION,"Rewind to beginning of game");
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{			
		try
		{
			// The loop ends when the domain's history count reaches zero; the dialog is refreshed
			// once, after the last undo.
			while ( parent.dw().domain().historyCount() > 0 )
				parent.dw().undoMove();
			parent.refreshGameState();
		}
		catch ( Exception e1 )
		{
			e1.printStackTrace();
		}
	}

	public void updateState()
	{
		// Enabled exactly when at least one move is in the history.
		boolean isEnabled = parent.dw().domain().historyCount() > 0;
		setEnabled(isEnabled);
		putValue(SMALL_ICON,isEnabled ? enabledIcon : disabledIcon);
	}
}

/*
 * Toolbar action that replays every undone move up to the end of the game, then refreshes the
 * dialog once. It is enabled only while a redo is possible.
 */
package gui.game;

import aiai.core.graphics.GlyphImages;
import aiai.core.graphics.IconDecorations;
import aiai.core.graphics.ScaleFactor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class ToEndAction extends AbstractAction implements Changeable
{
	private static final long serialVersionUID = 2015813627835905490L;

	private final ViewOrEditGameDlg parent;

	private static final Icon disabledIcon = GlyphImages.TO_END.toIcon(ScaleFactor.NORMAL, IconDecorations.LOWLIGHT);
	private static final Icon enabledIcon = GlyphImages.TO_END.toIcon(ScaleFactor.NORMAL, IconDecorations.NONE);
	
	public ToEndAction(ViewOrEditGameDlg parent)
	{
		super("",enabledIcon);
		this.parent = parent;
		putValue(SHORT_DESCRIPTION,"Forward to end of game");
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{			
		try
		{
			// Redoes one move at a time until none remain; the refresh runs once after the loop,
			// so intermediate positions are not redrawn.
			while ( parent.dw().canRedo() )
				parent.dw().redoMove();
			parent.refreshGameState();
		}
		catch ( Exception e1 )
		{
			e1.printStackTrace();
		}
	}

	public void updateState()
	{
		// Enabled exactly when at least one move can be redone.
		boolean isEnabled = parent.dw().canRedo();
		setEnabled(isEnabled);
		putValue(SMALL_ICON,isEnabled ? enabledIcon : disabledIcon);
	}
}

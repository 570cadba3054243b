/*
 * Toolbar action that asks for a file name, adds the mgs extension when needed and saves the game
 * through the dialog's game wrapper. Enabled only for games in the HISTORY list.
 */
package gui.game;

import aiai.core.graphics.GlyphImages;
import aiai.core.graphics.IconDecorations;
import aiai.core.graphics.ScaleFactor;
import aiai.core.swing.StandardDialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

import remote.ListType;

public class SaveAsAction extends AbstractAction implements Changeable
{
	private static final long serialVersionUID = -510922573818888300L;

	private final ViewOrEditGameDlg parent;

	private static final Icon disabledIcon = GlyphImages.SAVE_AS.toIcon(ScaleFactor.NORMAL, IconDecorations.LOWLIGHT);
	private static final Icon enabledIcon = GlyphImages.SAVE_AS.toIcon(ScaleFactor.NORMAL, IconDecorations.NONE);
	
	public SaveAsAction(ViewOrEditGameDlg parent)
	{
		super("",enabledIcon);
		this.parent = parent;
		putValue(SHORT_DESCRIPTION,"Save game");
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{			
		try
		{
			// A null name means the chooser was cancelled and nothing is saved.
			String fileName = StandardDialogs.selectFile(1.0, null, false, "Save Game", "mgs");
			  
			if ( fileName != null )
			{
				// The check is for "mgs" without a dot, so "game" becomes "game.mgs" while
				// "gamemgs" is kept as it is.
				if ( !fileName.endsWith("mgs") )
					fileName = fileName + ".mgs";
				
				parent.dw().save(fileName, true, null);
			}
		}
		catch ( Exception e1 )
		{
			// Any failure, including from the save, is printed and shown to the user with its
			// message.
			e1.printStackTrace();
			JOptionPane.showMessageDialog(null, "The game could not be saved: " + e1.getMessage(), "Save Game", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void updateState()
	{
		// Saving is offered only for games in the HISTORY list.
		boolean isEnabled = parent.listType==ListType.HISTORY;
		setEnabled(isEnabled);
		putValue(SMALL_ICON,isEnabled ? enabledIcon : disabledIcon);
	}
}

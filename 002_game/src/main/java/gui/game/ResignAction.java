/*
 * Toolbar action to resign the game. After a yes/no confirmation it ends the game locally as
 * resigned by the player to move. It then sends the resignation, with the full game description
 * and state, to the server and reports the reply. Enabled only when the dialog shows a current
 * game.
 */
package gui.game;

import aiai.core.domain.Result;
import aiai.core.graphics.GlyphImages;
import aiai.core.graphics.IconDecorations;
import aiai.core.graphics.ScaleFactor;
import aiai.core.web.WebResponse;

import gui.MainWindow;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

import remote.Identity;
import remote.ListType;
import remote.RemoteCalls;

public class ResignAction extends AbstractAction implements Changeable
{
	private static final long serialVersionUID = -3539081899122675909L;

	private final ViewOrEditGameDlg parent;

	/**
	 * Both icons are built once per class and swapped by updateState.
	 */
	private static final Icon disabledIcon = GlyphImages.RESIGN.toIcon(ScaleFactor.NORMAL, IconDecorations.LOWLIGHT);
	private static final Icon enabledIcon = GlyphImages.RESIGN.toIcon(ScaleFactor.NORMAL, IconDecorations.NONE);
	
	public ResignAction(ViewOrEditGameDlg parent)
	{
		super("",enabledIcon);
		this.parent = parent;
		putValue(SHORT_DESCRIPTION,"Resign");
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{			
		try
		{
			// Any answer other than Yes, including closing the dialog, cancels.
			if ( JOptionPane.showConfirmDialog(parent, "This will end the game. Are you sure?", "Resign",
					  JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION )
							return;
			
			// The game is ended locally before the remote call, so a failed or throwing call does
			// not undo it.
			parent.dw().endGame(Result.RESIGNED,parent.to_move,Identity.getUsername()+" resigned");

			try
			{
				WebResponse response = RemoteCalls.resign(Identity.getUsername(),Identity.getPassword(),parent.game_instance_id,
							parent.dw().fullMglDescription(true), parent.dw().stateDescription());
				
				if ( response.isSuccess() )
					MainWindow.showInfo("You have successfully resigned from game #" + parent.game_instance_id + " (" + parent.currentGame.domain().name() + ")");
				else
					RemoteCalls.showError("Resign ",response);
				
				// The dialog closes after any reply, success or error; an IOException leaves it
				// open.
				parent.setVisible(false);
				parent.dispose();
			}
			catch ( IOException ex )
			{
				ex.printStackTrace();
				RemoteCalls.showException("Resign",ex);					
			}
		}
		catch ( Exception e1 )
		{
			e1.printStackTrace();
		}
	}

	public void updateState()
	{
		// Resigning is offered only for games in the CURRENT list.
		boolean isEnabled = parent.listType==ListType.CURRENT;
		setEnabled(isEnabled);
		putValue(SMALL_ICON,isEnabled ? enabledIcon : disabledIcon);
	}
}

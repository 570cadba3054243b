/*
 * Toolbar action that prompts for a message, sends it to the game's players with the user's
 * credentials, and then refreshes the dialog's chat widget. It is always enabled.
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

public class SendMessageAction extends AbstractAction implements Changeable
{
	private static final long serialVersionUID = 2015813627835905490L;

	private final ViewOrEditGameDlg parent;

	private static final Icon disabledIcon = GlyphImages.ENVELOPE.toIcon(ScaleFactor.NORMAL, IconDecorations.LOWLIGHT);
	private static final Icon enabledIcon = GlyphImages.ENVELOPE.toIcon(ScaleFactor.NORMAL, IconDecorations.NONE);

	
	public SendMessageAction(ViewOrEditGameDlg parent)
	{
		super("",enabledIcon);
		this.parent = parent;
		putValue(SHORT_DESCRIPTION,"Send message");
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{			
		try
		{
			String message =  StandardDialogs.promptForString(Main.mainWindow,"Enter Message","");
			// Cancelling the prompt or entering nothing sends nothing.
			if ( message == null || message.isEmpty() ) return;
			
			// The send's outcome is passed to messageOnCompletion under the title "Message
			// players".
			RemoteCalls.messageOnCompletion("Message players",
				 RemoteCalls.sendMessage(Identity.getUsername(), Identity.getPassword(), message,parent.game_instance_id));
			
			parent.chatWidget.updateMessages();			
		}
		catch (Exception ex)
		{
			// Exceptions from the prompt, the send or the chat refresh are reported under the same
			// title.
			RemoteCalls.showException("Message players", ex);
		}		
	}

	public void updateState()
	{
		setEnabled(true);
		putValue(SMALL_ICON,enabledIcon);
	}
}

/*
 * Upload action that supplies the internet icons to AbstractUploadAction. After a successful
 * upload it posts a local chat note and notifies the message and game poller, leaving the dialog
 * open.
 */
package gui.game;

import aiai.core.graphics.GlyphImages;
import aiai.core.graphics.IconDecorations;
import aiai.core.graphics.ScaleFactor;

import javax.swing.Icon;

import utility.MessageAndGamePoller;

public class UploadAction extends AbstractUploadAction
{
	private static final long serialVersionUID = 2161410211416805308L;

	private static final Icon disabledIcon = GlyphImages.INTERNET.toIcon(ScaleFactor.NORMAL, IconDecorations.LOWLIGHT);
	private static final Icon enabledIcon = GlyphImages.INTERNET.toIcon(ScaleFactor.NORMAL, IconDecorations.NONE);
	
	
	public UploadAction(ViewOrEditGameDlg parent)
	{
		super(parent,enabledIcon);
		putValue(SHORT_DESCRIPTION,"Upload (no Close)");
		
	}
	
	
	@Override
	protected Icon disabledIcon() {
		return disabledIcon;
	}


	@Override
	protected Icon enabledIcon() {
		return enabledIcon;
	}

	/**
	 * On success it writes a local chat line naming the game number and domain, then calls
	 * MessageAndGamePoller.notifyChange.
	 */
	@Override
	protected void successBehaviour()
	{
		parent.chatWidget.localInfoMessage("Moves sent for #" + parent.game_instance_id + " (" + parent.currentGame.domain().name() + ")");
		MessageAndGamePoller.notifyChange();
	}

}

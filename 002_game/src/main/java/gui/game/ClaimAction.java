package gui.game;

import aiai.core.domain.DomainWrapper;
import aiai.core.domain.Result;
import aiai.core.graphics.GlyphImages;
import aiai.core.graphics.IconDecorations;
import aiai.core.graphics.ScaleFactor;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

import remote.Identity;
import remote.RemoteCalls;

public class ClaimAction extends AbstractAction implements Changeable {
	private static final long serialVersionUID = -3539081899122675909L;
	private final ViewOrEditGameDlg parent;
	private static final Icon disabledIcon = GlyphImages.CLAIM.toIcon(ScaleFactor.NORMAL, IconDecorations.LOWLIGHT);
	private static final Icon enabledIcon = GlyphImages.CLAIM.toIcon(ScaleFactor.NORMAL, IconDecorations.NONE);

	public ClaimAction(ViewOrEditGameDlg parent) {
		super("", enabledIcon);
		this.parent = parent;
		this.putValue(SHORT_DESCRIPTION, "Claim game");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// The ending is built locally from a freshly downloaded state. Both its full MGL
			// description and its state are then sent with the claim.
			DomainWrapper dw = endGamePrematurely(parent.game_instance_id, Result.CLAIMED, 
					Identity.getUsername() + " ended the game (slow play)");
			WebResponse result = RemoteCalls.claim(Identity.getUsername(), Identity.getPassword(), 
					parent.game_instance_id, dw.fullMglDescription(true), dw.stateDescription());
			RemoteCalls.messageOnCompletion("Claim #" + parent.game_instance_id + " ", result);
			// The game window closes once the claim has been sent. The server's answer is only
			// reported, not checked here.
			parent.setVisible(false);
			parent.dispose();
		} catch (IOException ex) {
			ex.printStackTrace();
			RemoteCalls.showException("Claim", ex);
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, "Claim #" + parent.game_instance_id + " could not be sent: " + ex,
					"Claim", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * In order to "claim" a victory on a slow opponent, we 
	 * 1) Download the current game state from the server
	 * 2) Use that game state in the engine to create the move that will end the
	 *    game (i.e., resign or give a win to the other side)
	 * 3) Invoke the CLAIM api (done by the caller)
	 * 
	 * @param gameId the game instance to end
	 * @param result the result to record
	 * @param reason the reason shown for ending the game
	 * @return the game with the ending applied
	 * @throws Exception 
	 */
	private static DomainWrapper endGamePrematurely(int gameId, Result result, String reason) throws Exception {
		WebResponse r1 = RemoteCalls.instanceDetail(Identity.getUsername(), Identity.getPassword(), gameId);
		Map<String,Object> body = JSONUtilities.stringToMap(r1.responseBody);
		
		List<Map<String,Object>> jsonList = (List<Map<String,Object>>)body.get("records");
		// Only the first record is used. An empty list throws IndexOutOfBoundsException to the
		// caller.
		Map<String,Object> json = jsonList.get(0);
		
		String game_file = JSONUtilities.findString(json, "game_file", "");
		Map<String, Object> mgl = (Map)json.get("mgl");
		// A missing to_move becomes -1 and is passed to endGame as it is.
		int to_move = JSONUtilities.findInt(json, "to_move", -1);
		DomainWrapper dw = new DomainWrapper(game_file, mgl);
		dw.endGame(result, to_move, reason);
		return dw;
	}

	@Override
	public void updateState() {
		// Enabled only when the parent says a claim is allowed.
		boolean isEnabled = parent.canClaim();
		setEnabled(isEnabled);
		this.putValue(SMALL_ICON, isEnabled ? enabledIcon : disabledIcon);
	}

}

/*
 * Holds two texts: serverText, rebuilt in full from the server's records on each updateMessages
 * call, and localText, which only grows through localInfoMessage. redisplay always shows the
 * server part first, so local lines stay at the bottom across refreshes.
 */
package gui.game;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import java.awt.Dimension;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import remote.Identity;
import remote.RemoteCalls;

/**
 * The messages and notes of one game, as the server lists them, followed by lines the client adds
 * itself (such as "Moves sent").
 */
public class ChatWidget extends JScrollPane
{
	private static final long serialVersionUID = 5063384113245530521L;

	private final ViewOrEditGameDlg parent;
	private final JTextArea text = new JTextArea(8, 30);
	private String serverText = "";
	private final StringBuilder localText = new StringBuilder();

	public ChatWidget(ViewOrEditGameDlg parent)
	{
		this.parent = parent;
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		setViewportView(text);
		setPreferredSize(new Dimension(300, 200));
	}

	/**
	 * Fetches the game's messages from the server again.
	 */
	public void updateMessages() throws IOException
	{
		// The messages fetched are those of the parent dialog's game instance.
		WebResponse r = RemoteCalls.getMessages(Identity.getUsername(), Identity.getPassword(), parent.game_instance_id);
		if (!r.isSuccess())
		{
			// On a failed response serverText and the display are left as they were.
			RemoteCalls.showError("Messages", r);
			return;
		}
		Map<String, Object> body = JSONUtilities.stringToMap(r.responseBody);
		StringBuilder sb = new StringBuilder();
		for (Map<String, Object> m : (List<Map<String, Object>>) body.get("records"))
		{
			// Each record becomes a line such as "time from (note): text" or "time from: text".
			boolean note = "note".equals(JSONUtilities.findString(m, "type", "message"));
			sb.append(JSONUtilities.findString(m, "time", "")).append(' ')
			  .append(JSONUtilities.findString(m, "from", "?"))
			  .append(note ? " (note): " : ": ")
			  .append(JSONUtilities.findString(m, "message", "")).append('\n');
		}
		serverText = sb.toString();
		redisplay();
	}

	public void localInfoMessage(String message)
	{
		localText.append("* ").append(message).append('\n');
		redisplay();
	}

	private void redisplay()
	{
		text.setText(serverText + localText);
		// Moving the caret to the end scrolls the view to the newest line.
		text.setCaretPosition(text.getDocument().getLength());
	}
}

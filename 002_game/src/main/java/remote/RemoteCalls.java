package remote;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import gui.Main;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * The calls the online-play client makes to the game server. Each call POSTs its form fields, the
 * user name and password among them, to the server address followed by the call's name (for
 * example http://host:port/api/listGames), and returns the server's answer: JSON text, with a 2xx
 * code on success, or a 4xx code and {"error": "..."} when the server refuses the call.
 * <p>
 * The server address is a setting: the system property "aiai.remote.url", or the --server argument
 * of gui.Main, or the field of the login dialog.
 */
public final class RemoteCalls
{
	/** System property holding the server address. */
	public static final String SERVER_URL_PROPERTY = "aiai.remote.url";

	private static String serverUrl = System.getProperty(SERVER_URL_PROPERTY, "");

	private RemoteCalls()
	{
	}

	public static String getServerUrl()
	{
		return serverUrl;
	}

	public static void setServerUrl(String url)
	{
		serverUrl = url == null ? "" : url.trim();
	}

	/*
	 * Server calls
	 */

	public static WebResponse loginAndGetStatus(String user, String pw) throws IOException
	{
		return call("loginAndGetStatus", user, pw);
	}

	/**
	 * The game definitions the server offers: records of game_name and game_file.
	 */
	public static WebResponse listGames(String user, String pw) throws IOException
	{
		return call("listGames", user, pw);
	}

	/**
	 * The user's game instances of one list: records of game_instance_id, game_name, game_file,
	 * players, to_move, my_turn, status and result.
	 */
	public static WebResponse listInstances(String user, String pw, ListType type) throws IOException
	{
		return call("listInstances", user, pw, "list", type.name());
	}

	/**
	 * One game instance: a single record holding game_file, mgl (the game so far), to_move,
	 * players, my_player, status, can_claim and state.
	 */
	public static WebResponse instanceDetail(String user, String pw, int gameInstanceId) throws IOException
	{
		return call("instanceDetail", user, pw, "game_instance_id", String.valueOf(gameInstanceId));
	}

	/**
	 * Stores the game with the moves just made; to_move is the player to move next and finished
	 * tells that the game is over.
	 */
	public static WebResponse uploadMoves(String user, String pw, int gameInstanceId, Map<String, Object> mgl, String state, int toMove, boolean finished) throws IOException
	{
		return call("uploadMoves", user, pw, "game_instance_id", String.valueOf(gameInstanceId),
				"mgl", JSONUtilities.objectToString(mgl), "state", state,
				"to_move", String.valueOf(toMove), "finished", String.valueOf(finished));
	}

	public static WebResponse resign(String user, String pw, int gameInstanceId, Map<String, Object> mgl, String state) throws IOException
	{
		return call("resign", user, pw, "game_instance_id", String.valueOf(gameInstanceId),
				"mgl", JSONUtilities.objectToString(mgl), "state", state);
	}

	public static WebResponse claim(String user, String pw, int gameInstanceId, Map<String, Object> mgl, String state) throws IOException
	{
		return call("claim", user, pw, "game_instance_id", String.valueOf(gameInstanceId),
				"mgl", JSONUtilities.objectToString(mgl), "state", state);
	}

	public static WebResponse sendMessage(String user, String pw, String message, int gameInstanceId) throws IOException
	{
		return call("sendMessage", user, pw, "game_instance_id", String.valueOf(gameInstanceId), "message", message);
	}

	public static WebResponse addNote(String user, String pw, int gameInstanceId, String note) throws IOException
	{
		return call("addNote", user, pw, "game_instance_id", String.valueOf(gameInstanceId), "note", note);
	}

	/**
	 * The messages and notes of one game: records of id, from, type, message and time. The server
	 * counts them as read from then on.
	 */
	public static WebResponse getMessages(String user, String pw, int gameInstanceId) throws IOException
	{
		return call("getMessages", user, pw, "game_instance_id", String.valueOf(gameInstanceId));
	}

	/**
	 * POSTs user, password and the given name/value pairs to the server address + method.
	 */
	private static WebResponse call(String method, String user, String pw, String... nameValues) throws IOException
	{
		if (serverUrl.isEmpty())
			throw new IOException("No game server address set (use --server URL or -D" + SERVER_URL_PROPERTY + "=URL)");

		Map<String, String> form = new LinkedHashMap<>();
		form.put("username", user);
		form.put("password", pw);
		for (int i = 0; i + 1 < nameValues.length; i += 2)
			form.put(nameValues[i], nameValues[i + 1]);

		String base = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
		return WebResponse.post(base + method, form);
	}

	/*
	 * Reporting to the user
	 */

	/**
	 * The text shown for a refused call: the title, the code and the server's "error" text (or its
	 * whole answer when that is not JSON with an error).
	 */
	public static String errorMessage(String title, WebResponse r)
	{
		String detail = r.responseBody;
		try
		{
			Map<String, Object> body = JSONUtilities.stringToMap(r.responseBody);
			detail = JSONUtilities.findString(body, "error", r.responseBody);
		}
		catch (Exception e)
		{
			// not JSON: show the answer as it is
		}
		return title + " failed (" + r.responseCode + "): " + detail;
	}

	public static void showError(String title, WebResponse r)
	{
		JOptionPane.showMessageDialog(Main.mainWindow, errorMessage(title, r), title, JOptionPane.ERROR_MESSAGE);
	}

	public static void showException(String title, Exception e)
	{
		JOptionPane.showMessageDialog(Main.mainWindow, title + " failed:\n" + e, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Reports "title: done" when the call succeeded, else shows the error.
	 */
	public static void messageOnCompletion(String title, WebResponse r)
	{
		if (r.isSuccess())
			JOptionPane.showMessageDialog(Main.mainWindow, title + ": done", title, JOptionPane.INFORMATION_MESSAGE);
		else
			showError(title, r);
	}
}

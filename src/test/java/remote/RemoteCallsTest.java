package remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.StandInGameServer;

/**
 * The client's remote calls against the stand-in game server.
 */
public class RemoteCallsTest
{
	private static final String GAME = "mgl/External/Noughts and Crosses.mgl";
	private StandInGameServer server;
	private int aliceToMove, bobToMove;

	@Before
	public void start() throws Exception
	{
		server = new StandInGameServer(0);
		server.addUser("alice", "pw");
		server.addUser("bob", "pw");
		aliceToMove = server.addInstance(GAME, "alice", "bob");
		bobToMove = server.addInstance(GAME, "bob", "alice");
		server.start(0);
		RemoteCalls.setServerUrl(server.url());
	}

	@After
	public void stop()
	{
		server.stop();
	}

	private static Map<String, Object> body(WebResponse r) throws Exception
	{
		assertTrue(r.toString(), r.isSuccess());
		return JSONUtilities.stringToMap(r.responseBody);
	}

	private static Map<String, Object> record(WebResponse r) throws Exception
	{
		return ((List<Map<String, Object>>) body(r).get("records")).get(0);
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersError() throws Exception
	{
		WebResponse r = RemoteCalls.loginAndGetStatus("alice", "wrong");
		assertFalse(r.isSuccess());
		assertEquals("Log in failed (403): bad credentials", RemoteCalls.errorMessage("Log in", r));
	}

	@Test
	public void movesMessagesAndResignationReachTheOtherPlayer() throws Exception
	{
		assertEquals(1, JSONUtilities.findInt(body(RemoteCalls.loginAndGetStatus("bob", "pw")), "gameCount", -1));

		// only the player to move may upload
		WebResponse refused = RemoteCalls.uploadMoves("bob", "pw", aliceToMove, Map.of("actions", List.of("a1")), "", 2, false);
		assertEquals(409, refused.responseCode);
		body(RemoteCalls.uploadMoves("alice", "pw", aliceToMove, Map.of("actions", List.of("a1")), "Black to move", 2, false));
		Map<String, Object> game = record(RemoteCalls.instanceDetail("bob", "pw", aliceToMove));
		assertEquals(List.of("a1"), JSONUtilities.findList(game, "actions", null));
		assertEquals(2, JSONUtilities.findInt(game, "my_player", -1));
		assertEquals(2, JSONUtilities.findInt(body(RemoteCalls.loginAndGetStatus("bob", "pw")), "gameCount", -1));

		// a message is unread until the game's messages are fetched; a note stays its writer's
		body(RemoteCalls.sendMessage("alice", "pw", "your move", aliceToMove));
		body(RemoteCalls.addNote("alice", "pw", aliceToMove, "try b2 next"));
		assertEquals(1, JSONUtilities.findInt(body(RemoteCalls.loginAndGetStatus("bob", "pw")), "messageCount", -1));
		assertEquals("your move", JSONUtilities.findString(record(RemoteCalls.getMessages("bob", "pw", aliceToMove)), "message", ""));
		assertEquals(0, JSONUtilities.findInt(body(RemoteCalls.loginAndGetStatus("bob", "pw")), "messageCount", -1));
		assertEquals(2, ((List<?>) body(RemoteCalls.getMessages("alice", "pw", aliceToMove)).get("records")).size());

		// bob is slow in the other game: alice may claim it, or resign it
		assertTrue(JSONUtilities.findBoolean(record(RemoteCalls.instanceDetail("alice", "pw", bobToMove)), "can_claim", false));
		body(RemoteCalls.resign("alice", "pw", bobToMove, Map.of("gameResult", "RESIGNED"), "resigned"));
		Map<String, Object> finished = record(RemoteCalls.listInstances("bob", "pw", ListType.HISTORY));
		assertEquals(bobToMove, JSONUtilities.findInt(finished, "game_instance_id", -1));
		assertEquals("alice resigned", JSONUtilities.findString(finished, "result", ""));
		assertEquals(1, ((List<?>) body(RemoteCalls.listInstances("bob", "pw", ListType.CURRENT)).get("records")).size());
	}
}

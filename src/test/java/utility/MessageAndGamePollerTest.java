package utility;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import remote.Identity;
import remote.RemoteCalls;
import server.StandInGameServer;

/**
 * The poller's counts of games awaiting the user's move and of unread messages.
 */
public class MessageAndGamePollerTest
{
	@Test
	public void countsFollowTheServer() throws Exception
	{
		StandInGameServer server = new StandInGameServer(0);
		server.addUser("alice", "pw");
		server.addUser("bob", "pw");
		int id = server.addInstance("mgl/External/Noughts and Crosses.mgl", "alice", "bob");
		server.start(0);
		try
		{
			RemoteCalls.setServerUrl(server.url());
			Identity.setCredentials("bob", "pw");
			MessageAndGamePoller.checkMessages();
			assertEquals(0, MessageAndGamePoller.gameMoveCount);
			assertEquals(0, MessageAndGamePoller.messageCount);

			RemoteCalls.uploadMoves("alice", "pw", id, Map.of(), "", 2, false);
			RemoteCalls.sendMessage("alice", "pw", "over to you", id);
			MessageAndGamePoller.checkMessages();
			assertEquals(1, MessageAndGamePoller.gameMoveCount);
			assertEquals(1, MessageAndGamePoller.messageCount);
		}
		finally
		{
			Identity.logout();
			server.stop();
		}
	}
}

package gui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import remote.Identity;
import remote.ListType;
import remote.RemoteCalls;
import server.StandInGameServer;

/**
 * A move made in the game window and uploaded reaches the opponent's window.
 */
public class UploadActionTest
{
	@Test(timeout = 60000)
	public void uploadedMoveIsTheOpponentsToAnswer() throws Exception
	{
		StandInGameServer server = new StandInGameServer(0);
		server.addUser("alice", "pw");
		server.addUser("bob", "pw");
		int id = server.addInstance("mgl/Classic/Reversi.mgl", "alice", "bob");
		server.start(0);
		try
		{
			RemoteCalls.setServerUrl(server.url());
			Identity.setCredentials("alice", "pw");
			ViewOrEditGameDlg alice = new ViewOrEditGameDlg(ListType.CURRENT, id);
			UploadAction upload = new UploadAction(alice);
			upload.updateState();
			assertFalse(upload.isEnabled());

			alice.applyAction(alice.dw().domain().actionDescription(0));
			assertFalse(alice.canMove());
			upload.updateState();
			assertTrue(upload.isEnabled());
			upload.actionPerformed(null);
			upload.updateState();
			assertFalse(upload.isEnabled());
			alice.dispose();

			Identity.setCredentials("bob", "pw");
			ViewOrEditGameDlg bob = new ViewOrEditGameDlg(ListType.CURRENT, id);
			assertEquals(1, bob.dw().historyCount());
			assertEquals(2, bob.to_move);
			assertTrue(bob.canMove());
			bob.dispose();
		}
		finally
		{
			Identity.logout();
			server.stop();
		}
	}
}

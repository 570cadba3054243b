package aiai.gui.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.Test;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.domain.DomainWrapper;
import aiai.gui.DialogAnswerer;
import aiai.gui.utility.Listeners;

/**
 * Game menu and status-bar jobs, each run as the menu runs it on a loaded game.
 */
public class GameMenuTest
{
	private static final String REVERSI = "mgl/Classic/Reversi.mgl";

	@BeforeClass
	public static void startUp()
	{
		System.setProperty("user.name", "aiai-test-" + System.nanoTime());
	}

	@Test
	public void restartWithSameOrNewSeedKeepsTheGamesFile() throws Exception
	{
		DisplayController.setDomainWrapper(REVERSI, -1);
		DomainWrapper before = Context.getDomainWrapper();
		before.applyAction(before.domain().actionDescription(0));
		try (DialogAnswerer yes = new DialogAnswerer(JOptionPane.YES_OPTION))
		{
			Listeners.restart().actionPerformed(null);
			DomainWrapper restarted = Context.getDomainWrapper();
			assertNotSame(before, restarted);
			assertEquals(0, restarted.actionHistory().length);
			assertTrue(restarted.titleDescription().endsWith("(" + REVERSI + ")"));
			assertEquals(REVERSI, restarted.getFileName());

			Listeners.reseed().actionPerformed(null);
			assertNotSame(restarted, Context.getDomainWrapper());
			assertTrue(Context.getDomainWrapper().titleDescription().endsWith("(" + REVERSI + ")"));
			assertEquals(REVERSI, Context.getDomainWrapper().getFileName());
		}
	}
}

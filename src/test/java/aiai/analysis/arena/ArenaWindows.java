package aiai.analysis.arena;

import java.awt.Window;
import java.lang.reflect.Method;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import aiai.core.domain.DomainWrapper;

/**
 * Test helper: finds the window of an arena tournament that an option started, once its games are
 * played, and reads what it shows: each team's line of the colour key, its game and search
 * settings, its figures, and the first player's summary.
 */
public final class ArenaWindows
{
	private ArenaWindows()
	{
	}

	/**
	 * @return The arena whose window shows the given number of games played (waits up to a minute)
	 */
	public static ArenaView awaitGames(int games) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end)
		{
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && w.isShowing() && ((JFrame) w).getContentPane().getComponentCount() > 0
						&& ((JFrame) w).getContentPane().getComponent(0) instanceof ArenaView)
				{
					ArenaView av = (ArenaView) ((JFrame) w).getContentPane().getComponent(0);
					synchronized (av.results)
					{
						if (av.results.fpbCount >= games)
							return av;
					}
				}
			Thread.sleep(50);
		}
		throw new AssertionError("No arena window with " + games + " games played");
	}

	public static int teams(ArenaView av)
	{
		return av.teams.length;
	}

	/** @return The team's name in the colour key (game label @ search label) */
	public static String key(ArenaView av, int team) throws Exception
	{
		Method name = ArenaView.class.getDeclaredMethod("getTeamName", int.class);
		name.setAccessible(true);
		return (String) name.invoke(av, team);
	}

	/** @return The team's figures in the colour key, e.g. " = 0.52+/-0.10 (1.00d 0.00s) 1st(1/0/0) 2nd(0/0/1)" */
	public static String score(ArenaView av, int team)
	{
		synchronized (av.results)
		{
			return av.results.teamSummary(av.confidence, team, av.dummy);
		}
	}

	public static Map<String, Object> config(ArenaView av, int team)
	{
		return av.teams[team].searchConfig;
	}

	public static DomainWrapper game(ArenaView av, int team)
	{
		return av.teams[team].dw;
	}

	/** @return The first player's results, e.g. "1st player w=1, d=0, l=1 ... after 2 games" */
	public static String summary(ArenaView av)
	{
		return av.results.summary(av.confidence);
	}

	public static void close(ArenaView av)
	{
		SwingUtilities.getWindowAncestor(av).dispose();
	}
}

/*
 * Runs the Debug menu's MTDf flag comparison on 5x5 Breakthrough and answers its settings with two
 * trials at depth 1. It waits for the arena's two games and then checks the teams: a control with
 * every flag off, a default, and one team per flag with only that flag on.
 */
package aiai.gui.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import aiai.DisplayController;
import aiai.analysis.arena.ArenaView;
import aiai.analysis.arena.ArenaWindows;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.SettingsAnswerer;
import aiai.gui.menus.optionprovider.arena.ArenaCompareMTDfFlags;

/**
 * Debug menu jobs, each run as the menu runs it on 5x5 Breakthrough with the smallest settings.
 */
public class DebugMenuTest
{
	@BeforeClass
	public static void startUp() throws Exception
	{
		System.setProperty("user.name", "aiai-test-" + System.nanoTime());
		DisplayController.setDomainWrapper("mgl/Modern/Breakthrough.mgl", 5);
	}

	@Test
	public void mtdfFlagsPlaysOneSearchPerFlag() throws Exception
	{
		ArenaView av;
		// Two trials and a depth of 1 keep the arena to two short games; the answerer stays open
		// until the games are under way.
		try (SettingsAnswerer answer = new SettingsAnswerer(Map.of("numTrials", 2, "searchDepth", 1, "maxSearchSecs", -1.0)))
		{
			new ArenaCompareMTDfFlags().toListener().actionPerformed(null);
			av = ArenaWindows.awaitGames(2);
		}
		try
		{
			String[][] flags = ArenaCompareMTDfFlags.ALL_BOOLEAN_FLAGS;
			// The teams are the control, the default, then one per entry of ALL_BOOLEAN_FLAGS in
			// order; each entry holds the config key and then the label.
			assertEquals(2 + flags.length, ArenaWindows.teams(av));
			assertEquals(". @ Control", ArenaWindows.key(av, 0));
			assertEquals(". @ Default", ArenaWindows.key(av, 1));
			for (String[] f : flags)
				assertEquals(false, ArenaWindows.config(av, 0).get(f[0]));
			// Team 2 + i has flag i true and every other flag false.
			for (int i = 0; i < flags.length; i++)
			{
				Map<String, Object> config = ArenaWindows.config(av, 2 + i);
				assertEquals(". @ " + flags[i][1], ArenaWindows.key(av, 2 + i));
				assertEquals(1, JSONUtilities.findInt(config, "searchDepth", -1));
				for (String[] f : flags)
					assertEquals(flags[i][1] + " " + f[0], f[0].equals(flags[i][0]), config.get(f[0]));
			}
			assertTrue(ArenaWindows.summary(av).endsWith(" after 2 games"));
		}
		finally
		{
			ArenaWindows.close(av);
		}
	}
}

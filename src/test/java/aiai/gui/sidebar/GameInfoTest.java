/*
 * Checks that the side bar's GameInfo keeps one player panel per player as the loaded game
 * switches between three-player Santorini and two-player Reversi, including after a move and a
 * view refresh. The panel is built once, and its player count must follow each later load made
 * through DisplayController.
 */
package aiai.gui.sidebar;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

/**
 * The side bar keeps one player panel per player when a game of another player count is loaded.
 */
public class GameInfoTest
{
	@Test
	public void onePanelPerPlayerFromThreePlayersToTwoAndBack() throws Exception
	{
		System.setProperty("user.name", "aiai-test-" + System.nanoTime());
		DisplayController.setDomainWrapper("mgl/Classic/Reversi.mgl", -1);
		GameInfo info = new GameInfo(200);

		loadThreePlayerSantorini();
		assertEquals(3, info.playerInfo.size());

		DomainWrapper reversi = DisplayController.setDomainWrapper("mgl/Classic/Reversi.mgl", -1);
		assertEquals(2, info.playerInfo.size());
		// A move and a refresh on Reversi mean the switch back to Santorini happens from a game
		// already in progress.
		reversi.applyAction(reversi.domain().actionDescription(0));
		DisplayController.refreshView("moved");

		loadThreePlayerSantorini();
		assertEquals(3, info.playerInfo.size());
	}

	private static void loadThreePlayerSantorini() throws Exception
	{
		File file = new File(FileUtils.getAppLocation(), "mgl/Santorini/Santorini.mgl");
		// Works on a copy of Santorini's default configuration and sets numPlayers to 3 in its
		// saved parameter values before building the wrapper, so the game loads with three agents.
		Map<String, Object> config = JSONUtilities.deepCopy(DomainWrapper.defaultForTesting(file.getPath()).domConfig());
		Map<String, Object> chosen = new HashMap<>();
		chosen.put("numPlayers", 3);
		config.put("savedParameterValues", chosen);
		DisplayController.changeDomainWrapper(new DomainWrapper(config, file.getPath(), true, -1, -1, null, false));
		assertEquals(3, Context.getDomainWrapper().domain().numAgents());
	}
}

package aiai.gui.menus.optionprovider.Jotunheim;

import aiai.gui.menus.optionprovider.PowerGameOption;

/**
 * Starts a Jotunheim game for the given number of players, who then choose their powers.
 */
public class JotunheimGameOption extends PowerGameOption
{
	static final String GAME_NAME = "Jotunheim";
	static final String GAME_FILE = "mgl/Jotunheim/Jotunheim.mgl";

	/**
	 * @param numPlayers Number of players
	 * @param showExperimental Whether experimental powers are offered
	 */
	public JotunheimGameOption(int numPlayers, boolean showExperimental)
	{
		super(GAME_NAME, GAME_FILE, numPlayers, showExperimental);
	}
}

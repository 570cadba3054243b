package aiai.gui.menus.optionprovider.Santorini;

import aiai.gui.menus.optionprovider.PowerGameOption;

/**
 * Starts a Santorini game for the given number of players, who then choose their god powers.
 */
public class SantoriniGameOption extends PowerGameOption
{
	static final String GAME_NAME = "Santorini";
	static final String GAME_FILE = "mgl/Santorini/Santorini.mgl";

	/**
	 * @param numPlayers Number of players
	 * @param showExperimental Whether experimental powers are offered
	 */
	public SantoriniGameOption(int numPlayers, boolean showExperimental)
	{
		super(GAME_NAME, GAME_FILE, numPlayers, showExperimental);
	}
}

package aiai.gui.menus.optionprovider.Santorini;

import aiai.gui.dialogue.SantoriniPowerSelection;
import aiai.gui.menus.optionprovider.PowerGameOption;

/**
 * Starts a Santorini game for the given number of players, who first choose their god powers.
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

	/**
	 * The players pick their powers in SantoriniPowerSelection.
	 */
	@Override
	protected String[] choosePowers(int numPlayers, boolean experimental)
	{
		SantoriniPowerSelection selection = new SantoriniPowerSelection(numPlayers, experimental);
		selection.setVisible(true);
		return selection.userCancelled ? new String[0] : selection.powerNames;
	}
}

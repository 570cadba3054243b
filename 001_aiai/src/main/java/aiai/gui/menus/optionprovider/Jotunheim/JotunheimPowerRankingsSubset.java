package aiai.gui.menus.optionprovider.Jotunheim;

import aiai.gui.menus.optionprovider.PowerRankingOption;

/**
 * Ranks the Jotunheim powers the user ticks by playing them against each other.
 */
public class JotunheimPowerRankingsSubset extends PowerRankingOption
{
	public JotunheimPowerRankingsSubset()
	{
		super(JotunheimGameOption.GAME_NAME, JotunheimGameOption.GAME_FILE, Mode.SUBSET);
	}
}

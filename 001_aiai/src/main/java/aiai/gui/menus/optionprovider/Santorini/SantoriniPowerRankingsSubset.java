package aiai.gui.menus.optionprovider.Santorini;

import aiai.gui.menus.optionprovider.PowerRankingOption;

/**
 * Ranks the Santorini powers the user ticks by playing them against each other.
 */
public class SantoriniPowerRankingsSubset extends PowerRankingOption
{
	public SantoriniPowerRankingsSubset()
	{
		super(SantoriniGameOption.GAME_NAME, SantoriniGameOption.GAME_FILE, Mode.SUBSET);
	}
}

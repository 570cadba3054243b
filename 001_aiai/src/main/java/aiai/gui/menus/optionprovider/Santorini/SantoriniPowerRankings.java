package aiai.gui.menus.optionprovider.Santorini;

import aiai.gui.menus.optionprovider.PowerRankingOption;

/**
 * Ranks every Santorini power by playing it against every other.
 */
public class SantoriniPowerRankings extends PowerRankingOption
{
	public SantoriniPowerRankings()
	{
		super(SantoriniGameOption.GAME_NAME, SantoriniGameOption.GAME_FILE, Mode.ALL);
	}
}

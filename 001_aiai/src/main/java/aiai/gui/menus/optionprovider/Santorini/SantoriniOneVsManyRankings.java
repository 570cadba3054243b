package aiai.gui.menus.optionprovider.Santorini;

import aiai.gui.menus.optionprovider.PowerRankingOption;

/**
 * Plays one Santorini power the user chooses against every other.
 */
public class SantoriniOneVsManyRankings extends PowerRankingOption
{
	public SantoriniOneVsManyRankings()
	{
		super(SantoriniGameOption.GAME_NAME, SantoriniGameOption.GAME_FILE, Mode.ONE_VS_MANY);
	}
}

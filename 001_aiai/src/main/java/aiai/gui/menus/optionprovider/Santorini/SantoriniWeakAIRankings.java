package aiai.gui.menus.optionprovider.Santorini;

import aiai.gui.menus.optionprovider.PowerRankingOption;

/**
 * Ranks every Santorini power when played by a weak AI (few iterations).
 */
public class SantoriniWeakAIRankings extends PowerRankingOption
{
	public SantoriniWeakAIRankings()
	{
		super(SantoriniGameOption.GAME_NAME, SantoriniGameOption.GAME_FILE, Mode.WEAK);
	}
}

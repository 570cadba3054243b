package aiai.gui.menus.optionprovider.Jotunheim;

import aiai.gui.menus.optionprovider.PowerRankingOption;

/**
 * Ranks every Jotunheim power by playing it against every other.
 */
public class JotunheimPowerRankings extends PowerRankingOption
{
	public JotunheimPowerRankings()
	{
		super(JotunheimGameOption.GAME_NAME, JotunheimGameOption.GAME_FILE, Mode.ALL);
	}
}

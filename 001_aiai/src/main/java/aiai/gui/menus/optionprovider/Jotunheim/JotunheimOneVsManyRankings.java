package aiai.gui.menus.optionprovider.Jotunheim;

import aiai.gui.menus.optionprovider.PowerRankingOption;

/**
 * Plays one Jotunheim power the user chooses against every other.
 */
public class JotunheimOneVsManyRankings extends PowerRankingOption
{
	public JotunheimOneVsManyRankings()
	{
		super(JotunheimGameOption.GAME_NAME, JotunheimGameOption.GAME_FILE, Mode.ONE_VS_MANY);
	}
}

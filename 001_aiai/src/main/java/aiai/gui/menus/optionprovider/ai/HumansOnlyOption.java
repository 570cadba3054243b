package aiai.gui.menus.optionprovider.ai;

/**
 * Every player is human (the AI only moves when asked).
 */
public class HumansOnlyOption extends PlayPositionOption
{
	public HumansOnlyOption()
	{
		super(-1);
	}

	@Override
	public String displayName()
	{
		return "Human vs Human";
	}
}

package aiai.gui.menus.optionprovider.ai;

/**
 * Every player is an AI: the game plays itself.
 */
public class AiOnlyOption extends PlayPositionOption
{
	public AiOnlyOption()
	{
		super(0);
	}

	@Override
	public String displayName()
	{
		return "AI vs AI";
	}
}

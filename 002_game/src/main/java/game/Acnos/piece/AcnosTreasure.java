package game.Acnos.piece;

/**
 * A player's goal: it never moves, and an enemy piece moving onto it wins the game.
 */
public class AcnosTreasure extends AcnosPiece
{
	public AcnosTreasure(final int owner)
	{
		super(owner, 0, 0);
	}

	@Override
	public boolean isTreasure()
	{
		return true;
	}

	@Override
	public boolean isMobile()
	{
		return false;
	}

	@Override
	protected int kind()
	{
		return KIND_TREASURE;
	}

	@Override
	public String description()
	{
		return "Treasure";
	}
}

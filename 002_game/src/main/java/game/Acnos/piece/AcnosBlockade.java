package game.Acnos.piece;

/**
 * A neutral block: nothing may enter or pass over its cell, and it never moves.
 */
public class AcnosBlockade extends AcnosPiece
{
	public AcnosBlockade()
	{
		super(0, 0, 0);
	}

	@Override
	public boolean isMobile()
	{
		return false;
	}

	@Override
	protected int kind()
	{
		return KIND_BLOCKADE;
	}

	@Override
	public String description()
	{
		return "Blockade";
	}
}

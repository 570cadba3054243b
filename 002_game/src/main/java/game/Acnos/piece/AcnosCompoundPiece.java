package game.Acnos.piece;

import game.Acnos.AcnosGame;
import game.Acnos.AcnosRotateFlip;

/**
 * Two of a player's pieces merged into one: it has the arrows of both and a level of its own.
 */
public class AcnosCompoundPiece extends AcnosPiece
{
	protected final AcnosPiece moved;
	protected final AcnosPiece target;

	/**
	 * @param moved the piece that moved onto target
	 * @param target the piece merged into
	 * @param level the level of the compound
	 */
	public AcnosCompoundPiece(final AcnosGame game, final AcnosPiece moved, final AcnosPiece target, final int level)
	{
		super(moved.getOwner(), moved.getArrows() | target.getArrows(), level);
		this.moved = moved;
		this.target = target;
	}

	@Override
	protected int kind()
	{
		return KIND_COMPOUND;
	}

	@Override
	public AcnosPiece levelUp(final AcnosGame game)
	{
		return new AcnosCompoundPiece(game, moved, target, level + 1);
	}

	/**
	 * Both parts turn together.
	 */
	@Override
	public AcnosPiece perturb(final AcnosGame game, final AcnosRotateFlip action)
	{
		return new AcnosCompoundPiece(game, moved.perturb(game, action), target.perturb(game, action), level);
	}

	/**
	 * @return the parts' arrows, e.g. "(N+E,W)", with ":level" above level 1
	 */
	@Override
	public String description()
	{
		return "(" + arrowNames(moved.getArrows()) + "+" + arrowNames(target.getArrows()) + ")" + (level > 1 ? ":" + level : "");
	}
}

package game.Acnos.piece;

import game.Acnos.AcnosConstants;
import game.Acnos.AcnosGame;
import game.Acnos.AcnosRotateFlip;

/**
 * A player's piece: a set of arrows (directions it may move in) and a level (the most cells it
 * may move). Pieces never change; turning or levelling up gives a new piece.
 */
public class AcnosPiece
{
	/** Kinds, used in the hash. */
	protected static final int KIND_PIECE = 1;
	protected static final int KIND_COMPOUND = 2;
	protected static final int KIND_BLOCKADE = 3;
	protected static final int KIND_TREASURE = 4;

	protected final int owner;
	protected final int arrows;
	protected final int level;

	public AcnosPiece(final int owner, final int arrows, final int level)
	{
		this.owner = owner;
		this.arrows = arrows;
		this.level = level;
	}

	public int getOwner()
	{
		return owner;
	}

	public int getLevel()
	{
		return level;
	}

	/**
	 * @return bit set of the directions this piece may move in
	 */
	public int getArrows()
	{
		return arrows;
	}

	public boolean isTreasure()
	{
		return false;
	}

	/**
	 * @return whether this is a player's own piece that may move, turn and merge
	 */
	public boolean isMobile()
	{
		return true;
	}

	protected int kind()
	{
		return KIND_PIECE;
	}

	/**
	 * @return the hash key of this piece standing on cell
	 */
	public long getHash(final AcnosGame game, final int cell)
	{
		return game.pieceHash(kind(), owner, arrows, level, cell);
	}

	/**
	 * @return this piece one level higher
	 */
	public AcnosPiece levelUp(final AcnosGame game)
	{
		return new AcnosPiece(owner, arrows, level + 1);
	}

	/**
	 * @return this piece turned as action says
	 */
	public AcnosPiece perturb(final AcnosGame game, final AcnosRotateFlip action)
	{
		return new AcnosPiece(owner, action.apply(arrows), level);
	}

	/**
	 * @return the arrows' direction names joined by commas, e.g. "N,SE,SW"
	 */
	public static String arrowNames(final int arrows)
	{
		final StringBuilder sb = new StringBuilder();
		for (int d = 0; d < AcnosConstants.DIRECTION_NAMES.length; d++)
			if ((arrows & (1 << d)) != 0)
				sb.append(sb.length() == 0 ? "" : ",").append(AcnosConstants.DIRECTION_NAMES[d]);
		return sb.toString();
	}

	/**
	 * @return the arrows, with ":level" above level 1
	 */
	public String description()
	{
		return arrowNames(arrows) + (level > 1 ? ":" + level : "");
	}

	@Override
	public String toString()
	{
		return owner + "[" + description() + "]";
	}
}

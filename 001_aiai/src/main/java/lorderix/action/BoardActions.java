package lorderix.action;

import aiai.core.action.ActionInstance;

import lorderix.world.board.MglBoard;

/**
 * Makes the board actions of pieces.
 */
public final class BoardActions
{
	private BoardActions()
	{
	}

	/**
	 * @param board the board the action is for
	 * @param hashed true to give the action the change it makes to the board hash
	 * @param from the cell of the moving piece
	 * @param to the destination; a piece there is captured
	 */
	public static ActionInstance translate(MglBoard board, boolean hashed, int from, int to)
	{
		ActionInstanceImpl ai = new ActionInstanceImpl(BoardActionType.TRANSLATE, from, to);
		if (hashed)
			ai.relativeHash = board.translateHash(from, to);
		return ai;
	}

	/**
	 * @param board the board the action is for
	 * @param hashed true to give the action the change it makes to the board hash
	 * @param a one cell
	 * @param b the cell whose piece changes place with a's
	 */
	public static ActionInstance swap(MglBoard board, boolean hashed, int a, int b)
	{
		ActionInstanceImpl ai = new ActionInstanceImpl(BoardActionType.SWAP, a, b);
		if (hashed)
			ai.relativeHash = board.swapHash(a, b);
		return ai;
	}
}

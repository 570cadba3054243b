package game.eigenstate;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

/**
 * Adds peg number peg (0 to 24, row by row over the 5x5 block of Piece.DELTAS) to the piece on
 * cell. The notation is the cell followed by the peg's offset, for example "c1+1,-2".
 */
public class AddPeg extends Add
{
	private final int peg;

	public AddPeg(int cell, int peg)
	{
		super(-1, cell);
		this.peg = peg;
	}

	public int peg()
	{
		return peg;
	}

	@Override
	public String notation(Domain resolver)
	{
		int[] d = Piece.DELTAS[peg];
		return ((Game)resolver).topology().cellToDescription(toCell(resolver)) + "+" + d[0] + "," + d[1];
	}

	@Override
	public int similar(ActionInstance ai)
	{
		// Only another AddPeg is comparable; a different peg counts as one more difference.
		if (!(ai instanceof AddPeg))
			return Integer.MIN_VALUE;
		int matches = super.similar(ai);
		if (((AddPeg)ai).peg != peg)
			matches--;
		return matches;
	}

	public static final int IDX = 2;

	@Override
	public int idx()
	{
		return IDX;
	}
}

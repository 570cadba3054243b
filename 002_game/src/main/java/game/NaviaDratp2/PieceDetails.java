package game.NaviaDratp2;

/**
 * The state of one piece of the game: its definition, who owns and who controls it, the cell it
 * stands on (a keep cell while it waits off the board, -1 when dead) and its state.
 */
public class PieceDetails
{
	public final PieceDefinitions piece;
	public final int owner;
	public int controller;
	public int cell;
	public PieceState state;

	public PieceDetails(PieceDefinitions piece, int owner, int cell, PieceState state)
	{
		this.piece = piece;
		this.owner = owner;
		this.controller = owner;
		this.cell = cell;
		this.state = state;
	}

	public PieceDetails(PieceDetails target)
	{
		piece = target.piece;
		owner = target.owner;
		controller = target.controller;
		cell = target.cell;
		state = target.state;
	}

	public boolean isDead()
	{
		return state == PieceState.DEAD;
	}

	/**
	 * @return true while the piece waits in its owner's keep
	 */
	public boolean isOff()
	{
		return state == PieceState.KEEP;
	}

	/**
	 * @return true while the piece stands on the board
	 */
	public boolean isOnBoard()
	{
		return state == PieceState.NORMAL || state == PieceState.DRATPED;
	}
}

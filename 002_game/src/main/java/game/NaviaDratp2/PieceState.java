package game.NaviaDratp2;

/**
 * Where a piece stands in its life: waiting in its owner's keep, on the board (plain or dratped),
 * or dead (off the board for good, unless something brings it back).
 */
public enum PieceState
{
	KEEP,
	NORMAL,
	DRATPED,
	DEAD
}

package game.st.four;

/**
 * One player's copy of a piece: in its owner's store until played, then on the board (owner 0) at
 * its key cell in the orientation it was played in. A piece in the store is embargoed while it
 * shares a colour or a size with the piece just played.
 */
public class FourPiece
{
	public final FourPieces pieceDetails;
	/** Owner while in the store, 0 once on the board. */
	public int owner;
	/** Internal key cell on the board, -1 while in the store. */
	public int cell = -1;
	public FourPieceOrientation orientation;
	public boolean isEmbargoed;

	public FourPiece(FourPieces pieceDetails)
	{
		this.pieceDetails = pieceDetails;
		this.orientation = pieceDetails.storeOrientation;
	}

	public void setOwner(int owner)
	{
		this.owner = owner;
	}

	public FourPiece deepCopy()
	{
		FourPiece copy = new FourPiece(pieceDetails);
		copy.owner = owner;
		copy.cell = cell;
		copy.orientation = orientation;
		copy.isEmbargoed = isEmbargoed;
		return copy;
	}

	/**
	 * @return 0 for the same piece of the same player, -1 otherwise
	 */
	public int similar(FourPiece that)
	{
		return that != null && that.pieceDetails == pieceDetails && that.owner == owner ? 0 : -1;
	}

	/**
	 * Puts the piece on the board: it leaves its owner's store.
	 */
	public void pinToBoard(FourGame game, int cell, FourPieceOrientation orientation)
	{
		this.cell = cell;
		this.orientation = orientation;
		this.owner = 0;
		this.isEmbargoed = false;
	}

	/**
	 * @return the hash change of playing this piece with its key cell on the internal cell in the
	 *         orientation: every covered cell keyed by the piece, and the turn passing on
	 */
	public long hashValue(FourGame game, int cell, FourPieceOrientation orientation)
	{
		int index = pieceDetails.ordinal();
		long h = game.hashes[index][cell];
		int[] adj = game.internalTopology().adjacencies()[cell];
		for (int d : orientation.directions)
			if (adj[d] >= 0)
				h ^= game.hashes[index][adj[d]];
		return h ^ game.phashes[game.mover] ^ game.phashes[game.peekNextPlayer()];
	}

	/**
	 * @return the key of the piece's image as it lies in the store
	 */
	public String originalImageKey()
	{
		return pieceDetails.imageKey(pieceDetails.storeOrientation, false);
	}
}

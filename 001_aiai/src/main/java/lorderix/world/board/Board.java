package lorderix.world.board;

import aiai.core.world.topology.Topology;

import lorderix.world.piece.Piece;

/**
 * The cells of an MGL game and the pieces on them.
 */
public interface Board
{
	/** @return the owner of the piece on the cell, 0 if it is empty */
	int cellOwner(int cell);

	/** @return the owner per cell (0 = empty); not to be changed by the caller */
	int[] cells();

	/** @return the piece on the cell, or null */
	Piece pieceAt(int cell);

	Topology topology();

	/** @return the neighbour of the cell in the direction, or -1 off the board */
	int nextCell(int cell, int dir);

	/** @return the hash of the pieces on the board */
	long hash();
}

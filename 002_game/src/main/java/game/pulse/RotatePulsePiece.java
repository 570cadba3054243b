/*
 * An action that turns one of the mover's pieces to a given rotation, identified by a piece index
 * and a rotation index.
 */
package game.pulse;

import aiai.core.action.standard.Modify;
import aiai.core.domain.Domain;

public class RotatePulsePiece extends Modify {

	final int pieceIndex,
			rotation;
	
	public static final int IDX = 9002;
	
	public RotatePulsePiece(int cell, int pieceIndex, int rotation) {
		super(-1L, cell);
		this.pieceIndex = pieceIndex;
		this.rotation  = rotation;
	}

	@Override
	public <T extends Domain> String notation(T game) {
		PulseGame pulseGame = (PulseGame) game;
		int cellId = pulseGame.on[pulseGame.mover][pieceIndex];
		// rotation indexes the rotation names of the piece type on that cell; the constructor's
		// cell is not used here.
		return pulseGame.topology().cellToDescription(cellId) + " -> " +
				PulseGame.PIECE_ROTATONS[pulseGame.getTypeForCell(cellId)][rotation];
	}
	
	@Override
	public int idx() {
		return IDX;
	}
}

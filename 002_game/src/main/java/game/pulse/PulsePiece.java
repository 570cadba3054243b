/*
 * An action that makes one of the mover's pieces pulse, identified by its index in the game's
 * per-player piece table.
 */
package game.pulse;

import aiai.core.action.standard.Modify;
import aiai.core.domain.Domain;

public class PulsePiece extends Modify {

	final int pieceIndex;
	
	public static final int IDX = 9001;
	
	public PulsePiece(int cell, int pieceIndex) {
		super(-1L, cell);
		this.pieceIndex = pieceIndex;
	}

	@Override
	public <T extends Domain> String notation(T game) {
		PulseGame pulseGame = (PulseGame) game;
		// Describes the piece's current cell, not the cell given to the constructor.
		int cellId = pulseGame.on[pulseGame.mover][pieceIndex];
		return pulseGame.topology().cellToDescription(cellId) + " pulses";
	}
	
	@Override
	public int idx() {
		return IDX;
	}
}

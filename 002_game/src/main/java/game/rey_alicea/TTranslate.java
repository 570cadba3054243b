/*
 * A Translate action that also carries the index of the moved piece slot.
 */
package game.rey_alicea;

import aiai.core.action.standard.Translate;

public class TTranslate extends Translate {

	final int piece;
	
	public TTranslate(int piece, int from, int to) {
		super(-1L, from, to);
		this.piece = piece;
	}

}

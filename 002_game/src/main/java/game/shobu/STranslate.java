/*
 * Translate move that also records the cell crossed, where a pushed stone lands, and the direction
 * index.
 */
package game.shobu;

import aiai.core.action.hashless.Translate;

public class STranslate extends Translate {
	
	/**
	 * -1 on a one-step move; otherwise the cell crossed on a two-step move.
	 */
	final int via;
	final int beyond;
	final int direction;
	
	public STranslate(int from, int via, int to, int beyond, int direction) {
		super(from, to);
		this.via = via;
		this.beyond = beyond;
		this.direction = direction;
	}
	
}

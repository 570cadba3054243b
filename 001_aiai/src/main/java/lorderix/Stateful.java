package lorderix;

/**
 * A part of the game state that is copied with the game (pieces, boards).
 */
public interface Stateful
{
	/**
	 * @return an independent copy of this object
	 */
	Stateful deepCopy();
}

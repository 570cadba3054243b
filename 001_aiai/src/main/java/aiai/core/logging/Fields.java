package aiai.core.logging;

/**
 * <p>
 * The keys of one game's line in a game log, as read back by {@link GameLogger#readDefaultLog}.
 * </p>
 * <ul>
 * <li>Seed: the random seed the game was started with (a Long)</li>
 * <li>Moves: the choices played, in order (an int[])</li>
 * <li>Result: the final score of each player, by player id (an int[])</li>
 * </ul>
 */
public enum Fields
{
	Seed,
	Moves,
	Result,
	;
}

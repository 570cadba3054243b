package remote;

/**
 * The two lists of game instances the server keeps for a player: games still being played, and
 * finished games.
 */
public enum ListType
{
	CURRENT,
	HISTORY
}

package game.Acnos;

/**
 * The phases of play. Setup: each player drops a goal (treasure) and then places the start pieces
 * (START_ADD), optionally ordering the rest of the supply (MANAGE_QUEUE). Then each turn starts
 * with SPECIAL_TURN (a first move, or one of the specials ADD_PIECE, ADD_BLOCKADE or a declared
 * merge in MOVE_1) and ends with MOVE_2.
 */
public enum AcnosTurnType
{
	DROP_GOAL,
	START_ADD,
	MANAGE_QUEUE,
	SPECIAL_TURN,
	ADD_PIECE,
	ADD_BLOCKADE,
	MOVE_1,
	MOVE_2
}

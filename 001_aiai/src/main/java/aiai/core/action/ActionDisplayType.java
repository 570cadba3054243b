package aiai.core.action;

/**
 * How an action is shown on the board.
 */
public enum ActionDisplayType {
	ADD,
	REMOVE,
	TRANSLATE,
	EXCHANGE,
	MODIFY,
	OPTION,
	PASS,
	SWAP_SIDES,
	COMPOSITE
}

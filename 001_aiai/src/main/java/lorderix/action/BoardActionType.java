package lorderix.action;

import aiai.core.action.ActionDisplayType;

/**
 * The steps an ActionInstanceImpl can make on an MglBoard (p1 and p2 are cells unless told
 * otherwise).
 */
public enum BoardActionType
{
	/** puts the action's piece on p1, capturing any piece there */
	ADD(ActionDisplayType.ADD),
	/** takes the piece off p1 */
	REMOVE(ActionDisplayType.REMOVE),
	/** exchanges the pieces on p1 and p2 */
	SWAP(ActionDisplayType.EXCHANGE),
	/** exchanges the pieces of agents p1 and p2 */
	SWAP_SIDES(ActionDisplayType.SWAP_SIDES),
	/** gives the piece on p1 to agent p2 */
	CHANGE_OWNER(ActionDisplayType.MODIFY),
	/** replaces the piece on p1 by the action's piece, not as a capture */
	SET(ActionDisplayType.MODIFY),
	/** moves the piece on p1 to p2, capturing any piece there */
	TRANSLATE(ActionDisplayType.TRANSLATE);

	public final ActionDisplayType displayType;

	private BoardActionType(ActionDisplayType displayType)
	{
		this.displayType = displayType;
	}
}

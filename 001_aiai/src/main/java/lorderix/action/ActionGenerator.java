package lorderix.action;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

import java.util.List;

/**
 * Something that offers actions in a game state, such as a piece.
 */
public interface ActionGenerator
{
	/**
	 * Adds the actions available now to the list.
	 */
	void addActions(List<ActionInstance> actions, Domain d);

	/**
	 * @return true if addActions would add an action now
	 */
	boolean hasActions(Domain d);
}

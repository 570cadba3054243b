package search.node;

import aiai.core.domain.Domain;

/**
 * Read-only view of a search tree node, as shown by the GUI and the analysis tools.
 */
public interface DisplayNode
{
	/** @return mean result in [-1, 1] from the point of view of scoreOwner() */
	float meanValue();

	int visits();

	/** @return index of this node's action in its parent's action list */
	int n();

	/** @return the player the node's value is scored for (the player who made the move into it) */
	int scoreOwner();

	DisplayNode nthChild(int idx);

	DisplayNode[] children();

	DisplayNode dparent();

	/** @return a short value text (e.g. "55%", "W") as seen by player */
	String conciseDescription(int player);

	String valueDescription();

	/** @return "move number. label value" for the position dom the node's move is played in */
	String description(Domain dom, String label);
}

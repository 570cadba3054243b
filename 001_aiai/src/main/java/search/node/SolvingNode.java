package search.node;

import aiai.core.domain.Domain;

/**
 * A node that can also hold a proven (known) result: which players win from it and in how many
 * moves.
 */
public interface SolvingNode extends Node
{
	@Override
	SolvingNode[] children();

	@Override
	SolvingNode nthChild(int idx);

	boolean isKnown();

	/** Marks the node as known from the terminal state of domain */
	void setKnown(Domain domain);

	boolean calcFullySolved();

	/** Folds the known result of child node, reached in ndepth moves, into this node */
	void propagateKnown(SolvingNode node, int ndepth);

	void updateDepth(SolvingNode node, int ndepth);

	/** @return moves to the known result */
	int depth();

	void setDepth(int newDepth);

	boolean ownerWins();

	boolean ownerLoses();

	/** @return 1 if player wins, -1 if player loses, otherwise 0 or -2 (unknown), depending on the node */
	int knownScore(int player);

	/** @return bit mask of the winners (1 << player) */
	int winners();

	/** Flag 2 marks a fully solved node */
	void setFlag(int flag);

	void clearFlag(int flag);

	boolean testFlag(int flag);

	float variance();

	void init(int visits, int value);
}

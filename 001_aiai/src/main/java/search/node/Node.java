package search.node;

import aiai.core.domain.Domain;

/**
 * A node of a search tree. Its children sit at the index of their action in this node's position,
 * so a node has up to expectedChildren() children.
 */
public interface Node extends DisplayNode
{
	int expectedChildren();

	int numActions();

	/** @return true once every child slot holds a child */
	boolean allVisited();

	Node parent();

	@Override
	Node nthChild(int idx);

	@Override
	Node[] children();

	/** Puts child at its own index child.n() */
	void addChild(Node child);

	/** @return the index of a child not yet created, or -1 when all exist */
	int newChildIndex();

	/** Adds the result of the (finished or evaluated) domain to the node's statistics */
	void addResult(Domain domain);
}

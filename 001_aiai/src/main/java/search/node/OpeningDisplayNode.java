/*
 * Read-only display node built from an OpeningEntry. It copies the mean, the result count and the
 * description strings at construction, so later queries do not read the entry. descriptions holds
 * a string for each player 1..numAgents, plus index 0 for the general text that valueDescription
 * and description return whatever their arguments. children is a public array that callers fill;
 * nthChild handles a null array, and dparent always returns null.
 */
package search.node;

import aiai.core.domain.Domain;

import search.hash.OpeningEntry;

public class OpeningDisplayNode implements DisplayNode
{
	private final double mean;
	private final int visits, n, owner;

	private final String[] descriptions;
	public OpeningDisplayNode[] children = null;

	public OpeningDisplayNode(OpeningEntry entry, Domain parent, int n)
	{
		// The mean is taken from the view of the parent domain's owner, and the same owner selects
		// the general description.
		this.owner = parent.getOwner();
		this.mean = entry.mean(owner);
		this.visits = entry.resultCount();
		this.n = n;

		descriptions = new String[parent.numAgents() + 1];		// A description for each player, plus a general one at index 0

		for (int i = 1; i < descriptions.length; i ++)
			descriptions[i] = entry.description(i);

		descriptions[0] = entry.conciseDescription(owner);		// We'll use this as the general description
	}

	/**
	 * Keeps the caller's array by reference; index 0 is the string returned for the general
	 * description.
	 */
	public OpeningDisplayNode(float mean, int visits, int n, int owner, String[] descriptions)
	{
		this.mean = mean;
		this.visits = visits;
		this.n = n;
		this.owner = owner;

		this.descriptions = descriptions;
	}

	@Override
	public float meanValue()
	{
		return (float) mean;
	}

	@Override
	public int visits()
	{
		return visits;
	}

	@Override
	public DisplayNode nthChild(int idx)
	{
		if (children == null)
			return null;
		else
			return children[idx];
	}

	@Override
	public int n() {
		return n;
	}

	@Override
	public int scoreOwner()
	{
		return owner;
	}

	@Override
	public DisplayNode[] children()
	{
		return children;
	}

	@Override
	public String conciseDescription(int player)
	{
		// player indexes the array directly, so 0 returns the general text and values past
		// numAgents throw.
		return descriptions[player];
	}

	@Override
	public String valueDescription()
	{
		return descriptions[0];
	}

	@Override
	public String description(Domain dom, String label)
	{
		return descriptions[0];
	}

	@Override
	public DisplayNode dparent()
	{
		return null;
	}
}

/*
 * Keeps playout statistics and solved state for one tree node inside the UctHashEntry given at
 * construction, not in the node itself, so anything else holding that entry sees the same values.
 * addResult adds playout scores and refreshes mean and meanSq (which variance uses) while the
 * position is unsolved. setKnown and propagateKnown mark the entry as known, with a bitmask of
 * winning players and a depth. Children are allocated lazily: newChildIndex finds an empty slot,
 * and addChild fills it and counts actualChildren, which allVisited and calcFullySolved rely on.
 */
package search.node;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.utility.BitTwiddling;
import aiai.core.utility.FastMaths;

import java.util.concurrent.ThreadLocalRandom;

import search.hash.HashEntry;
import search.hash.UctHashEntry;

public class HashNode implements SolvingNode{
	protected final int n, expectedChildren;
	protected final SolvingNode parent;
	protected final int owner;
	private int actualChildren;

	public UctHashEntry entry;
	protected HashNode[] children;
	public int[] searchTable;
	/**
	 * Bit 2 caches the fully solved result; bit 4 is read as completely explored.
	 */
	private int flags;

	public HashNode(int owner, SolvingNode parent, int n, int expectedChildren, HashEntry hashEntry)
	{
		this.n = n;
		this.expectedChildren = expectedChildren;
		this.parent = parent;
		this.owner = owner;

		// Any HashEntry that is not a UctHashEntry makes this cast throw ClassCastException.
		entry = (UctHashEntry) hashEntry;
	}

	@Override
	public int expectedChildren()
	{
		return expectedChildren;
	}

	@Override
	public boolean isKnown()
	{
		return entry.isKnown;
	}

	@Override
	public void setKnown(Domain domain){
		entry.isKnown = true;

		// Runs from player 1 to max(2, numAgents) and sets bit i for each player with a positive
		// mcScore. For example, scores of +1 and -1 for players 1 and 2 give winners = 2; bit 0 is
		// never used.
		for (int i = 1; i <= 2 || i <= domain.numAgents(); i++)
			if (domain.mcScore(i) > 0)
				entry.winners |= (1 << i);

		entry.visits++;

		entry.depth = 0;
		setFlag(2);	// fully solved
	}

	@Override
	public void init(int vsts, int val)
	{
		entry.visits = vsts;
		entry.score = val;

		// A known entry keeps its mean, because meanValue then returns knownScore instead.
		if (!isKnown())
			entry.mean =  FastMaths.divideByInt(entry.score, entry.visits);
	}

	@Override
	public boolean calcFullySolved()
	{
		if (testFlag(2))
			return true;

		// Solved only once every child exists and is itself solved
		if (children != null && actualChildren >= expectedChildren)
		{
			// The flag is set first and cleared at the first child that is not fully solved, so
			// the result is cached only when all children are solved.
			setFlag(2);
			for (SolvingNode child : children)
				if (!child.calcFullySolved())
				{
					clearFlag(2);
					break;
				}
		}

		return testFlag(2);
	}

	@Override
	public void propagateKnown(SolvingNode node, int ndepth)
	{
		// The first known child result is taken as is. After that, a current win for the owner is
		// replaced if the child is not a win for the owner or has more winners. For example,
		// winners 2 with an owner of 1 and a child with 6 gives 1 bit against 2, so the joint win
		// 6 is taken.
		int	nflags = node.winners(),
			fowner = (1 << this.owner);

		if (!entry.isKnown)
		{
			entry.isKnown = true;
			entry.winners = nflags;
			entry.depth = ndepth;
		}
		// We're in a state where the owner wins or draws (draws being known-but-not-known-to-not-win)
		else if ((entry.winners & fowner) > 0)
		{
			// It's no longer a win
			if ((nflags & fowner) == 0)
			{
				entry.winners = nflags;
				entry.depth = ndepth;
			}
			// More fun ways of appearing to win everything
			else if (BitTwiddling.countBits(entry.winners) < BitTwiddling.countBits(nflags))
			{
				entry.winners = nflags;
				entry.depth = ndepth;
			}
			else
			{
				// A child with the same owner keeps the smaller depth; otherwise the larger depth
				// is kept.
				if (node.scoreOwner() == owner)
				{
					if (entry.depth > ndepth)
						entry.depth = ndepth;
				}
				else
				{
					if (entry.depth < ndepth)
						entry.depth = ndepth;
				}
			}
		}
		// There are no known winners (draw or unknownness)
		else if (entry.winners == 0)
		{
			if (nflags == 0)					// The child is a draw
			{
				if (entry.depth < ndepth)
					entry.depth = ndepth;
			}
			else if ((nflags & fowner) == 0)	// Now there are winners and no draw
			{
				entry.winners = nflags;
				entry.depth = ndepth;
			}
		}
		// We're drawing / losing
		else
		{
			// Only child results in which someone wins but not this owner change the depth here.
			if (nflags != 0 && (nflags & fowner) == 0)	// Shorter ways to lose in case of loss...
			{
				if (node.scoreOwner() == owner)
				{
					if (entry.depth < ndepth)
						entry.depth = ndepth;
				}
				else
				{
					if (entry.depth > ndepth)
						entry.depth = ndepth;
				}
			}
		}
	}

	@Override
	public void updateDepth(SolvingNode node, int ndepth){
		// Changes depth only when both nodes are known, have the same owner and have identical
		// winner masks. A win keeps the minimum depth and anything else keeps the maximum.
		if (isKnown() && node.isKnown() && node.scoreOwner() == scoreOwner() && node.winners() == winners()) {
			if (ownerWins()) {
				entry.depth = Math.min(entry.depth, ndepth);
			}else {
				entry.depth = Math.max(entry.depth, ndepth);
			}
		}
	}

	@Override
	public int depth(){
		return entry.depth;
	}

	@Override
	public void setDepth(int newDepth){
		entry.depth = newDepth;
	}

	@Override
	public boolean ownerWins()
	{
		if (!entry.isKnown)
			return false;
		else if (entry.winners == 0)
			return false;
		else if ((entry.winners & (1 << owner)) != 0)
			return true;
		else
			return false;
	}

	@Override
	public boolean ownerLoses()
	{
		if (!entry.isKnown)
			return false;
		else if (entry.winners == 0)
			return false;
		else if ((entry.winners & (1 << owner)) == 0)
			return true;
		else
			return false;
	}

	@Override
	public int knownScore(int player)
	{
		// Unknown and drawn entries both give 0, unlike AlphaBetaNode, which returns -2.
		if (!entry.isKnown)
			return 0;
		else if (entry.winners == 0)
			return 0;
		else if ((entry.winners & (1 << player)) != 0)
			return 1;
		else
			return -1;
	}

	@Override
	public int winners()
	{
		return entry.winners;
	}

	@Override
	public boolean allVisited()
	{
		// Setting bit 4 makes this true even when some child slots are still empty.
		if (isCompletelyExplored() || actualChildren == expectedChildren)
			return true;
		else
			return false;
	}

	private boolean isCompletelyExplored(){
		return testFlag(4);
	}

	@Override
	public int n()
	{
		return n;
	}

	@Override
	public SolvingNode parent()
	{
		return parent;
	}

	@Override
	public int scoreOwner()
	{
		return owner;
	}

	@Override
	public int numActions()
	{
		return expectedChildren;
	}

	@Override
	public String conciseDescription(int player)
	{
		if (isKnown())
		{
			switch (knownScore(player))
			{
				case -1: return "L";
				case 1: return "W";
				// Also covers a draw, where knownScore is 0.
				default: return "=";
			}
		}
		else
		{
			double pct = 50 * (1 + meanValue());
	
			if (scoreOwner() != player)
				pct = 100.0 - pct;
	
			return new StringBuilder(String.valueOf((int) pct)).append("%").toString();
		}
	}

	@Override
	public String valueDescription()
	{
		StringBuilder description = new StringBuilder();
		if (entry.isKnown)
		{
			if (entry.winners == 0)
				description.append("Draw");
			else if (entry.winners == (1 << owner))
				description.append("Win");
			else if ((entry.winners & (1 << owner)) != 0)
			{
				description.append("Joint win (");
				for (int i = 1; i < 32; i++)
					if ((entry.winners & (1 << i)) != 0)
						description.append("#").append(i);
				description.append(")");
			}
			else
				description.append("Loss");

			// A depth of Integer.MAX_VALUE prints no depth. " <= " is added while calcFullySolved
			// is false.
			if (entry.depth != Integer.MAX_VALUE)
			{
				description.append(" in ");
				if (!calcFullySolved())
					description.append(" <= ");

				description.append(entry.depth).append(" moves");
			}
		}
		else
			description.append(Definitions.twodp.format(50 * (1 + meanValue()))).append('%');

		return description.toString();
	}

	@Override
	public String description(Domain dom, String label)
	{
		StringBuilder description = new StringBuilder();
		try
		{
			description.append(dom.historyCount()+1).append(". ");
			
			description.append(label).append(" ");
		} catch (Exception e) {e.printStackTrace();}
		
		description.append(valueDescription());

		return description.toString();
	}

	@Override
	public float meanValue()
	{
		// Once known, returns 1, -1 or 0 from the owner's view in place of the sampled mean.
		return entry.isKnown ? knownScore(owner) : entry.mean;
	}

	@Override
	public int visits()
	{
		return entry.visits;
	}

	@Override
	public void addResult(Domain domain)
	{
		// Scores are taken from the owner's view. score and scoreSq keep growing after the entry
		// is known, but mean and meanSq stop being updated. For example, 3 visits with a score of
		// 2 plus a result of 1 give 4 visits and a score of 3.
		int mcScore = domain.mcScore(owner);

		entry.visits++;
		entry.score += mcScore;
		entry.scoreSq += mcScore * mcScore;

		if (!entry.isKnown)
		{
			entry.mean = FastMaths.divideByInt(entry.score, entry.visits);
			entry.meanSq = FastMaths.divideByInt(entry.scoreSq, entry.visits);
		}
	}

	@Override
	public int newChildIndex()
	{
		if (children == null)
			children = new HashNode[expectedChildren];

		// Starts at a random slot and wraps around, returning the first empty one, or -1 when all
		// are filled. For example, with 4 slots, a start of 2 and slot 2 taken, it returns 3. The
		// slot is not reserved.
		int offset = ThreadLocalRandom.current().nextInt(expectedChildren);

		// Iterate from that index onwards and check if we need any more children
		for (int i = 0; i < expectedChildren; i ++)
		{
			if (children[offset] == null)
				return offset;	// n is set to this

			offset++;
			if (offset == expectedChildren)
				offset = 0;

		}

		return -1;
	}

	@Override
	public void addChild(Node child)
	{
		if (children == null)
			children = new HashNode[expectedChildren];

		children[child.n()] = (HashNode) child;

		// Counts every call, even one that overwrites a filled slot.
		actualChildren++;
	}

	@Override
	public HashNode nthChild(int nth)
	{
		return children == null ? null : children[nth];
	}

	@Override
	public HashNode[] children()
	{
		if (children == null)
			children = new HashNode[expectedChildren];

		return children;
	}

	@Override
	public SolvingNode dparent()
	{
		return parent;
	}

	public int getActualChildren()
	{
		return actualChildren;
	}

	@Override
	public void setFlag(int flag)
	{
		flags |= flag;
	}

	@Override
	public void clearFlag(int flag)
	{
		flags &= ~flag;
	}

	@Override
	public boolean testFlag(int flag)
	{
		if ((flags & flag) != 0)
			return true;
		else
			return false;
	}

	@Override
	public float variance()
	{
		// E[x^2] minus E[x]^2, using the stored meanSq and mean, which stay frozen once the entry
		// is known.
		return entry.meanSq - entry.mean * entry.mean;
	}
}

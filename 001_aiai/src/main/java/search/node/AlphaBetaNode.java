/*
 * Holds one node of a depth-limited minimax tree that stores an absolute integer score instead of
 * playout statistics. Wins and losses are read from the score passing Search.WIN_THRESHOLD or
 * Search.LOSS_THRESHOLD, so the solver setters throw. Search code reports results through
 * setValue, which records each depth's value in valueHistory, counts sign changes in numShifts and
 * raises historyDepth; setPV keeps a principal variation per depth. The copy constructor places an
 * existing node under a new parent and negates its scores when the owners differ. The description
 * methods read the history to print "Win in"/"Loss in" counts or a percentage taken from
 * meanValue.
 */
package search.node;

import aiai.core.Definitions;
import aiai.core.domain.Domain;

import java.util.Arrays;

import search.Search;

public class AlphaBetaNode extends CommonNode implements SolvingNode
{
	/**
	 * Allocated lazily with expectedChildren slots by addChild or children(), and indexed by each
	 * child's n().
	 */
	AlphaBetaNode[] children = null;

	public int value;	// Absolute value - positive are wins 

	/**
	 * Search depth passed to setValue; the four-argument overload stores -1.
	 */
	public int lastSearchDepth;
	/**
	 * Bounds passed to setValue; isInRange checks value against both, inclusive.
	 */
	public int rangeMin, rangeMax;

	/**
	 * Indexed by the depth argument of setValue. Starts with 100 slots and grows on demand; the
	 * description loops read slots 1..historyDepth.
	 */
	public int[] valueHistory;
	public int[][] pvHistory;

	/**
	 * Highest depth written by setValue so far; it never decreases.
	 */
	public int historyDepth;
	/**
	 * Counts setValue calls whose value has a different sign from the slot at depth-1.
	 */
	public int numShifts;

	/**
	 * Changed only by setVisits and the copy constructor; nothing in this class increments it.
	 */
	private int visits;
	public int meanRandomScore;
	private int flags;

	public AlphaBetaNode(int nowner, Node nparent, int nn, int nexpectedChildren)
	{
		super(nowner, nparent, nn, nexpectedChildren);

		valueHistory = new int[100];
		pvHistory = new int[100][];
	}

	/**
	 * Reuses the children and pvHistory arrays of that by reference, so changes made through
	 * either node show in both; valueHistory is cloned. The superclass gets parent.scoreOwner() as
	 * owner, which is why scores are negated when that.scoreOwner() differs. For example, a value
	 * of 500 under owner 2, copied under a parent owned by 1, becomes -500.
	 */
	public AlphaBetaNode(AlphaBetaNode that, Node parent, int index)
	{
		super(parent.scoreOwner(), parent, index, that.expectedChildren);

		this.actualChildren = that.actualChildren;
		this.children = that.children;

		this.pvHistory = that.pvHistory;
		this.historyDepth = that.historyDepth;

		this.numShifts = that.numShifts;
		this.visits = that.visits;
		this.lastSearchDepth = that.lastSearchDepth;	// Keep original value !

		// Copy relevant fields, inverting values if necessary. Lower and upper range only minimally useful, will be renewed by the next search if necessary
		valueHistory = that.valueHistory.clone();
		if (parent.scoreOwner() != that.scoreOwner())
			for (int i = 0; i < valueHistory.length; i ++)
				valueHistory[i] = -valueHistory[i];

		value = (parent.scoreOwner() == that.scoreOwner()) ? that.value : -that.value;
		rangeMin = (parent.scoreOwner() == that.scoreOwner()) ? that.rangeMin : -that.rangeMin;
		rangeMax = (parent.scoreOwner() == that.scoreOwner()) ? that.rangeMax : -that.rangeMax;
		meanRandomScore = (parent.scoreOwner() == that.scoreOwner()) ? that.meanRandomScore : -that.meanRandomScore;
	}

	public void setVisits(int visits)
	{
		this.visits = visits;
	}

	@Override
	public void addChild(Node child)
	{
		if (children == null)
			children = new AlphaBetaNode[expectedChildren];

		// child.n() must be below expectedChildren. Unlike HashNode.addChild, this method does not
		// count actualChildren.
		children[child.n()] = (AlphaBetaNode)child;
	}

	@Override
	public float meanValue()
	{
		return meanValue(value);
	}

	// Maps an absolute score onto [-1, 1] on a logarithmic scale
	public static float meanValue(int v)
	{
		// Examples: v = Search.MAX_VAL gives 1, v = 1 gives 0 because log10(1) is 0, and
		// -Search.MAX_VAL gives -1. Zero skips both branches and returns 0.
		double mc = 0.0;
		if (v > 0)
			mc = Math.log10(v) / Math.log10(Search.MAX_VAL);
		else if (v < 0)
			mc = -Math.log10(-v) / Math.log10(Search.MAX_VAL);

		return (float) mc;
	}

	@Override
	public int visits()
	{
		return getVisits();
	}

	@Override
	public void addResult(Domain domain)
	{
		// Scores come only from setValue, so playout results are rejected.
		throw new UnsupportedOperationException("Absolute values only!");
	}

	@Override
	public int newChildIndex()
	{
		return -1;	// Won't be called...
	}

	@Override
	public String valueDescription()
	{
		StringBuilder description = new StringBuilder();
		// The loop counts the history slots from depth 1 that come before the first one equal to
		// the current value. For example, with valueHistory[1..3] = 10, 20, value, ct is 2; if no
		// slot matches, ct equals historyDepth.
		if (value < Search.LOSS_THRESHOLD)
		{
			description.append("Loss in ");
			// Find out the first shift
			int ct = 0, h = 1;
			while (h <= historyDepth)
			{
				if (value == valueHistory[h])
					break;
				else
					ct++;

				h++;
			}
			description.append(ct);
		}
		else if (value > Search.WIN_THRESHOLD)
		{
			description.append("Win in ");
			// Find out the first shift
			int ct = 0, h = 1;
			while (h <= historyDepth)
			{
				if (value == valueHistory[h])
					break;
				else ct++;

				h++;
			}
			description.append(ct);
		}
		else
		{
			double mc = meanValue();

			// Maps meanValue from [-1, 1] to [0, 100]; an mc of 0.5 prints 75.
			description.append(Definitions.twodp.format(50.0 * (1 + mc))).append('%');
		}

		description.append(" h=[");
		// Every history entry is written through categorise, so the list ends with a trailing
		// comma.
		for (int h = 1; h <= historyDepth; h ++)
			categorise(description, valueHistory[h]);

		description.append("]");

		return description.toString();
	}

	@Override
	public String description(Domain dom, String label)
	{
		// Gives the same verdict as valueDescription without the history list, prefixed by the
		// move number historyCount()+1 and the label. Exceptions from the domain are printed and
		// the text carries on.
		StringBuilder description = new StringBuilder();
		try
		{
			description.append(dom.historyCount()+1).append(". ");
			
			description.append(label).append(" ");
		} catch (Exception e) { e.printStackTrace();}

		if (value < Search.LOSS_THRESHOLD)
		{
			description.append("Loss in ");
			// Find out the first shift
			int ct = 0, h = 1;
			while (h <= historyDepth)
			{
				if (value == valueHistory[h])
					break;
				else
					ct++;

				h++;
			}
			description.append(ct);
		}
		else if (value > Search.WIN_THRESHOLD)
		{
			description.append("Win in ");
			// Find out the first shift
			int ct = 0, h = 1;
			while (h <= historyDepth)
			{
				if (value == valueHistory[h])
					break;
				else ct++;

				h++;
			}
			description.append(ct);
		}
		else
		{
			double mc = meanValue();

			description.append(Definitions.twodp.format(50.0 * (1 + mc))).append('%');
		}

		return description.toString();
	}

	/**
	 * Win scores print as "w" followed by the same distance that depth() computes, and loss scores
	 * as "l" followed by that distance; other scores print raw.
	 */
	private static final void categorise(StringBuilder sb, int score)
	{
		if (score > Search.WIN_THRESHOLD)
		{
			int val = (Search.MAX_VAL - score) / Search.WIN_DILUTION_FACTOR;
			sb.append("w").append(val).append(",");
		}
		else if (score < Search.LOSS_THRESHOLD)
		{
			int val = (score - Search.MIN_VAL) / Search.WIN_DILUTION_FACTOR;
			sb.append("l").append(val).append(",");
		}
		else
			sb.append(score).append(",");
	}

	public void setValue(int v, int depth, int searchDepth, int rMin, int rMax)
	{
		value = v;
		rangeMax = rMax;
		rangeMin = rMin;
		lastSearchDepth = searchDepth;
		if (valueHistory.length <= depth)
			valueHistory = Arrays.copyOf(valueHistory, Math.max(valueHistory.length * 2, depth + 1));

		valueHistory[depth] = v;
		// The previous slot may still be 0 if that depth was never written, and a signum of 0
		// against a nonzero value counts as a shift.
		if (depth > 0 && Math.signum(valueHistory[depth]) != Math.signum(valueHistory[depth - 1]))
			numShifts++;

		historyDepth = Math.max(historyDepth, depth);
	}

	public void setValue(int v, int depth, int rMin, int rMax)
	{
		setValue(v, depth, -1, rMin, rMax);
	}

	public void setPV(int[] pv, int depth)
	{
		if (pvHistory.length <= depth)
			pvHistory = Arrays.copyOf(pvHistory, Math.max(pvHistory.length * 2, depth + 1));

		// Stores a clone, so the caller can reuse its pv buffer.
		pvHistory[depth] = pv.clone();
	}

	@Override
	public AlphaBetaNode nthChild(int childIndex)
	{
		// Returns null before any child exists, whereas children() allocates the array.
		return children == null ? null : children[childIndex];
	}

	@Override
	public AlphaBetaNode[] children()
	{
		if (children == null)
			children = new AlphaBetaNode[expectedChildren];

		return children;
	}

	public boolean isInRange()
	{
		if (value >= rangeMin && value <= rangeMax)
			return true;
		else
			return false;
	}

	public int getVisits()
	{
		return visits;
	}

	@Override
	public boolean isKnown()
	{
		return ownerWins() || ownerLoses();
	}

	@Override
	public void setKnown(Domain domain)
	{
		throw new UnsupportedOperationException("Can't set solved values directly - can only infer them from the score");
	}

	@Override
	public boolean calcFullySolved()
	{
		return isKnown();
	}

	@Override
	public void propagateKnown(SolvingNode node, int ndepth)
	{
		throw new UnsupportedOperationException("Can't set solved values directly - can only infer them from the score");
	}

	@Override
	public int depth()
	{
		// Recovers the distance stored in the score from its gap to Search.MAX_VAL or
		// Search.MIN_VAL, divided by Search.WIN_DILUTION_FACTOR. An undecided score returns
		// Integer.MAX_VALUE.
		if (value > Search.WIN_THRESHOLD)
			return (Search.MAX_VAL - value) / Search.WIN_DILUTION_FACTOR;
		else if (value < Search.LOSS_THRESHOLD)
			return (value - Search.MIN_VAL) / Search.WIN_DILUTION_FACTOR;
		else
			return Integer.MAX_VALUE;
	}

	@Override
	public void setDepth(int newDepth)
	{
		throw new UnsupportedOperationException("Can't set solved values directly - can only infer them from the score");
	}

	@Override
	public boolean ownerWins()
	{
		if (value > Search.WIN_THRESHOLD)
			return true;
		else 
			return false;
	}

	@Override
	public boolean ownerLoses()
	{
		if (value < Search.LOSS_THRESHOLD)
			return true;
		else
			return false;
	}

	@Override
	public int knownScore(int player)
	{
		// For the owner this returns 1 for a win, -1 for a loss and -2 if undecided. For any other
		// player the win and loss results swap, and undecided is still -2.
		if (player == this.owner)
		if (ownerWins())
			return 1;
		else if (ownerLoses())
			return -1;
		else	// It's unknown
			return -2;
		else
		if (ownerLoses())
			return 1;
		else
		if (ownerWins())
			return -1;
		else	// It's unknown
			return -2;
	}

	@Override
	public int winners()
	{
		throw new UnsupportedOperationException("Can't set solved values directly - can only infer them from the score");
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
		// No sampled statistics are kept, so the variance is always 0.
		return 0;
	}

	@Override
	public void init(int vsts, int val)
	{
		throw new UnsupportedOperationException("UCT nodes only!");
	}

	@Override
	public void updateDepth(SolvingNode node, int ndepth)
	{
	}
}

package search.util;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.SelfSortingDomain;
import aiai.core.utility.FastMaths;

import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import search.node.AlphaBetaNode;
import search.node.Node;
import search.node.SolvingNode;

public final class NodeSorters {
	/**
	 * Mode names accepted by sort alongside "UCB", "visits" and "score". Any other value throws
	 * UnsupportedOperationException.
	 */
	public static final String DONT_PROLONG_THE_AGONY_SORT = "endGameFast";
	public static final String IGNORE_DEPTH_UNLESS_WIN_SORT = "ignoreDepthUnlessWin";
	public static final String USE_DOMAIN_SORT = "useDomainSort";
	
	/**
	 * Comparator results: A_BEST (-1) puts a before b and B_BEST (1) puts b first, so every sorter
	 * leaves the best option at index 0 and nulls at the end.
	 */
	public static final int A_BEST = -1;
	public static final int B_BEST = 1;
	public static final int SAME = 0;
	
	private NodeSorters() {}
	
	public static final Node[] sort(final Node rootNode, final Domain domain, final String rootSelectionMode) {
		// No children gives null here, while tutorialSort returns an empty array and abSort a
		// one-element array holding searchSelection.
		if (rootNode.children()==null || rootNode.children().length==0) { return null; }
		// Cloning lets the sort reorder a copy while the root's own children array keeps its
		// order.
		final var options = (Node[]) rootNode.children().clone();
		final int who = domain.getOwner();
		switch (rootSelectionMode) {
		case "UCB":
			// The casts to SolvingNode[] below need the children array's runtime type to be
			// SolvingNode[] or a subtype. isSolvingNode only checks that some element is a
			// SolvingNode.
			if (isSolvingNode(options)) { hashUCBSorter(rootNode, options, who); }
			else { nodeUCBSorter(rootNode, options, who); }
			break;
		case "visits":
			if (isSolvingNode(options)) { hashVisitSorter(options, who); }
			else { nodeVisitSorter(options, who); }
			break;
		case "score":
			if (isSolvingNode(options)) { hashScoreSorter(options, who); }
			else { nodeScoreSorter(options, who); }
			break;
		case DONT_PROLONG_THE_AGONY_SORT:
			if (isSolvingNode(options)) { hashScoreSorterLoseQuick((SolvingNode[]) options, who); }
			else { nodeScoreSorter(options, who); }
			break;
		case IGNORE_DEPTH_UNLESS_WIN_SORT:
			if (isSolvingNode(options)) { hashScoreSorterIgnoreDepthUnlessWin((SolvingNode[]) options, who); }
			else { nodeScoreSorter(options, who); }
			break;
		case USE_DOMAIN_SORT:
			domainSorter(domain, options, who);
			break;
		default:
			throw new UnsupportedOperationException("Don't know how to sort by " + rootSelectionMode + ". supported values are visits, score");
		}
		return options;
	}
	
	public static final Node[] abSort(final Node rootNode, final Node searchSelection, final int who) {
		return abSort(rootNode, searchSelection, Integer.MAX_VALUE, who);
	}
	
	public static final Node[] tutorialSort(final Node rootNode, final boolean stayAbove, final boolean stayBelow, final int who) {
		if (rootNode.children()==null || rootNode.children().length==0) { return new Node[]{}; }
		final var options = (Node[]) rootNode.children().clone();
		NodeSorters.closestToZeroSorter(options, stayAbove, stayBelow, who);
		return options;
	}

	
	public static final Node[] abSort(final Node rootNode, final Node searchSelection, final int lossHorizon, final int who) {
		if (rootNode.children()==null || rootNode.children().length==0) { return new Node[]{searchSelection}; }
		final var options = (Node[]) rootNode.children().clone();
		// The horizon sorter runs only when searchSelection is a known owner loss, the children
		// are solving nodes and a finite horizon was given. The three-argument overload passes
		// Integer.MAX_VALUE, so it always takes the else branch. A non-null searchSelection must
		// be a SolvingNode for the cast.
		if (searchSelection!=null && ((SolvingNode) searchSelection).ownerLoses() && isSolvingNode(options) && lossHorizon < Integer.MAX_VALUE)
			abScoreSorterWithHorizon((SolvingNode[]) options, lossHorizon, who);
			else {
				nodeScoreSorter(options, who);
				int selIdx = 0;
				for(selIdx = 0; selIdx<options.length && options[selIdx]!=searchSelection; selIdx++) { ; }
				// This is a swap, not a shift: the previous first element takes searchSelection's
				// old slot, so the order after index 0 is not the pure score order. If
				// searchSelection is absent or already first, the score order is left as is.
				if (selIdx>0 && selIdx<options.length) {
					options[selIdx] = options[0];
					options[0] = searchSelection;
				}
			}
		return options;
	}
	
	
	/**
	 * True if any non-null element is a SolvingNode, so an all-null array counts as not solving.
	 */
	private static final boolean isSolvingNode(final Node[] options) {
		boolean isHash = false;
		for(final var n: options)
			if (n!=null) isHash |= n instanceof SolvingNode;
		return isHash;
	}

	
	private static final void hashScoreSorter(final Node[] options, final int who) {
		// Arrays.sort on objects is stable, so shuffling first makes the order among nodes the
		// comparator calls equal random instead of following the children array.
		shuffle(options);
		try { Arrays.sort((SolvingNode[]) options, (a,b) -> {
			if (b==null && a==null) return SAME;
			else if (b==null) return A_BEST;
			else if (a==null) return B_BEST;
			else if (a.meanValue() > b.meanValue()) return A_BEST;
			else if (a.meanValue() < b.meanValue()) return B_BEST;
			else if (!a.isKnown() && !b.isKnown()) return b.visits() - a.visits(); // a < b if b visited more
			else if (a.isKnown() && !b.isKnown()) return a.ownerWins() ? A_BEST : B_BEST;
			else if (!a.isKnown() && b.isKnown()) return b.ownerWins() ? B_BEST : A_BEST;
			else if (a.depth() < b.depth()) { return a.ownerWins() ? A_BEST : B_BEST; } // prefer a if it is a win achieved quicker
			else if (a.depth() > b.depth()) { return b.ownerWins() ? B_BEST : A_BEST; } // prefer b if it is a win achieved quicker
			else if (a.ownerWins()) { // tie-break winning nodes on the size of their solved strategic tree
				// The signum keeps fractional differences: a difference of 0.4 casts to 0 directly
				// but gives 1 here. The larger solvedTreeSize sorts first.
				return (int)Math.signum( solvedTreeSize(b, b.scoreOwner(), 1, who) - solvedTreeSize(a, a.scoreOwner(), 1, who) );
			}
			// Final tie-breakers: fewer known child losses first, then more known child wins, then
			// higher childVariance first.
			final int aLosses = countChildLosses(a, a.scoreOwner());
			final int bLosses = countChildLosses(b, b.scoreOwner());
			if (aLosses != bLosses) return aLosses - bLosses;
			final int aWins = countChildWins(a, a.scoreOwner());
			final int bWins = countChildWins(b, b.scoreOwner());
			if (aWins != bWins) return bWins - aWins;
			return (int)Math.signum( childVariance(b,b.scoreOwner(), who) - childVariance(a,a.scoreOwner(), who));
			
		}); }
		catch (final Exception e) {
			// Any exception from the sort is caught after printing each option's fields, and
			// options is returned in whatever order the sort left it.
			e.printStackTrace();
			System.out.println("Options - size = " + options.length);
			for(int i=0; i<options.length; i++) {
				final SolvingNode a = (SolvingNode) options[i];
				if (options[i]==null) System.out.print("options[" + i + "]: null");
				else System.out.print("options[" + i + "]: mean=" + options[i].meanValue() + ", known=" + a.isKnown() + ", wins=" + (a.isKnown() && a.ownerWins()) + ", depth=" + a.depth() + ", losses=" + countChildLosses(a,a.scoreOwner()) + ", wins=" + countChildWins(a,a.scoreOwner()) + ", variance=" + childVariance(a,a.scoreOwner(),who)
						);
			}
		}
	}

	
	private static final void hashUCBSorter(final Node rootNode, final Node[] options, final int who) {
		shuffle(options);
		// Computed once outside the comparator, so every comparison scales the exploration term by
		// the same root-visit factor.
		final double exploreMultiplier = FastMaths.intRootLog(rootNode.visits())*Definitions.ROOT_2;
		try { Arrays.sort((SolvingNode[]) options, (a,b) -> {
			if (b==null && a==null) return SAME;
			else if (b==null) return A_BEST;
			else if (a==null) return B_BEST;
			// UCB decides only when both nodes are unknown and their UCB values differ. Otherwise
			// the mean-value, known-win and depth rules below apply.
			if (!a.isKnown() && !b.isKnown()) {
				// if neither node has been fully explored, then use UCB rules:  favour node with higher UCB
				final double ucbA = a.meanValue() + FastMaths.intRootRecip(a.visits())*exploreMultiplier;
				final double ucbB = b.meanValue() + FastMaths.intRootRecip(b.visits())*exploreMultiplier;
				if (ucbA > ucbB) return A_BEST;
				else if (ucbA < ucbB) return B_BEST;
			}
			// else, use large-depth rules:  find a winning strategy ASAP by prioritising shallow winning nodes
			if (a.meanValue() > b.meanValue()) return A_BEST;
			else if (a.meanValue() < b.meanValue()) return B_BEST;
			else if (!a.isKnown() && !b.isKnown()) return b.visits() - a.visits(); // a < b if b visited more
			// on a tie with one known node, a known win is preferred and a known non-win is not
			else if (a.isKnown() && !b.isKnown()) return a.ownerWins() ? A_BEST : B_BEST;
			else if (!a.isKnown() && b.isKnown()) return b.ownerWins() ? B_BEST : A_BEST;
			// next - at a tie the choice is based on depth (prefer the shallower node if it is a win)
			else if (a.depth() < b.depth()) { return a.ownerWins() ? A_BEST : B_BEST; }
			else if (a.depth() > b.depth()) { return b.ownerWins() ? B_BEST : A_BEST; }
			else if (a.ownerWins()) { // tie-break winning nodes on the size of their solved strategic tree
				return (int)Math.signum( solvedTreeSize(b, b.scoreOwner(), 1, who) - solvedTreeSize(a, a.scoreOwner(), 1, who));
			}
			// final tie-breakers if score and depth are equal
			final int aLosses = countChildLosses(a, a.scoreOwner());
			final int bLosses = countChildLosses(b, b.scoreOwner());
			if (aLosses != bLosses) return aLosses - bLosses;
			final int aWins = countChildWins(a, a.scoreOwner());
			final int bWins = countChildWins(b, b.scoreOwner());
			if (aWins != bWins) return bWins - aWins;
			return (int) Math.signum( childVariance(b, b.scoreOwner(), who) - childVariance(a, a.scoreOwner(), who));
			
		}); }
		catch (final Exception e) {
			e.printStackTrace();
			nodeUCBSorter(rootNode, options, who);
			System.out.println("Options - size = " + options.length);
			for(int i=0; i<options.length; i++) {
				final SolvingNode a = (SolvingNode) options[i];
				if (options[i]==null) System.out.print("options[" + i + "]: null");
				else System.out.print("options[" + i + "]: mean=" + options[i].meanValue() + ", known=" + a.isKnown() + ", wins=" + (a.isKnown() && a.ownerWins()) + ", depth=" + a.depth() + ", losses=" + countChildLosses(a,a.scoreOwner()) + ", wins=" + countChildWins(a,a.scoreOwner()) + ", variance=" + childVariance(a,a.scoreOwner(),who)
						);
			}
		}
	}

	private static final void hashScoreSorterLoseQuick(final SolvingNode[] options, final int who) {
		shuffle(options);
		// Unlike hashScoreSorter, a tie on mean and known status puts the shallower node first
		// whether it wins or loses.
		try { Arrays.sort(options, (a,b) -> {
			if (b==null && a==null) return SAME;
			else if (b==null) return A_BEST;
			else if (a==null) return B_BEST;
			else if (a.meanValue() > b.meanValue()) return A_BEST;
			else if (a.meanValue() < b.meanValue()) return B_BEST;
			else if (!a.isKnown() && !b.isKnown()) return b.visits() - a.visits(); // a < b if b visited more
			// on a tie with one known node, a known win is preferred and a known non-win is not
			else if (a.isKnown() && !b.isKnown()) return a.ownerWins() ? A_BEST : B_BEST;
			else if (!a.isKnown() && b.isKnown()) return b.ownerWins() ? B_BEST : A_BEST;
			// prefer quick results to slow ones: if we're going to lose from here, lose quickly
			else if (a.depth() < b.depth()) return A_BEST; // prefer a - the shallower node
			else if (a.depth() > b.depth()) return B_BEST; // prefer b - the shallower node
			else if (a.ownerWins()) { // tie-break winning nodes on the size of their solved strategic tree
				return (int)Math.signum( solvedTreeSize(b, b.scoreOwner(), 1, who) - solvedTreeSize(a, a.scoreOwner(), 1, who) );
			}
			final int aLosses = countChildLosses(a, a.scoreOwner());
			final int bLosses = countChildLosses(b, b.scoreOwner());
			if (aLosses != bLosses) return aLosses - bLosses;
			final int aWins = countChildWins(a, a.scoreOwner());
			final int bWins = countChildWins(b, b.scoreOwner());
			if (aWins != bWins) return bWins - aWins;
			return (int) Math.signum( childVariance(b, b.scoreOwner(), who) - childVariance(a, a.scoreOwner(), who) );
			
		}); }
		catch (final Exception e) {
			e.printStackTrace();
			System.out.println("Options - size = " + options.length);
			for(int i=0; i<options.length; i++) {
				final SolvingNode a = options[i];
				if (options[i]==null) System.out.print("options[" + i + "]: null");
				else System.out.print("options[" + i + "]: mean=" + options[i].meanValue() + ", known=" + a.isKnown() + ", wins=" + (a.isKnown() && a.ownerWins()) + ", depth=" + a.depth() + ", losses=" + countChildLosses(a,a.scoreOwner()) + ", wins=" + countChildWins(a,a.scoreOwner()) + ", variance=" + childVariance(a,a.scoreOwner(),who)
						);
			}
		}
	}
	
	
	private static final void hashScoreSorterIgnoreDepthUnlessWin(final SolvingNode[] options, final int who) {
		shuffle(options);
		// Depth only orders two tied nodes when the shallower one is a known win. A shallower
		// non-win does not move ahead on depth.
		try { Arrays.sort(options, (a,b) -> {
			if (b==null && a==null) return SAME;
			else if (b==null) return A_BEST;
			else if (a==null) return B_BEST;
			// prefer higher values - definite wins are + 1
			else if (a.meanValue() > b.meanValue()) return A_BEST;
			else if (a.meanValue() < b.meanValue()) return B_BEST;
			else if (!a.isKnown() && !b.isKnown()) return b.visits() - a.visits(); // a < b if b visited more
			// on a tie with one known node, a known win is preferred and a known non-win is not
			else if (a.isKnown() && !b.isKnown()) return a.ownerWins() ? A_BEST : B_BEST;
			else if (!a.isKnown() && b.isKnown()) return b.ownerWins() ? B_BEST : A_BEST;
			// depth only matters for wins
			else if (a.depth() < b.depth() && a.ownerWins()) return A_BEST; /* prefer a - quick wins are better than slow wins ...*/
			else if (a.depth() > b.depth() && b.ownerWins()) return B_BEST; /* prefer b - quick wins are better than slow wins ... */
			else if (a.ownerWins()) { // tie-break winning nodes on the size of their solved strategic tree
					return (int)Math.signum( solvedTreeSize(b, b.scoreOwner(), 1, who) - solvedTreeSize(a, a.scoreOwner(), 1, who));
			}
			final int aLosses = countChildLosses(a, a.scoreOwner());
			final int bLosses = countChildLosses(b, b.scoreOwner());
			if (aLosses != bLosses) return aLosses - bLosses;
			final int aWins = countChildWins(a, a.scoreOwner());
			final int bWins = countChildWins(b, b.scoreOwner());
			if (aWins != bWins) return bWins - aWins;
			return (int) Math.signum( childVariance(b, b.scoreOwner(), who) - childVariance(a,a.scoreOwner(), who) );
		}); }
		catch (final Exception e) {
			e.printStackTrace();
			System.out.println("Options - size = " + options.length);
			for(int i=0; i<options.length; i++) {
				final SolvingNode a = options[i];
				if (options[i]==null) System.out.print("options[" + i + "]: null");
				else System.out.print("options[" + i + "]: mean=" + options[i].meanValue() + ", known=" + a.isKnown() + ", wins=" + (a.isKnown() && a.ownerWins()) + ", depth=" + a.depth() + ", losses=" + countChildLosses(a,a.scoreOwner()) + ", wins=" + countChildWins(a,a.scoreOwner()) + ", variance=" + childVariance(a,a.scoreOwner(),who)
						);
			}
		}
	}
	
	
	private static void shuffle(final Node[] options) {
		Random rand = ThreadLocalRandom.current();
		// Each pass swaps slot i-1 with a random slot in [0, i). Arrays of length 0 or 1 are left
		// unchanged.
		for (int i = options.length; i > 1; i--) {
			int r = rand.nextInt(i);
			Node temp = options[r]; // Random select i
			options[r] = options[i  - 1]; // Random select i swap last
			options[i-1] = temp;
		}
	}
	
	private static void domainSorter(final Domain domain, final Node[] options, final int who) {
		shuffle(options);
		Arrays.sort(options, (a,b) -> {
			if (b==null && a==null) return SAME;
			else if (b==null) return A_BEST;
			else if (a==null) return B_BEST;
			else if (a.meanValue() > b.meanValue()) return A_BEST;
			else if (a.meanValue() < b.meanValue()) return B_BEST;
			else {
				// Nodes tied on mean are ordered by the domain on their n() values. The domain
				// must be a SelfSortingDomain or this cast throws ClassCastException.
				return ((SelfSortingDomain) domain).compare(a.n(), b.n());
			}
		});
	}
	
	private static final void abScoreSorterWithHorizon(final SolvingNode[] options, final int lossHorizon, final int who) {
		shuffle(options);
		Arrays.sort(options, (a,b) -> {
			if (b==null && a==null) { return SAME; }
			else if (b==null) { return A_BEST; }
			else if (a==null) { return B_BEST; }
			// when both lose, prefer a loss that is further away over a near-term loss
			else if (a.ownerLoses() && b.ownerLoses()) {
				// Between two losses, a loss within lossHorizon is placed after a deeper loss. For
				// example, with horizon 4, depths 3 and 9 put the depth-9 node first, while depths
				// 6 and 9 fall through to the history comparison.
				if (a.depth() <= lossHorizon && b.depth() > a.depth())
					return B_BEST; //  A is a near-term loss, but B is longer term - B is better.
				if (b.depth() <= lossHorizon && a.depth() > b.depth())
					return A_BEST; // B is a near-term loss, but A is longer term - A is better.
				// otherwise compare the value histories, preferring the higher value at the first difference
				if (a instanceof AlphaBetaNode) {
					final AlphaBetaNode abA = (AlphaBetaNode) a;
					final AlphaBetaNode abB = (AlphaBetaNode) b;
					for(int h=1; h<=abA.historyDepth && h<=abB.historyDepth; h++) {
						if (abB.valueHistory[h] != abA.valueHistory[h]) {
								return abB.valueHistory[h] - abA.valueHistory[h];
						}
					}
				}
				// once all that is done, and tied on everything - return 0
				return SAME;
			} else if (a.meanValue() > b.meanValue()) return A_BEST;
			else if (a.meanValue() < b.meanValue()) return B_BEST;
			else return b.visits() - a.visits();
		});
	}
	
	
	private static final void closestToZeroSorter(final Node[] options, boolean stayAbove, boolean stayBelow, final int who) {
		shuffle(options);
		Arrays.sort(options, (a,b) -> {
			if (b==null && a==null) return SAME;
			else if (b==null) return A_BEST;
			else if (a==null) return B_BEST;
			float aval = Math.abs(a.meanValue());
			float bval = Math.abs(b.meanValue());
			// The sign rule is applied before magnitude: with stayAbove, 0.5 sorts before -0.1
			// although it is further from zero. stayAbove wins when both flags are set, and a mean
			// of exactly 0 falls through to the magnitude rule.
			if (stayAbove) {
				if (b.meanValue() > 0 && a.meanValue() < 0 )
					return B_BEST;
				if (a.meanValue() > 0 && b.meanValue() < 0 )
					return A_BEST;
			} else if (stayBelow) {
				if (b.meanValue() > 0 && a.meanValue() < 0 )
					return A_BEST;
				if (a.meanValue() > 0 && b.meanValue() < 0 )
					return B_BEST;
			}
			// Smaller absolute mean first, then more visits first.
			if (aval > bval) return B_BEST;
			else if (aval < bval) return A_BEST;
			else return b.visits() - a.visits();
		});
	}
	
	
	
	/**
	 * More visits break ties on mean.
	 */
	private static final void nodeScoreSorter(final Node[] options, final int who) { // simple score sorter on un-hashed
		shuffle(options);
		Arrays.sort(options, (a,b) -> {
			if (b==null && a==null) return SAME;
			else if (b==null) return A_BEST;
			else if (a==null) return B_BEST;
			else if (a.meanValue() > b.meanValue()) return A_BEST;
			else if (a.meanValue() < b.meanValue()) return B_BEST;
			else return b.visits() - a.visits();
		});
	}
	
	private static final void nodeUCBSorter(final Node rootNode, final Node[] options, final int who) {
		shuffle(options);
		final double exploreMultiplier = FastMaths.intRootLog(rootNode.visits())*Definitions.ROOT_2;
		Arrays.sort(options, (a,b) -> {
			if (b==null && a==null) return SAME;
			else if (b==null) return A_BEST;
			else if (a==null) return B_BEST;
			final double ucbA = a.meanValue() + FastMaths.intRootRecip(a.visits())*exploreMultiplier;
			final double ucbB = b.meanValue() + FastMaths.intRootRecip(b.visits())*exploreMultiplier;
			// On an equal UCB value the higher mean goes first.
			if (ucbA > ucbB) return A_BEST;
			else if (ucbA < ucbB) return B_BEST;
			else // val(A) > val(B) -> val(b) - val(A) < 0 -> Math.signum() == -1
				return (int) Math.signum( b.meanValue() - a.meanValue() );

		});
	}
	
	private static final void hashVisitSorter(final Node[] options, final int who) {
		shuffle(options);
		Arrays.sort((SolvingNode[]) options, (a,b) -> {
			if (b==null && a==null) return SAME;
			else if (b==null) return A_BEST;
			else if (a==null) return B_BEST;
			
			// A known owner win goes ahead of any unknown node and of a lower-mean node. Otherwise
			// the depth difference decides, so the shallower of two equal-mean wins comes first.
			if (a.isKnown() && a.ownerWins()) {
				if (!b.isKnown()) return A_BEST;
				if (a.meanValue()>b.meanValue()) return A_BEST;
				return a.depth() - b.depth();
			} else if (b.isKnown() && b.ownerWins()) {
				if (!a.isKnown()) return B_BEST;
				if (b.meanValue() > a.meanValue()) return B_BEST;
				return b.depth() - a.depth();
			}
			
			// Without a known win on either side, more visits come first, then higher mean. On
			// equal mean a known non-loss beats an unknown node, which beats a known loss.
			if (a.visits()>b.visits()) return A_BEST;
			else if (b.visits()>a.visits()) return B_BEST;
			else if (a.meanValue() > b.meanValue()) return A_BEST;
			else if (a.meanValue() < b.meanValue()) return B_BEST;
			// if meanValue is equal:
			// a known non-loss is preferred over an unknown node, and an unknown node over a known loss
			else if (a.isKnown() && !a.ownerLoses() && !b.isKnown()) return A_BEST;
			else if (a.isKnown() && a.ownerLoses() && !b.isKnown()) return B_BEST;
			else if (a.isKnown() && b.isKnown()) return Boolean.compare(a.ownerLoses(), b.ownerLoses());
			else if (b.isKnown() && !b.ownerLoses()) return B_BEST;
			else if (b.isKnown()) return A_BEST;
			// if still equal then neither has proved anything
			else return b.visits() - a.visits();
			});
	}
	
	private static final void nodeVisitSorter(final Node[] options, final int who) {
		shuffle(options);
		Arrays.sort(options, (a,b) -> {
			if (b==null && a==null) return SAME;
			else if (b==null) return A_BEST;
			else if (a==null) return B_BEST;
			if (a.visits()>b.visits()) return A_BEST;
			else if (b.visits()>a.visits()) return B_BEST;
			// if equal number of visits, then prefer nodes that have higher score
			else if (a.meanValue() > b.meanValue()) return A_BEST;
			else if (a.meanValue() < b.meanValue()) return B_BEST;
			// else equal visits and scores - a tie
			else return b.visits() - a.visits();
		});
	}
	
	private static int countChildWins(final SolvingNode n, final int rootOwner) {
		int wins = 0;
		for(Node child: n.children()) {
			SolvingNode sn = (SolvingNode) child;
			if (sn==null || !sn.isKnown()) continue;
			// Counted from rootOwner's side: a rootOwner child that wins or an opponent child that
			// loses is a win. Null and unknown children are skipped, and countChildLosses mirrors
			// this.
			if (sn.scoreOwner() == rootOwner && sn.ownerWins()) wins++;
			if (sn.scoreOwner() != rootOwner && sn.ownerLoses()) wins++;
		}
		return wins;
	}


	private static int countChildLosses(final SolvingNode n, final int rootOwner){
		int losses = 0;
		for(Node child: n.children()) {
			SolvingNode sn = (SolvingNode) child;
			if (sn==null || !sn.isKnown()) continue;
			if (sn.scoreOwner() == rootOwner && sn.ownerLoses()) losses++;
			if (sn.scoreOwner() != rootOwner && sn.ownerWins()) losses++;
		}
		return losses;
	}
	
	private static double childVariance(final SolvingNode n, final int rootOwner, final int who) {
		int count = 0;
		double sum = 0;
		double s2 = 0;
		for(Node child: n.children()) {
			if (child == null) continue;
			// Scores are flipped to rootOwner's view before summing. The result is the population
			// standard deviation: scores 1 and -1 give count 2, sum 0, s2 2, so sqrt(4)/2 = 1. No
			// non-null children gives 0.
			double score = child.scoreOwner()==rootOwner ? child.meanValue() : -child.meanValue();
			count++;
			sum += score;
			s2 += score*score;
		}
		// sqrt(N * S2 - sum*sum) / N : the standard deviation of the child scores
		return count > 0 ? (Math.sqrt(s2*count - sum*sum)/count) : 0;
	}
	
	/**
	 * Along the best solved line, each opponent node adds the log of its expected child count and
	 * each rootOwner node adds nothing. For example, an opponent node with 3 expected children
	 * whose best child is a depth-1 rootOwner node gives ln 3 ≈ 1.10. A null child from
	 * getBestChild ends the sum with 0.
	 */
	private static double solvedTreeSize(SolvingNode n, int rootOwner, double score, int who) {
		if (n==null) { return 0; }  // if n==null then depth 0
		if (n.depth()==0) { return 0; } // if is a draw node, then it has score 0.
		if (n.depth()==1) {  // win / lose
			return n.scoreOwner()==rootOwner ? /*BIGGEST P*/ 0 : /* small p ... */ Math.log(n.expectedChildren());
		} else {
			if (n.scoreOwner()== rootOwner) {
				return /* BIGGEST P * of current child (= e^0) * */  solvedTreeSize(getBestChild(n, score, who),rootOwner,score, who);
			} else {
				return /* exp( - selected child) */ Math.log( n.expectedChildren()) + solvedTreeSize(getBestChild(n, -score, who),rootOwner,score, who);
			}
		}
	}
	
	/**
	 * Only known children whose mean equals test exactly qualify. For a positive test the
	 * shallowest is kept, otherwise the deepest, and on equal depth the first found stays. Returns
	 * null when none match.
	 */
	private static SolvingNode getBestChild(final SolvingNode n, double test, final int who) {
		SolvingNode best = null;
		for(Node child: n.children()) {
			if (child == null) continue;
			SolvingNode sn = (SolvingNode) child;
			if (sn.isKnown() && child.meanValue()==test) {
				if (best == null) best = sn;
				else if (test > 0 && sn.depth() < best.depth()) best = sn;
				else if (test <= 0 && sn.depth() > best.depth()) best = sn;
			}
		}
		return best;
	}
}

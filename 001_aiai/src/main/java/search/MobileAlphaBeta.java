package search;

import aiai.core.utility.ClassDescription;

/**
 * Graph alpha-beta for low-memory devices (Hybrid's "lowMemory" mode): FullAlphaBeta with a small
 * position table and no move sorting that costs extra positions, keeping the cheap ordering
 * heuristics.
 */
@ClassDescription(desc = "Low-memory αβ")
public class MobileAlphaBeta extends FullAlphaBeta
{
	public MobileAlphaBeta()
	{
		tableSize = 14;
		fullOrdering = false;
		useAbsoluteScoreOrdering = false;
		useETC = false;
	}
}

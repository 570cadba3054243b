package search;

/**
 * Kinds of search a Search declares in searchTypes(), e.g. to pick heuristic searches for an
 * alpha-beta comparison (SearchUtils.listABSearches).
 */
public enum SearchTypes
{
	/** Builds a game tree */
	TREE,
	/** Needs a heuristic evaluation from the domain */
	HEURISTIC,
	/** Uses random playouts */
	MONTE_CARLO,
	/** Not yet a reliable player */
	EXPERIMENTAL,
	/** A standard algorithm */
	BASIC,
	/** Handles chance (RANDOM) turns inside the search */
	RANDOM_AWARE,
	/** Learns from its own playouts */
	LEARNING,
	/** Picks moves by a fixed rule */
	ALGORITHMIC,
	/** Plays badly on purpose */
	STUPID,
	/** Combines or wraps other searches */
	META
}

/*
 * Contract for move books: choose a move for a position and report statistics, visits and scores
 * by position hash.
 */
package search.book;

import aiai.core.domain.Domain;

import java.util.Map;

public interface Book {
	public int getBestMoveFromPosition(Domain domain, double minValue);

	public Map<String, Object> stats(Domain domain, int type);

	public int getVisits(long domHash);

	public int getScore(long domHash, int type);
}

package aiai.gui.actor;

import java.util.Map;

import javax.swing.SwingWorker;

import search.Search;

/**
 * Who makes the moves of one player: a human at the board, or an AI running a search.
 */
public interface ActorInterface
{
	/** @return true for a human player, whose moves come from the board */
	boolean isHuman();

	/** @return the name recorded in game statistics: "Human", or the search class (e.g. "search.GUCT") */
	String getActorName();

	/** @return the search of the last move (or the one that will make the next), null for a human */
	Search getSearch();

	/** @return the class of the search, null for a human */
	Class<? extends Search> getSearchClass();

	/** @return the settings the search is initialised with, null for a human */
	Map<String, Object> getSearchConfig();

	/**
	 * Finds a move for the current game (Context.getDomainWrapper()), reporting progress to the
	 * worker; runs on the worker's thread.
	 *
	 * @return the move, in the domain's notation
	 */
	String oneMove(SwingWorker<String, String> worker) throws Exception;
}

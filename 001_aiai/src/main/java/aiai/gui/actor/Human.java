package aiai.gui.actor;

import java.util.Map;

import javax.swing.SwingWorker;

import search.Search;

/**
 * A human player: moves are made on the board, so there is no search.
 */
public class Human implements ActorInterface
{
	public static final String NAME = "Human";

	@Override
	public boolean isHuman()
	{
		return true;
	}

	@Override
	public String getActorName()
	{
		return NAME;
	}

	@Override
	public Search getSearch()
	{
		return null;
	}

	@Override
	public Class<? extends Search> getSearchClass()
	{
		return null;
	}

	@Override
	public Map<String, Object> getSearchConfig()
	{
		return null;
	}

	/** A human's move comes from the board, never from here. */
	@Override
	public String oneMove(SwingWorker<String, String> worker)
	{
		throw new UnsupportedOperationException("A human player makes moves on the board");
	}
}

package lorderix.world.piece;

import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.piece.PieceSkin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorderix.agent.Agent;
import lorderix.game.MglGame;

/**
 * Common state of the pieces: name, owner, cell and an optional skin that draws it.
 */
public abstract class BasePiece implements Piece
{
	protected final String name;
	protected int owner;
	protected int cell = -1;
	protected PieceSkin renderer;

	public BasePiece(String name)
	{
		this.name = name;
	}

	public BasePiece(BasePiece target)
	{
		this.name = target.name;
		this.owner = target.owner;
		this.cell = target.cell;
		this.renderer = target.renderer;
	}

	@Override
	public int owner()
	{
		return owner;
	}

	@Override
	public void setOwner(int owner)
	{
		this.owner = owner;
	}

	@Override
	public void setCell(int cell)
	{
		this.cell = cell;
	}

	/**
	 * Reads an agent from the configuration: a number is the agent's id, a text is an agent's name
	 * (looked up in the resolving game's agents). A missing entry is the neutral agent 0.
	 */
	protected int getOwnerId(Object resolver, Object json, String key) throws FactoryException
	{
		Object who = JSONUtilities.searchValueForKey(json, key);
		if (who == null)
			return 0;
		if (who instanceof Number)
			return ((Number) who).intValue();
		if (resolver instanceof MglGame)
		{
			List<Agent> agents = ((MglGame) resolver).agents();
			for (int i = 0; i < agents.size(); i++)
				if (agents.get(i).name.equalsIgnoreCase(who.toString()))
					return i;
		}
		throw new FactoryException("Unknown agent '" + who + "' for piece " + name);
	}

	@Override
	public String describeMe()
	{
		return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "piece"),
				JSONUtilities.stringKV("name", this.getClass().getCanonicalName()));
	}

	@Override
	public Map<String, Object> mglDefaults()
	{
		Map<String, Object> defaults = new HashMap<String, Object>();
		defaults.put("who", 0);
		return defaults;
	}

	@Override
	public String toString()
	{
		return name + "#" + owner + "@" + cell;
	}
}

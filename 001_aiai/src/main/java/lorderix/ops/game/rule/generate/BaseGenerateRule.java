package lorderix.ops.game.rule.generate;

import aiai.core.utility.json.JSONUtilities;

import java.util.List;
import java.util.Map;

import lorderix.agent.Agent;
import lorderix.ops.OpException;
import lorderix.ops.general.BaseOp;
import lorderix.world.piece.Piece;

/**
 * A rule that makes the list of actions: act(game) gives a List of ActionInstance.
 */
public abstract class BaseGenerateRule extends BaseOp
{
	/** whose pieces a rule moves: anyone's, the agent to move, or a named agent */
	public enum OwnerTypes
	{
		ANY, CURRENT, NAMED
	}

	/** packages tried, in order, in front of a piece class name */
	private static final String[] PIECE_PREFIXES = { "", "lorderix.world.", "lorderix.world.piece.", "lorderix." };

	/**
	 * @return the "ownerType" entry ("any", "current" or "named")
	 */
	protected static OwnerTypes getOwnerType(Object json, Map<String, Object> defaults)
	{
		String type = JSONUtilities.findString(json, "ownerType", defaults);
		try
		{
			return OwnerTypes.valueOf(type.trim().toUpperCase());
		}
		catch (IllegalArgumentException | NullPointerException e)
		{
			throw new OpException("Unknown ownerType " + type);
		}
	}

	/**
	 * @return the id of the agent in the "who" entry: its number, or its name in the agent list
	 */
	protected static int getPlayerId(Object json, Map<String, Object> defaults, List<Agent> agents)
	{
		Object who = JSONUtilities.valueForKey(json, "who");
		if (who == null)
			who = defaults.get("who");
		if (who instanceof Number)
			return ((Number) who).intValue();
		for (int i = 0; who != null && i < agents.size(); i++)
			if (agents.get(i).name.equalsIgnoreCase(who.toString()))
				return i;
		throw new OpException("Unknown agent " + who);
	}

	/**
	 * @return the class named by the "pieceType" entry, or null when there is none
	 */
	@SuppressWarnings("unchecked")
	protected static Class<? extends Piece> getPiece(Object json, Map<String, Object> defaults)
	{
		String type = JSONUtilities.findString(json, "pieceType", defaults);
		if (type == null || type.isEmpty())
			return null;
		for (String prefix : PIECE_PREFIXES)
		{
			try
			{
				Class<?> c = Class.forName(prefix + type);
				if (Piece.class.isAssignableFrom(c))
					return (Class<? extends Piece>) c;
			}
			catch (ClassNotFoundException e)
			{
				// try the next package
			}
		}
		throw new OpException("Unknown pieceType " + type);
	}

	@Override
	public String describeMe()
	{
		return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "generate rule"),
				JSONUtilities.stringKV("name", this.getClass().getCanonicalName()),
				JSONUtilities.stringKV("return", "actions"));
	}
}

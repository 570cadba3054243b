package aiai.core.skin;

import java.util.EnumSet;
import java.util.Map;

/**
 * The optional layers of a game display, each with the config key that switches it on or off.
 */
public enum DisplayFlag
{
	BOARD("showBoard", true),
	GRID("showGrid", true),
	ADJACENCIES("showAdjacencies", false),
	OUTER_LABELS("showBoardLabels", false),
	INNER_LABELS("showInnerBoardLabels", false),
	HANDICAPS("showHandicapPoints", false),
	SIDES("showPlayerSides", false),
	AVAILABLE_MOVE("highlightAvailableMoves", false);

	/** Key of this flag in an mgl/mgc config. */
	public final String mglName;
	private final boolean shownByDefault;

	DisplayFlag(String mglName, boolean shownByDefault)
	{
		this.mglName = mglName;
		this.shownByDefault = shownByDefault;
	}

	/**
	 * @return a new, mutable set holding only the flags shown by default (board and grid)
	 */
	public static EnumSet<DisplayFlag> uncluttered()
	{
		EnumSet<DisplayFlag> flags = EnumSet.noneOf(DisplayFlag.class);
		for (DisplayFlag f : values())
			if (f.shownByDefault)
				flags.add(f);
		return flags;
	}

	/**
	 * @return the config keys of all the flags, in declaration order
	 */
	public static String[] mglKeys()
	{
		DisplayFlag[] all = values();
		String[] keys = new String[all.length];
		for (int i = 0; i < all.length; i++)
			keys[i] = all[i].mglName;
		return keys;
	}

	/**
	 * A flag is set when its key maps to true; a flag whose key is absent (or not a boolean) keeps
	 * its default.
	 *
	 * @param map config values keyed by mglName (may be null)
	 * @return a new, mutable set of flags
	 */
	public static EnumSet<DisplayFlag> flagsFromMgl(Map<String, Object> map)
	{
		EnumSet<DisplayFlag> flags = uncluttered();
		if (map == null)
			return flags;
		for (DisplayFlag f : values())
		{
			Object o = map.get(f.mglName);
			if (o instanceof Boolean)
			{
				if ((Boolean) o)
					flags.add(f);
				else
					flags.remove(f);
			}
		}
		return flags;
	}
}

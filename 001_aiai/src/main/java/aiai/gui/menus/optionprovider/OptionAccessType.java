package aiai.gui.menus.optionprovider;

import aiai.Context;

/**
 * Who may see an option: menus leave out the items whose level the user's role (Context
 * "userRole") cannot access.
 */
public enum OptionAccessType
{
	/** Every user. */
	ALWAYS,
	/** Experienced users and developers. */
	ADVANCED,
	/** Game designers. */
	GAME_DEV,
	/** AI developers. */
	AI_DEV,
	/** Any kind of developer. */
	ANY_DEV,
	/** Nobody: the setting is made in the config file only. */
	NEVER;

	/**
	 * @return true if the current role may access this level; a missing or empty "userRole" is
	 * the plain USER role
	 */
	public boolean isAccessible()
	{
		return currentRole().canAccess(this);
	}

	/** The role stored in Context under "userRole" (USER when none). */
	public static Role currentRole()
	{
		String roleName = Context.get("userRole");
		return (roleName == null || roleName.isEmpty()) ? Role.USER : Role.valueOf(roleName);
	}
}

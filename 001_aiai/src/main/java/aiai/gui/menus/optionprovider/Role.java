package aiai.gui.menus.optionprovider;

import aiai.gui.dialogue.SelectRoleDialogue;

import java.util.EnumSet;

/**
 * The kind of user, chosen in the SelectRoleDialogue; it decides which options the menus show.
 */
public enum Role
{
	USER(SelectRoleDialogue.USER, "plays games against the AI; only the everyday options are shown",
			EnumSet.of(OptionAccessType.ALWAYS)),
	PRO(SelectRoleDialogue.PRO, "experienced player; adds display and review options",
			EnumSet.of(OptionAccessType.ALWAYS, OptionAccessType.ADVANCED)),
	GAME_DEV(SelectRoleDialogue.GAME_DEV, "designs games; adds game analysis, reports and tuning",
			EnumSet.of(OptionAccessType.ALWAYS, OptionAccessType.ADVANCED, OptionAccessType.GAME_DEV, OptionAccessType.ANY_DEV)),
	SUPER_USER(SelectRoleDialogue.SUPERUSER, "everything, including the AI developer's tools",
			EnumSet.of(OptionAccessType.ALWAYS, OptionAccessType.ADVANCED, OptionAccessType.GAME_DEV, OptionAccessType.AI_DEV, OptionAccessType.ANY_DEV));

	/** The role's name as the dialogue shows it (and its command). */
	public final String role;
	public final String description;
	private final EnumSet<OptionAccessType> access;

	private Role(String role, String description, EnumSet<OptionAccessType> access)
	{
		this.role = role;
		this.description = description;
		this.access = access;
	}

	/** @return true if this role may see options of that level (NEVER: no role). */
	public boolean canAccess(OptionAccessType level)
	{
		return access.contains(level);
	}
}

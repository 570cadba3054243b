/*
 * Stand-in for the outside library class springutils.GuiGlobals (not served by any package
 * registry). Own code, written from this project's callers, with only the members they use.
 */
package springutils;

import java.awt.Window;

/**
 * Holds the window that dialogs are centred on and owned by (the main frame once it exists).
 */
public final class GuiGlobals
{
	private static volatile Window defaultDialogParent = null;

	private GuiGlobals()
	{
	}

	/**
	 * @return the window dialogs should belong to, or null before one has been set
	 */
	public static Window getDefaultDialogParent()
	{
		return defaultDialogParent;
	}

	/**
	 * Sets the window dialogs should belong to (usually the main frame).
	 */
	public static void setDefaultDialogParent(Window parent)
	{
		defaultDialogParent = parent;
	}
}

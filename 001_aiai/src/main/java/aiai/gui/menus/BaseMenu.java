package aiai.gui.menus;

/**
 * Base of the main window's menus; each builds itself with a static createMenu(JMenuBar).
 */
public abstract class BaseMenu
{
}

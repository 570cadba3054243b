/*
 * Supplies the "Undo Move" menu entry with mnemonic Z; choosing it runs the listener that
 * Listeners.undo() returns.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.utility.Listeners;

import java.awt.event.ActionListener;

/**
 * Takes back the last move.
 */
public class UndoGameOption extends CommonOptionProvider
{
    public String displayName()
    {
        return "Undo Move";
    }

    public char mnemonic()
    {
        return 'Z';
    }

    public ActionListener toListener()
    {
        return Listeners.undo();
    }
}

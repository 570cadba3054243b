package aiai.gui.menus.optionprovider.game;

import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.utility.Listeners;

import java.awt.event.ActionListener;

/**
 * Restarts the current game (same random seed), after the user confirms.
 */
public class RestartGameOption extends CommonOptionProvider
{
    public String displayName()
    {
        return "Restart Game";
    }

    public char mnemonic()
    {
        return 'N';
    }

    public ActionListener toListener()
    {
        return Listeners.restart();
    }
}

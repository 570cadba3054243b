/*
 * Menu entry that asks the user for a game, position or config file and passes the chosen name to
 * the shared doLoad routine.
 */
package aiai.gui.menus.optionprovider.file;

import aiai.Context;
import aiai.DisplayController;
import aiai.gui.utility.ExtraDialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * User select an MGL or MGS file to load.
 */
public class LoadOption extends AbstractLoadOption
{
    public String displayName()
    {
        return "Load Game/Position/Config (*.mgl,*.mgs, *.mgc)...";
    }

    public char mnemonic()
    {
        return 'L';
    }

    public ActionListener toListener()
    {
        return new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // The extension filter lists the same three endings that doLoad dispatches on.
                    String fileName = ExtraDialogs.selectFile(null, true, "Open game/position", "mgl", "mgc", "mgs");
                    doLoad(fileName);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // This runs after the try block, so the status line is refreshed even when the
                // dialog or doLoad throws.
                DisplayController.refreshView("Loaded "+ Context.getDomainWrapper().domain().name());
            }
        };
    }
}

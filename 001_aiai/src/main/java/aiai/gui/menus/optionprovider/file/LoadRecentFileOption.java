/*
 * Menu entry tied to one remembered file name, which it shows verbatim as its label and reloads
 * through the shared doLoad routine when picked.
 */
package aiai.gui.menus.optionprovider.file;

import aiai.Context;
import aiai.DisplayController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * User selects an MGL or MGS file to load.
 */
public class LoadRecentFileOption extends AbstractLoadOption
{
    final String filename;

    protected final int index;

    /**
     * The filename serves as both the menu label and the path handed to doLoad.
     */
    public LoadRecentFileOption(int index, String filename)
    {
        this.filename = filename;
        this.index = index;
    }

    public String displayName()
    {
        return filename;
    }

    public char mnemonic()
    {
        // The entry returns a zero character instead of a mnemonic letter.
        return 0;
    }

    public ActionListener toListener()
    {
        return new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    doLoad(filename);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // This refresh runs whether or not doLoad threw.
                DisplayController.refreshView("Loaded "+ Context.getDomainWrapper().domain().name());
            }
        };
    }
}

/*
 * Asks for a file name, makes sure it ends with the save-game suffix and has the current
 * DomainWrapper write the game and its moves there. Cancelling does nothing, and any failure is
 * shown in an error dialog.
 */
package aiai.gui.menus.optionprovider.file;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.utility.ExtraDialogs;
import aiai.gui.utility.GuiDomainNotifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import springutils.GuiGlobals;

/**
 * Saves the current game with its moves (a position, *.mgs) to a file the user names.
 */
public class SaveGamePositionOption extends CommonOptionProvider
{
    public String displayName()
    {
        return "Save Game/Position (*.mgs)...";
    }

    public char mnemonic()
    {
        return 'S';
    }

    public ActionListener toListener()
    {
        return new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    String fileName = ExtraDialogs.selectFile(null, false, "Save game/position", "mgs");
                    // Null or empty means the chooser was cancelled.
                    if (fileName == null || fileName.isEmpty())
                        return;
                    // The name is lower-cased for the check, so the suffix is not appended twice
                    // when the user already typed it; otherwise "endgame" becomes "endgame"
                    // followed by SAVE_GAME_FILE_SUFFIX.
                    if (!fileName.toLowerCase().endsWith(DomainWrapper.SAVE_GAME_FILE_SUFFIX))
                        fileName += DomainWrapper.SAVE_GAME_FILE_SUFFIX;
                    Context.getDomainWrapper().save(fileName, true, new GuiDomainNotifier());
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    // getMessage() can be null, in which case the dialog reads "Cannot save:
                    // null".
                    JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Cannot save: " + ex.getMessage(),
                            "File save error", JOptionPane.ERROR_MESSAGE);
                }
            }
        };
    }
}

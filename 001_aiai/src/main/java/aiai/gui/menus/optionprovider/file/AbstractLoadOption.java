/*
 * Shared loading routine for the file menu options. A file name is first checked by
 * FileUtils.validateLoadFile. It is then sent by its extension to the matching DisplayController
 * setup. After that, the openings and endings are fetched from Context, the domain view is
 * redrawn, and the status is refreshed with the loaded domain's name. Subclasses only supply the
 * file name and call doLoad from their listeners.
 */
package aiai.gui.menus.optionprovider.file;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.utility.FileUtils;
import aiai.gui.DomainView;
import aiai.gui.menus.AIMenu;
import aiai.gui.menus.optionprovider.CommonOptionProvider;

import javax.swing.JOptionPane;

import springutils.GuiGlobals;

/**
 * Common load options.
 */
public abstract class AbstractLoadOption extends CommonOptionProvider
{

    public void doLoad(String fileName) throws Exception
    {
        String errorMessage = FileUtils.validateLoadFile(fileName);
        // A null message means the file may be loaded. Any non-null message stops the load here.
        if (errorMessage != null)
        {
            // An empty message still ends the load, but no dialog is shown.
            if (!errorMessage.isEmpty())
            {
                JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(),errorMessage,
                                              "File load error",JOptionPane.ERROR_MESSAGE);
            }

            return;
        }

        // The test is case-insensitive and looks only at the ending, so "game.MGL" takes this
        // branch. A name matching none of the three extensions skips setup but still runs the
        // steps after the chain.
        if (fileName.toLowerCase().endsWith("mgl"))
        {
            DisplayController.setDomainWrapper(fileName,-1);
        }
        else if (fileName.toLowerCase().endsWith("mgs"))
        {
            DisplayController.setDomainWrapperFromPos(fileName);
        }
        else if (fileName.toLowerCase().endsWith("mgc"))
        {
            DisplayController.setDomainWrapperFromPos(fileName);
            // The config is read after the position is set up, and the AI menu is updated only
            // after the config is loaded.
            Context.loadConfig(fileName);
            AIMenu.updateAIs();
        }

        Context.getOpenings();
        Context.getEndings();

        DomainView dv = (DomainView) Context.get("domainView");
        dv.forceRedraw();

        DisplayController.refreshView("Loaded "+ Context.getDomainWrapper().domain().name());
    }
}

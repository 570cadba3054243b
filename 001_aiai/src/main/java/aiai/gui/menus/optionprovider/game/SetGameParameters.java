/*
 * Menu entry that asks the current domain wrapper to update its parameters and then refreshes the
 * view and controls. It is available at every access level, with 'P' as both mnemonic and
 * accelerator. When added to a menu, the item is stored in Context under "menuItemBoardParams". It
 * is shown and enabled only while the domain is parameterised, which mirrors the board size entry.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.domain.DomainWrapper;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.KeyStroke;

public class SetGameParameters extends CommonOptionProvider
{
    @Override
    public OptionAccessType accessLevel()
    {
        return OptionAccessType.ALWAYS;
    }

    public String displayName()
    {
        return "Game Parameters...";
    }

    public KeyStroke accelerator()
    {
        return osAccelerator('P');
    }

    public char mnemonic()
    {
        return 'P';
    }

    public ActionListener toListener()
    {
        return new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                DomainWrapper dw = Context.getDomainWrapper();

                // The wrapper is fetched before the try block, so both refresh messages can use
                // its domain name.
                try
                {
                    dw.updateParameters();
                    DisplayController.refreshView(dw.domain().name() + " - parameters updated");
                    DisplayController.enableDisableControls();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    // This return makes a failed update skip the refresh after the catch.
                    return;
                }

                // This refresh runs only when updating the parameters succeeded.
                DisplayController.refreshViewAndDomain(dw.domain().name() + " - parameters updated");
            }
        };
    }

    public boolean addToMenu(JMenu menu)
    {
        if (!super.addToMenu(menu)) return false;

        // The item is stored before the null checks below, so a null item is stored too.
        Context.put("menuItemBoardParams", menuItem);

        // Both flags follow isParameterised, so the item is hidden for a game without parameters.
        if (menuItem!=null) menuItem.setEnabled(Context.getDomainWrapper().isParameterised());
        if (menuItem!=null) menuItem.setVisible(Context.getDomainWrapper().isParameterised());

        return true;
    }
}

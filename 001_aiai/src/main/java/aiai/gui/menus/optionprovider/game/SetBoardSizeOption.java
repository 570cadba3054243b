/*
 * Game-developer menu entry that lets the user pick a board size from 2 to 26 and applies it to
 * the current domain wrapper. When added to a menu, the item is stored in Context under
 * "menuItemBoardSize". It is enabled and visible only while the domain is not parameterised, which
 * is the reverse of the Game Parameters entry. The action does nothing when the current board size
 * is zero or negative.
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
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Allow the user to change the size of the board for most games.
 */
public class SetBoardSizeOption extends CommonOptionProvider
{
    public OptionAccessType accessLevel()
    {
        return OptionAccessType.GAME_DEV;
    }

    public String displayName()
    {
        return "Board Size...";
    }

    public KeyStroke accelerator()
    {
        return null;
    }

    public char mnemonic()
    {
        return 0;
    }

    public ActionListener toListener()
    {
        return new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                DomainWrapper dw = Context.getDomainWrapper();

                int size = dw.boardSize();

                // A size of zero or below ends the action without showing a dialog.
                if (size>0)
                {

                    // The array holds 25 entries, "2" to "26". Each i from 2 to 26 is stored at
                    // index i-2, so index 0 is "2" and index 24 is "26".
                    String[] prompts = new String[25];
                    for (int i=2;i<=26;i++) prompts[i-2]= ""+i;

                    // Shows a list box with all options and returns user chosen option
                    String s = (String) JOptionPane.showInputDialog(
                            null,
                            "<HTML><BODY>" +
                                    "WARNING: Not all games support this option." +
                                    "<BR>There may be unexpected side effects on non-standard board sizes." +
                                    "</BODY></HTML>",
                            "Select size",
                            JOptionPane.PLAIN_MESSAGE,
                            null,
                            prompts,
                            prompts[0]);

                    // Null means the dialog was dismissed without a choice, and nothing changes.
                    if (s!=null)
                    {
                        // The string always comes from the list, so it parses to a whole number
                        // from 2 to 26.
                        int newSize = Integer.valueOf(s);
                        System.out.println("Was "+size+" now "+newSize);
                        // setBoardSize writes the new size into the configuration before it
                        // builds the board, so the configuration can't tell whether it threw.
                        int nowSize = size;
                        try
                        {
                            dw.setBoardSize(newSize);
                            // This line is reached only when setBoardSize returns normally.
                            nowSize = newSize;
                            DisplayController.refreshView(dw.domain().name() + " - board size now " + newSize);
                            DisplayController.enableDisableControls();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        // This refresh runs even if setBoardSize threw, and reports the size the
                        // board actually has.
                        DisplayController.refreshViewAndDomain(dw.domain().name() + " - board size now " + nowSize);
                    }
                }
            }
        };
    }

    public boolean addToMenu(JMenu menu)
    {
        // If the base class declines to add the entry, nothing is registered in Context.
        if (super.addToMenu(menu)==false) return false;

        // The item is stored before the null checks below, so a null item is stored too.
        Context.put("menuItemBoardSize", menuItem);

        // Both the enabled and visible flags are the inverse of isParameterised, so the item is
        // hidden for a parameterised game.
        if (menuItem!=null) menuItem.setEnabled(!Context.getDomainWrapper().isParameterised());
        if (menuItem!=null) menuItem.setVisible(!Context.getDomainWrapper().isParameterised());

        return true;
    }
}

/*
 * Picks one game definition at random from the app's mgl folder and loads it through doLoad(), or
 * warns when the folder holds none.
 */
package aiai.gui.menus.optionprovider.file;

import aiai.core.utility.FileUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.JOptionPane;

import springutils.GuiGlobals;

/**
 * Loads a game picked at random from the app's mgl folder.
 */
public class LoadRandomOption extends AbstractLoadOption
{
    public String displayName()
    {
        return "Load Random Game";
    }

    public char mnemonic()
    {
        return 'R';
    }

    public ActionListener toListener()
    {
        return new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    List<String> games = FileUtils.findMatchingFiles("mgl", "mgl");
                    // Checked first because nextInt(0) would throw IllegalArgumentException.
                    if (games.isEmpty())
                    {
                        JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "No games found in " + FileUtils.getAppLocation() + "mgl",
                                "Random game", JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                    // nextInt(size) gives an index from 0 to size-1, each equally likely; with 5
                    // games it is 0 to 4.
                    doLoad(games.get(ThreadLocalRandom.current().nextInt(games.size())));
                }
                catch (Exception ex)
                {
                    // Load failures are only printed, with no message to the user.
                    ex.printStackTrace();
                }
            }
        };
    }
}

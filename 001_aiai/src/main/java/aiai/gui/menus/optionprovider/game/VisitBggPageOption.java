package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.menus.optionprovider.CommonOptionProvider;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JMenu;

/**
 * Opens the game's BoardGameGeek page (detail.bgg_url) in the browser; GameMenu.gameChanged shows the item (Context "bggUrl") only for
 * games that have one.
 */
public class VisitBggPageOption extends CommonOptionProvider
{
    public String displayName()
    {
        return "Visit BoardGameGeek Page...";
    }

    public char mnemonic()
    {
        return 'B';
    }

    public ActionListener toListener()
    {
        return new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    String url = url();
                    if (!url.isEmpty())
                        Desktop.getDesktop().browse(new URI(url.trim()));
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        };
    }

    @Override
    public boolean addToMenu(JMenu menu)
    {
        if (!super.addToMenu(menu))
            return false;
        // Shown for the game on the board now; later games through GameMenu.gameChanged.
        menuItem.setVisible(!url().isEmpty());
        Context.put("bggUrl", menuItem);
        return true;
    }

    /** @return the current game's link, empty if it has none */
    private static String url()
    {
        Object detail = JSONUtilities.valueForKey(Context.getDomainWrapper().domConfig(), "detail");
        return JSONUtilities.findString(detail, "bgg_url", "");
    }
}

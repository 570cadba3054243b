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
 * Opens the game's own web page (detail.url) in the browser; GameMenu.gameChanged shows the item (Context "gameUrl") only for
 * games that have one.
 */
public class VisitGameUrlOption extends CommonOptionProvider
{
    /** Key of the link in the game's "detail" settings */
    private final String key;
    /** Context name under which GameMenu.gameChanged finds the item */
    private final String contextName;

    public VisitGameUrlOption()
    {
        this("url", "gameUrl");
    }

    protected VisitGameUrlOption(String key, String contextName)
    {
        this.key = key;
        this.contextName = contextName;
    }

    public String displayName()
    {
        return "Visit Game Web Page...";
    }

    public char mnemonic()
    {
        return 'U';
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
        Context.put(contextName, menuItem);
        return true;
    }

    /** @return the current game's link, empty if it has none */
    private String url()
    {
        Object detail = JSONUtilities.valueForKey(Context.getDomainWrapper().domConfig(), "detail");
        return JSONUtilities.findString(detail, key, "");
    }
}

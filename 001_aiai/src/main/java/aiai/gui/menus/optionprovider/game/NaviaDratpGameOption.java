/*
 * Menu entry that starts a Navia Dratp game from an army selection dialog. NaviaDratpHelper turns
 * the two navias and two armies picked into a game definition map. A new DomainWrapper is built
 * from that map, installed through DisplayController, and then the domain view is redrawn and
 * refreshed.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.DisplayController;
import aiai.analysis.game.naviadratp.NaviaDratpHelper;
import aiai.core.domain.DomainWrapper;
import aiai.gui.DomainView;
import aiai.gui.dialogue.NaviaDratpArmySelection;
import aiai.gui.menus.optionprovider.CommonOptionProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.KeyStroke;

public class NaviaDratpGameOption extends CommonOptionProvider
{
    public String displayName()
    {
        return "Start Navia Dratp game...";
    }

    public char mnemonic()
    {
        return 0;
    }

    public KeyStroke accelerator()
    {
        return null;
    }

    public ActionListener toListener()
    {
        return new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    NaviaDratpArmySelection dlg = new NaviaDratpArmySelection();
                    dlg.setVisible(true);
                    // Cancelling returns from inside the try block, so the final refresh below is
                    // skipped.
                    if (dlg.userCancelled) return;

                    Map<String,Object> def = NaviaDratpHelper.getGameConf(dlg.navia1,dlg.navia2,dlg.army1,dlg.army2);
                    // A new wrapper replaces the current game rather than changing it in place.
                    DomainWrapper dw = new DomainWrapper(def);
                    DisplayController.changeDomainWrapper(dw);

                    DomainView dv = (DomainView) Context.get("domainView");
                    // The redraw comes after changeDomainWrapper, so it draws the newly installed
                    // domain.
                    dv.forceRedraw();

                    DisplayController.refreshView(null);

                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // Because it sits after the try block, this refresh also runs when building the
                // game throws, but not after a cancel.
                DisplayController.refreshViewAndDomain(null);
            }
        };
    }
}

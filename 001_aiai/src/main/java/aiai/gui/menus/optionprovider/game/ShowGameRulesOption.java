/*
 * Menu entry with the 'H' accelerator that shows the current game's metadata, formatted as HTML,
 * in a rules dialog.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.gui.dialogue.RulesDlg;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.utility.Scaling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.KeyStroke;

/**
 * Show rules for the active game.
 */
public class ShowGameRulesOption extends CommonOptionProvider
{
    public String displayName()
    {
        return "Rules...";
    }

    public char mnemonic()
    {
        return 0;
    }

    public KeyStroke accelerator()
    {
        return osAccelerator('H');
    }

    public ActionListener toListener()
    {
        return new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    DomainWrapper dw = Context.getDomainWrapper();
                    // The width passed is 600 run through Scaling.scale, and the scale factor
                    // itself is passed as well, so the HTML is built for the current display
                    // scaling.
                    String thisShouldWrap = dw.metadataAsHtml(Scaling.scale(600), Scaling.scaleFactor(), true);
                    // The generated HTML is also printed to standard output before the dialog
                    // opens.
                    System.out.println(thisShouldWrap);
                    RulesDlg dlg = new RulesDlg(thisShouldWrap);
                    dlg.setVisible(true);
                }
                catch (Exception ex)
                {
                    // If building the HTML or the dialog fails, the error is printed and no rules
                    // window appears.
                    ex.printStackTrace();
                }
            }
        };
    }
}

/*
 * Advanced-level menu entry with mnemonic 'V' that opens a ReviewGame dialog on the current domain
 * wrapper. Any exception while building or showing the dialog is printed and otherwise ignored.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.gui.dialogue.ReviewGame;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ReviewGameOption extends CommonOptionProvider
{
    public OptionAccessType accessLevel()
    {
        return OptionAccessType.ADVANCED;
    }

    public String displayName()
    {
        return "Review...";
    }

    public char mnemonic()
    {
        return 'V';
    }

    public ActionListener toListener()
    {
        return new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // The viewer receives the wrapper that is current at the moment of the click.
                    DomainWrapper dw = Context.getDomainWrapper();
                    ReviewGame viewer = new ReviewGame(dw);
                    viewer.setVisible(true);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }};
    }
}

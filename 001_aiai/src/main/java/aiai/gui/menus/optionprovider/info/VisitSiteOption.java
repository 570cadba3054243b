/*
 * Adds a menu entry with mnemonic W that opens the project web page in the desktop's default
 * browser, keeping whatever access level CommonOptionProvider supplies by default.
 */
package aiai.gui.menus.optionprovider.info;

import aiai.gui.menus.optionprovider.CommonOptionProvider;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

public class VisitSiteOption extends CommonOptionProvider {

    @Override
    public String displayName() {
        return "Visit Ai Ai Web Site...";
    }

    @Override
    public char mnemonic() {
        return 'W';
    }

    @Override
    public ActionListener toListener() {
        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    String website = "http://site.example/index.php/aiai-home/aiai/";
                    // The address is turned into a URI for Desktop.browse; a malformed address, an
                    // unsupported desktop or a browser failure is caught and printed, so nothing
                    // is shown to the user.
                    Desktop.getDesktop().browse(new URL(website).toURI());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        };
    }
}

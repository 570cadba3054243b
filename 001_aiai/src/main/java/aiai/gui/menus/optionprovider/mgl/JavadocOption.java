/*
 * Game-developer menu entry that opens javadoc/index.html under the app location in the system
 * browser through Desktop.browse. Before browsing, it checks that the path is an existing regular
 * file; if not, it shows a warning naming the path it looked for. Failures of the browser call are
 * only printed to the error stream.
 */
package aiai.gui.menus.optionprovider.mgl;

import aiai.core.utility.FileUtils;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import springutils.GuiGlobals;

/**
 * Opens the API documentation (javadoc/index.html in the app folder) in the browser.
 */
public class JavadocOption extends CommonOptionProvider {
    /** Where the API documentation lives, relative to the app folder. */
    public static final String JAVADOC_INDEX = "javadoc/index.html";

    @Override
    public String displayName() {
        return "API Documentation (Javadoc)...";
    }

    @Override
    public char mnemonic() {
        return NO_MNEMONIC;
    }

    @Override
    public KeyStroke accelerator() {
        return null;
    }

    @Override
    public OptionAccessType accessLevel() {
        return OptionAccessType.GAME_DEV;
    }

    @Override
    public ActionListener toListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The path is built by plain concatenation, so getAppLocation() must end with a
                // separator for it to resolve, e.g. "/opt/app/" + "javadoc/index.html".
                File index = new File(FileUtils.getAppLocation() + JAVADOC_INDEX);
                if (!index.isFile()) {
                    JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "No API documentation found at " + index,
                            displayName(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
                try {
                    // toURI gives a file: URI, which the desktop hands to its default browser.
                    Desktop.getDesktop().browse(index.toURI());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }
}

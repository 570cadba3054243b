/*
 * Provides a menu entry, always available with mnemonic A and an F1-based accelerator from
 * osAcceleratorExtended, that shows the application's version and credits in a plain message
 * dialog; the listener only delegates to the static showAboutDialog so other code can open the
 * same dialog without going through the menu.
 */
package aiai.gui.menus.optionprovider.info;

import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import springutils.GuiGlobals;

public class AboutOption extends CommonOptionProvider {

    @Override
    public String displayName() {
        return "About...";
    }

    @Override
    public KeyStroke accelerator() {
        return osAcceleratorExtended(KeyEvent.VK_F1);
    }

    @Override
    public char mnemonic() {
        return 'A';
    }

    @Override
    public OptionAccessType accessLevel() {
        return OptionAccessType.ALWAYS;
    }

    @Override
    public ActionListener toListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                AboutOption.showAboutDialog();
            }
        };
    }

    /**
     * Concatenates paragraphs separated by blank lines, then shows them in a JOptionPane parented
     * on the default dialog parent from GuiGlobals, which blocks until dismissed.
     */
    public static final void showAboutDialog() {
        String about = "\nAi Ai version 3.1.0.0.";
        about += "\n\nDesign by Jordan Reyes and Alex Morgan.";
        about += "\n\nCode (c) Alex Morgan 2011-2019 and Jordan Reyes 2011-2013.";
        about += "\n\nMGL (Modular Game Library) language designed by Alex Morgan and Jordan Reyes.";
        about += "\n\nGuest programmers: Sam Carter (Santorini, Jotunheim), Lee Hollis (Gess)";
        JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), about, "About Ai Ai", JOptionPane.PLAIN_MESSAGE);
    }

}

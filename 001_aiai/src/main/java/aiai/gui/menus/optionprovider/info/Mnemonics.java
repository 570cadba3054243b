/*
 * Menu entry that shows getMnemonics() as a two-column table, built by Accelerators.table, in a
 * scrolling dialogue titled with its own display name; it has no mnemonic or shortcut itself.
 */
package aiai.gui.menus.optionprovider.info;

import aiai.gui.dialogue.ScrollingTextDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.KeyStroke;

/**
 * Lists the menu mnemonics in use (menu, key and item).
 */
public class Mnemonics extends CommonOptionProvider {
    @Override
    public String displayName() {
        return "Mnemonics...";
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
    public ActionListener toListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // getMnemonics() is called each time the item is chosen, not when the listener is
                // created.
                new ScrollingTextDialogue(displayName(), Accelerators.table("Menu - key", "Item", getMnemonics())).setVisible(true);
            }
        };
    }
}

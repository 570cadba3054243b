/*
 * Menu entry that, when chosen, opens a scrolling dialogue with an HTML table of key-to-item pairs
 * from getAccelerators(); it has no mnemonic or shortcut of its own. The table and escape helpers
 * are package-level so that GameList and Mnemonics build their reports with them too.
 */
package aiai.gui.menus.optionprovider.info;

import aiai.gui.dialogue.ScrollingTextDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.KeyStroke;

/**
 * Lists the keyboard shortcuts (accelerators) of the menu items.
 */
public class Accelerators extends CommonOptionProvider {
    @Override
    public String displayName() {
        return "Keyboard Shortcuts...";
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
                new ScrollingTextDialogue(displayName(), table("Key", "Item", getAccelerators())).setVisible(true);
            }
        };
    }

    /** @return the map as a two-column HTML table */
    static String table(String keyHeading, String valueHeading, Map<String, String> entries) {
        // Headings are appended as given, not escaped; every caller here passes fixed text, and
        // only the entries go through escape.
        StringBuilder sb = new StringBuilder("<html><body><table><tr><th align=\"left\">").append(keyHeading)
                .append("</th><th align=\"left\">").append(valueHeading).append("</th></tr>");
        for (Map.Entry<String, String> e : entries.entrySet())
            sb.append("<tr><td>").append(escape(e.getKey())).append("</td><td>").append(escape(e.getValue())).append("</td></tr>");
        return sb.append("</table></body></html>").toString();
    }

    static String escape(String s) {
        // The ampersand is replaced first; if it came later, the "&lt;" and "&gt;" just made would
        // become "&amp;lt;" and "&amp;gt;". Quotes are left unchanged, so the result is meant for
        // element text, not attribute values.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

/*
 * Game-developer menu entry that, when chosen, renders Utility.documentedDefinitions() as an HTML
 * table in a scrolling dialogue, with the keys in bold in the left column. The map is copied into
 * a TreeMap on each click, so the rows appear in key order whatever order the source map keeps.
 */
package aiai.gui.menus.optionprovider.mgl;

import aiai.Utility;
import aiai.gui.dialogue.ScrollingTextDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.KeyStroke;

/**
 * Lists the documented settings keys (Utility.documentedDefinitions()) with their descriptions.
 */
public class DocumentedDefinitionsOption extends CommonOptionProvider {
    @Override
    public String displayName() {
        return "Documented Definitions...";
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
                StringBuilder sb = new StringBuilder("<html><body><table><tr><th align=\"left\">Key</th><th align=\"left\">Description</th></tr>");
                // TreeMap sorts by the natural order of String, which is case-sensitive:
                // upper-case keys come before lower-case ones, e.g. "Zoom" before "alpha".
                for (Map.Entry<String, String> d : new TreeMap<>(Utility.documentedDefinitions()).entrySet())
                    sb.append("<tr><td valign=\"top\"><b>").append(escape(d.getKey())).append("</b></td><td>").append(escape(d.getValue())).append("</td></tr>");
                sb.append("</table></body></html>");
                new ScrollingTextDialogue(displayName(), sb.toString()).setVisible(true);
            }
        };
    }

    /**
     * Unlike Accelerators.escape, a null key or description becomes an empty cell instead of
     * throwing.
     */
    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

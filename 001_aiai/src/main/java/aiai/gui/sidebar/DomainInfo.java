/*
 * Sidebar panel with a read-only text area showing the current game's name, its initial state
 * description in parentheses when that is non-empty, and the wrapper's state description on the
 * next line; update re-reads everything from Context's domain wrapper and replaces the text, and
 * the constructor calls it once so the panel is filled as soon as it exists.
 */
package aiai.gui.sidebar;

import aiai.Context;
import aiai.core.domain.DomainWrapper;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class DomainInfo extends JPanel {
    private static final long serialVersionUID = 687157291031001466L;
    private final JTextArea feelGood;

    public DomainInfo() {
        setBorder(BorderFactory.createEtchedBorder());
        feelGood = new JTextArea(5, 25);
        feelGood.setLineWrap(true);
        feelGood.setWrapStyleWord(true);
        feelGood.setEditable(false);
        add(feelGood);
        update();
    }

    public void update() {
        DomainWrapper dw = Context.getDomainWrapper();

        StringBuilder sb = new StringBuilder();
        sb.append(dw.domain().name());
        String is = dw.domain().getInitialStateDescription();
        if (is!=null && !is.isEmpty()) {
            sb.append(" (").append(is).append(")");
        }
        sb.append("\n");
        sb.append(dw.stateDescription());
        feelGood.setText(sb.toString());
    }
}

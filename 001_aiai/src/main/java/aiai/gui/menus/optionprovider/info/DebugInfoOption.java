/*
 * Gathers a plain-text dump of diagnostic details and shows it in a scrolling dialog. The dump
 * covers the application name and version and the version reported for the package holding
 * GenericFactory. It adds the search and search configuration of the AIs for players 1 and 2, and
 * the game file with its last-modified time when there is one. It ends with the moves so far and
 * the domain configuration. The menu listener catches and prints any exception raised while the
 * text is built, so a failure shows no dialog.
 */
package aiai.gui.menus.optionprovider.info;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.GenericFactory;
import aiai.core.utility.VersionInfo;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;
import aiai.gui.dialogue.ScrollingTextDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JDialog;

public class DebugInfoOption extends CommonOptionProvider {

    @Override
    public String displayName() {
        return "Game Play Debugging information...";
    }

    @Override
    public char mnemonic() {
        return 0;
    }

    @Override
    public OptionAccessType accessLevel() {
        return OptionAccessType.NEVER;
    }

    @Override
    public ActionListener toListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    DebugInfoOption.showDebugInfo();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        };
    }

    public static final void showDebugInfo() {
        // Formats the game file's last-modified time as day/month/year followed by 24-hour time
        // with seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        sb.append("Please copy and paste the following into a browser, and email it to feedback@maintainer.example\n");
        sb.append("-----------------------------\n");
        sb.append("-- APPLICATION INFORMATION --\n");
        sb.append("-----------------------------\n");
        sb.append("Ai Ai");
        sb.append(" - ");
        sb.append("3.1.0.0");
        sb.append('\n');
        sb.append(VersionInfo.getVersion(GenericFactory.class));
        sb.append('\n');
        sb.append('\n');
        sb.append("--------------------\n");
        sb.append("-- AI INFORMATION --\n");
        sb.append("--------------------\n");
        // Only players 1 and 2 are queried whatever the agent count; aiForPlayer must return an
        // actor with a search for both, or the exception ends the dump before any dialog appears.
        for (int i = 1; i <= 2; ++i) {
            ActorInterface ai = ActorManager.aiForPlayer(i);
            sb.append(ai.getSearch().toString());
            sb.append('\n');
            sb.append(JSONUtilities.objectToString(ai.getSearchConfig()));
            sb.append('\n');
            sb.append('\n');
        }
        sb.append("----------------------\n");
        sb.append("-- Game information --\n");
        sb.append("----------------------\n");
        DomainWrapper dw = Context.getDomainWrapper();
        // The file line appears only when the game has a file name; File.lastModified gives 0 for
        // a missing file, which formats as the start of the epoch.
        if (dw.hasFileName()) {
            sb.append(dw.getFileName());
            sb.append(" - ");
            File file = new File(dw.getFileName());
            sb.append(sdf.format(new Date(file.lastModified())));
            sb.append('\n');
        }
        sb.append("Moves:\n");
        // Moves are appended with no separator, so each move string's own content decides the
        // layout.
        for (String s : dw.movesSoFar()) {
            sb.append(s);
        }
        sb.append("Config:\n");
        sb.append(JSONUtilities.objectToString(dw.domConfig()));
        JDialog d = new ScrollingTextDialogue("System properties", sb.toString());
        d.setVisible(true);
    }

}

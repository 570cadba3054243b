/*
 * Lets the user pick one of the classes found to implement MglCompliant and shows the text its
 * describeMe returns in a scrolling dialog. Classes are offered by canonical name in a selection
 * dialog. The chosen name is mapped back to its class by position. A fresh instance is then
 * created only to ask for its description. The menu listener prints any exception from this chain.
 */
package aiai.gui.menus.optionprovider.mgl;

import aiai.core.MglCompliant;
import aiai.core.utility.MglDescriberLister;
import aiai.gui.dialogue.ScrollingTextDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class ClassDescriptionOption extends CommonOptionProvider {

    @Override
    public String displayName() {
        return "Class Description...";
    }

    @Override
    public KeyStroke accelerator() {
        // No keyboard shortcut for this entry.
        return null;
    }

    @Override
    public char mnemonic() {
        return 'C';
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
                    classDef();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        };
    }

    static void classDef() throws IOException, URISyntaxException, InstantiationException, IllegalAccessException {
        List<Class<MglCompliant>> classes = MglDescriberLister.implementingClasses(MglCompliant.class);
        // Let user select
        String[] prompts = new String[classes.size()];
        // prompts[i] always names classes.get(i), and the lookup after selection relies on this
        // index match.
        for (int i = 0; i < classes.size(); i++) {
            Class<MglCompliant> c = classes.get(i);
            prompts[i] = c.getCanonicalName();
        }
        // Using prompts[0] as the initial selection needs at least one implementing class; an
        // empty list throws here and the listener prints the exception.
        String s = (String) JOptionPane.showInputDialog(null, // parentComponent
                "Select a class to describe"
        , // message
                "Select class" // title
        , JOptionPane.DEFAULT_OPTION, // messageType
                null, // icon
                prompts, // selectionValues,
                prompts[0] // initialSelectionValue
        );
        if (s == null) {
            System.out.println("User cancelled action");
            return;
        }
        // Find the selected class
        int selection = Arrays.asList(prompts).indexOf(s);
        Class<MglCompliant> c = classes.get(selection);
        // Show description
        String description = c.newInstance().describeMe();
        JDialog d = new ScrollingTextDialogue("Grid results", description);
        d.setVisible(true);
    }
}

package utility;

import aiai.core.graphics.GlyphImages;
import aiai.core.graphics.IconDecorations;
import aiai.core.graphics.ScaleFactor;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

public class ControlUtilities 
{
    /**
     * Establishes standard look for generic navigation buttons.
     * @param glyph
     * @param actionCommand
     * @param toolTipText
     * @param altText
     * @param listener
     * @return 
     */
    public static JButton makeNavigationButton(GlyphImages glyph, String actionCommand, String toolTipText, String altText, ActionListener listener) {
        
        // The button is left without text, so only the icon and tool tip identify it to the user.
        JButton button = new JButton();
        button.setActionCommand(actionCommand);
        button.setToolTipText(toolTipText);
        button.addActionListener(listener);
        button.setIcon(glyph.toIcon(ScaleFactor.NORMAL, IconDecorations.NONE));
        return button;
    }
    
   
        
    
   /**
     * Returns the text of the selected button in the group, or null if none is selected.
     * @param group
     * @return
     */
    public static String getRadioGroupSelection(ButtonGroup group) 
    {
        // A null group gives the same result as a group with nothing selected.
        if (group == null) return null; 
        Enumeration<AbstractButton> iter = group.getElements();  //for looping through group
        while (iter.hasMoreElements()) {
            AbstractButton button = iter.nextElement();
            if (button.isSelected()) {
                return button.getText();
            }
        }
        return null;
    }
    
     /**
     * Selects the button whose text equals the selection, optionally firing its listeners later.
     * @param group
     * @param selection
     * @param triggerListeners
     * @return
     */
    public static boolean setRadioGroupSelection(ButtonGroup group, String selection, boolean triggerListeners) 
    {
        if (group == null) return false;
        Enumeration<AbstractButton> iter = group.getElements();  //for looping through group
        while (iter.hasMoreElements()) {
            AbstractButton button = iter.nextElement();
            // The match is on exact, case-sensitive text, and a null selection never matches. Only
            // the first matching button is selected.
            if (button.getText().equals(selection)) {
                // Selecting through the group clears the previous choice but fires no action
                // events, which is why listeners are called by hand below.
                button.setSelected(true);
                if (triggerListeners) {
                    final ActionListener[] actionListeners = button.getActionListeners();
                    for(final ActionListener al : actionListeners) {
                        // Listeners are queued on the event thread, so they run after this method
                        // returns. Each one gets a null event.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                al.actionPerformed(null);
                            }
                        });
                    }
                }
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Use a Box to get a component's horizontal size to 'natural' size,
     * then add glue on the right.
     * 
     * @param c
     * @return 
     */
    public static Component leftJustify(Component c) 
    {
        // The trailing glue takes up any extra width, so c stays at its preferred width against
        // the left edge.
        Box b = Box.createHorizontalBox();
        b.add(c);
        b.add(Box.createHorizontalGlue());
        return b;
    }
}

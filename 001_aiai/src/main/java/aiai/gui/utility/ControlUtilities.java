package aiai.gui.utility;

import aiai.core.graphics.GlyphImages;
import aiai.core.graphics.IconDecorations;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Helper methods around UI widgets.
 *
 */
public class ControlUtilities {

	/** Return a JButton that is suitable for use with the navigation bar */
	public static JButton makeNavigationButton(final GlyphImages glyph, final String actionCommand,
			final String toolTipText, final String altText, ActionListener listener) {
		// Create and initialize the button.
		JButton button = new JButton();
		button.setActionCommand(actionCommand);
		button.setToolTipText(toolTipText);
		button.addActionListener(listener);

		// The icon is scaled only when Scaling reports that scaling is required, and it carries no
		// decorations.
		button.setIcon(glyph.toIcon(Scaling.isScalingRequired(), IconDecorations.NONE));
		return button;
	}

	/**
	 * Returns the text of the selected button. Returns null when the group is null, has no buttons
	 * or has nothing selected. A ButtonGroup allows at most one selected button, so the first
	 * match is the only one.
	 */
	public static String getRadioGroupSelection(ButtonGroup group) {
		if (group == null) {
			return null;
		}
		Enumeration<AbstractButton> iter = group.getElements();
		while (iter.hasMoreElements()) {
			AbstractButton button = iter.nextElement();
			if (button.isSelected()) {
				return button.getText();
			}
		}
		return null;
	}

	/**
	 * Select button within group with label matching that supplied and fire
	 * change listener if requested. Return true if successful
	 */
	public static boolean setRadioGroupSelection(ButtonGroup group, String selection, boolean triggerListeners) {
		if (group == null) {
			return false;
		}
		Enumeration<AbstractButton> iter = group.getElements();
		while (iter.hasMoreElements()) {
			AbstractButton button = iter.nextElement();
			// A null selection never matches, so it returns false.
			if (button.getText().equals(selection)) {
				button.setSelected(true);
				if (triggerListeners) {
					for (final ActionListener al : button.getActionListeners()) {
						// setSelected does not fire ActionListeners, so they are called by hand.
						// They run later on the event thread and receive a null event, so they
						// must not read it.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								al.actionPerformed(null);
							}
						});
					}
				}
				// Stops at the first button whose text matches, even if later buttons share the
				// label.
				return true;
			}
		}
		return false;
	}

	public static Component leftJustify(Component c) {
		// The trailing glue takes up any extra width, which keeps c against the left edge.
		Box b = Box.createHorizontalBox();
		b.add(c);
		b.add(Box.createHorizontalGlue());
		return b;
	}
}

package aiai.gui;

import aiai.gui.utility.Listeners;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Board keys of the main window that work whatever holds the focus: Escape stops the AI thinking,
 * Left arrow undoes one move and Right arrow redoes it. Other keys (and keys in other windows)
 * pass on, and so do keys meant for an open menu or for a text, list, table, tree or slider.
 */
public class DomainKeyEventDispatcher implements KeyEventDispatcher
{
	@Override
	public boolean dispatchKeyEvent(KeyEvent e)
	{
		if (e.getID() != KeyEvent.KEY_PRESSED || e.getModifiersEx() != 0)
			return false;
		Window w = SwingUtilities.getWindowAncestor(e.getComponent());
		if (w == null && e.getComponent() instanceof Window)
			w = (Window) e.getComponent();
		if (w == null || w != MainWindow.frame)
			return false;
		// Open menus, and components that use the arrow keys themselves, keep their keys.
		if (MenuSelectionManager.defaultManager().getSelectedPath().length > 0)
			return false;
		Component c = e.getComponent();
		if (c instanceof JTextComponent || c instanceof JTree || c instanceof JTable || c instanceof JList || c instanceof JSlider)
			return false;

		ActionEvent action = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, KeyEvent.getKeyText(e.getKeyCode()));
		switch (e.getKeyCode())
		{
			case KeyEvent.VK_ESCAPE:
				Listeners.stopThinking().actionPerformed(action);
				return true;
			case KeyEvent.VK_LEFT:
				Listeners.undo().actionPerformed(action);
				return true;
			case KeyEvent.VK_RIGHT:
				Listeners.redo().actionPerformed(action);
				return true;
			default:
				return false;
		}
	}
}

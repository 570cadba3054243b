package aiai.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Test helper: runs a menu item's action on the event thread as a click does, waits for the
 * windows it opens, reads their components and presses their buttons.
 */
public class WindowDriver
{
	/** Runs the action on the event thread; the future completes when the action returns. */
	public static CompletableFuture<Void> click(ActionListener action)
	{
		return CompletableFuture.runAsync(() -> action.actionPerformed(null), SwingUtilities::invokeLater);
	}

	/** @return the showing window of the given class, waited for up to 20 s */
	public static <T extends Window> T await(Class<T> type) throws Exception
	{
		for (int i = 0; i < 400; i++)
		{
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
				{
					// lets the event thread finish showing it
					SwingUtilities.invokeAndWait(() -> {});
					return type.cast(w);
				}
			Thread.sleep(50);
		}
		throw new AssertionError("No " + type.getSimpleName() + " shown");
	}

	/** @return the components of the given class inside c, in order */
	public static <T> List<T> find(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}

	/** Presses the button with the given text on the event thread, without waiting for it. */
	public static void press(Container c, String text)
	{
		for (AbstractButton b : find(c, AbstractButton.class))
			if (text.equals(b.getText()))
			{
				SwingUtilities.invokeLater(b::doClick);
				return;
			}
		throw new AssertionError("No button " + text);
	}
}

package aiai.gui.menus;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import aiai.Context;
import aiai.gui.MainWindow;
import aiai.gui.WindowDriver;
import springutils.GuiGlobals;

/**
 * Test helper: the program's main window with its menus (built as Main builds it), and the click
 * of a menu item or button on the Swing thread as a user makes it, handing each dialog it opens to
 * the test.
 */
public final class MainWindowDriver
{
	private static final long TIMEOUT_MS = 20000;
	/** Settings the main window writes when it is built. */
	private static final String[] WINDOW_KEYS = { "formLastX", "formLastY", "formLastWidth", "formLastHeight", "formLastMaximised" };

	private static Map<String, Object> windowSettings;

	private MainWindowDriver()
	{
	}

	/**
	 * Builds the main window on the current game, with every menu item (the Superuser role while
	 * the menus are built; the role is restored after).
	 */
	public static JFrame open() throws Exception
	{
		windowSettings = Context.get(WINDOW_KEYS);
		Object role = Context.get("userRole");
		Context.put("userRole", "SUPER_USER");
		try
		{
			SwingUtilities.invokeAndWait(new MainWindow());
		}
		finally
		{
			Context.put("userRole", role);
		}
		return (JFrame) Context.get("mainWindow");
	}

	/**
	 * Disposes the main window (and its dialogs) and leaves the program without one, with the
	 * window's settings as before open().
	 */
	public static void close() throws Exception
	{
		JFrame frame = (JFrame) Context.get("mainWindow");
		onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog)
					w.dispose();
			if (frame != null)
				frame.dispose();
			return null;
		});
		Context.put("mainWindow", null);
		Context.put("domainView", null);
		GuiGlobals.setDefaultDialogParent(null);
		for (String key : WINDOW_KEYS)
			Context.put(key, windowSettings.get(key));
	}

	/** @return the item of the main window's menu with the given text (or its submenu) */
	public static JMenuItem item(String menu, String text) throws Exception
	{
		return onEdt(() -> {
			JFrame frame = (JFrame) Context.get("mainWindow");
			for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
			{
				JMenu m = frame.getJMenuBar().getMenu(i);
				if (m.getText().equals(menu))
					return item(m, text);
			}
			throw new AssertionError("No menu " + menu);
		});
	}

	/** @return the item of the menu with the given text */
	public static JMenuItem item(JMenu menu, String text)
	{
		for (Component c : menu.getMenuComponents())
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
				return (JMenuItem) c;
		throw new AssertionError("No item " + text + " in " + menu.getText());
	}

	/** Clicks the item or button on the Swing thread, as a user does; returns at once. */
	public static Click click(AbstractButton button) throws Exception
	{
		return new Click(button);
	}

	/** A click in progress: the dialogs it opens, and its end. */
	public static final class Click
	{
		private final Set<Window> seen = new HashSet<>();
		private final CountDownLatch done = new CountDownLatch(1);

		private Click(AbstractButton button) throws Exception
		{
			onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing())
						seen.add(w);
				return null;
			});
			SwingUtilities.invokeLater(() -> {
				try
				{
					button.doClick(0);
				}
				finally
				{
					done.countDown();
				}
			});
		}

		/** @return the next dialog shown after the click (waits for it) */
		public JDialog dialog() throws Exception
		{
			long end = System.currentTimeMillis() + TIMEOUT_MS;
			while (System.currentTimeMillis() < end)
			{
				JDialog found = onEdt(() -> {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing() && seen.add(w))
							return (JDialog) w;
					return null;
				});
				if (found != null)
					return found;
				Thread.sleep(50);
			}
			throw new AssertionError("No dialog shown");
		}

		/**
		 * Waits for the click's listeners to return, pressing the button in each dialog shown
		 * meanwhile.
		 */
		public void awaitPressing(String button) throws Exception
		{
			long end = System.currentTimeMillis() + TIMEOUT_MS;
			while (!done.await(50, TimeUnit.MILLISECONDS))
			{
				assertTrue("The click did not end", System.currentTimeMillis() < end);
				for (Window w : onEdt(Window::getWindows))
					if (w instanceof JDialog && w.isShowing() && !seen.contains(w))
						press((JDialog) w, button);
			}
		}

		/** Waits for the click's listeners to return. */
		public void await() throws Exception
		{
			assertTrue("The click did not end", done.await(TIMEOUT_MS, TimeUnit.MILLISECONDS));
			onEdt(() -> null);
		}
	}

	/** Answers an option-pane dialog with OK, giving it the input value unless null. */
	public static void answer(JDialog dialog, Object input) throws Exception
	{
		onEdt(() -> {
			JOptionPane pane = find(dialog, JOptionPane.class);
			if (input != null)
				pane.setInputValue(input);
			pane.setValue(JOptionPane.OK_OPTION);
			return null;
		});
	}

	/** @return the message of an option-pane dialog, or the text a text dialogue shows */
	public static String text(JDialog dialog) throws Exception
	{
		return onEdt(() -> {
			JEditorPane area = find(dialog, JEditorPane.class);
			if (area != null)
				return area.getDocument().getText(0, area.getDocument().getLength());
			return String.valueOf(find(dialog, JOptionPane.class).getMessage());
		});
	}

	/** Chooses the file in a file-chooser dialog. */
	public static void choose(JDialog dialog, File file) throws Exception
	{
		onEdt(() -> {
			JFileChooser chooser = find(dialog, JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
	}

	/** Clicks the button whose text starts with the given text in the container. */
	public static void press(Container c, String text) throws Exception
	{
		onEdt(() -> {
			AbstractButton button = find(c, AbstractButton.class, b -> b.getText() != null && b.getText().startsWith(text));
			if (button == null)
				throw new AssertionError("No button " + text);
			button.doClick(0);
			return null;
		});
	}

	/** @return the first component of the type in the container, or null */
	public static <T> T find(Container c, Class<T> type)
	{
		return find(c, type, t -> true);
	}

	/** @return the first component of the type in the container that passes the test, or null */
	public static <T> T find(Container c, Class<T> type, Predicate<T> test)
	{
		return WindowDriver.find(c, type).stream().filter(test).findFirst().orElse(null);
	}

	/** Runs the call on the Swing thread and returns its result. */
	public static <T> T onEdt(Callable<T> call) throws Exception
	{
		if (SwingUtilities.isEventDispatchThread())
			return call.call();
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Throwable> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result.set(call.call());
			}
			catch (Throwable t)
			{
				failure.set(t);
			}
		});
		if (failure.get() instanceof Error)
			throw (Error) failure.get();
		if (failure.get() != null)
			throw (Exception) failure.get();
		return result.get();
	}
}

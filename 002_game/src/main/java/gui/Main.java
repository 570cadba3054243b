package gui;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import remote.RemoteCalls;

/**
 * Start of the online-play client. Argument: --server URL, the game server's address (otherwise
 * the system property aiai.remote.url, or what the user types in the login dialog).
 */
public class Main {
	/** The client's main window, owner of its dialogs. */
	public static MainWindow mainWindow;

	public static void main(String[] args) {
		for (int i = 0; i + 1 < args.length; i++)
			if (args[i].equals("--server"))
				RemoteCalls.setServerUrl(args[i + 1]);

		SwingUtilities.invokeLater(() -> {
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			catch (Exception e) {
				// keep the default look and feel
			}
			mainWindow = new MainWindow();
			mainWindow.setVisible(true);
			mainWindow.login();
		});
	}
}

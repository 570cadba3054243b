/*
 * Builds the client's main frame: a menu, a status line and two read-only game tables, one per
 * ListType, with open and refresh buttons. login checks the credentials with the server, stores
 * them in Identity, creates the poller once and registers this window with it, then fills the
 * tables through refreshLists. refreshLists rebuilds each table from the server's records. Opening
 * a row (Open button or double-click) shows a ViewOrEditGameDlg, and closing that dialog refreshes
 * the lists again. The poller's notifyChange reloads the lists only when its counts differ from
 * the last ones seen; login and logout reset those counts.
 */
package gui;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import gui.game.ViewOrEditGameDlg;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import remote.Identity;
import remote.ListType;
import remote.RemoteCalls;
import utility.MessageAndGamePoller;
import utility.MessageOrGameListener;

/**
 * The main window of the online-play client: log in to the game server, see the user's current and
 * finished games and open one of them. The status line shows the poller's count of games waiting
 * for the user's move and of unread messages.
 */
public class MainWindow extends JFrame implements MessageOrGameListener {
	private static final long serialVersionUID = 8262019585361417082L;

	/**
	 * Column 0 holds the server's game instance id, which openSelected reads back as an Integer.
	 */
	private static final String[] COLUMNS = { "#", "Game", "Players", "Status" };

	private final JLabel status = new JLabel("Not logged in");
	private final JTabbedPane tabs = new JTabbedPane();
	/**
	 * Each table registers itself here in table(); refreshLists and openSelected look the tables
	 * up by ListType.
	 */
	private final Map<ListType, JTable> tables = new EnumMap<>(ListType.class);
	private MessageAndGamePoller poller = null;
	/**
	 * -1 stands for an unknown count: count() shows it as "?", and notifyChange compares new
	 * counts against these.
	 */
	private int lastGameCount = -1, lastMessageCount = -1;

	public MainWindow() {
		super("Online games");
		setDefaultCloseOperation(EXIT_ON_CLOSE);

		JMenu menu = new JMenu("Game");
		menu.add(item("Log in...", this::login));
		menu.add(item("Log out", this::logout));
		menu.add(item("Refresh", this::refreshLists));
		menu.add(item("Games on server...", this::showServerGames));
		menu.addSeparator();
		menu.add(item("Exit", () -> System.exit(0)));
		JMenuBar bar = new JMenuBar();
		bar.add(menu);
		setJMenuBar(bar);

		// The tab order matters: openSelected treats tab index 1 as HISTORY and any other index as
		// CURRENT.
		tabs.addTab("Current games", new JScrollPane(table(ListType.CURRENT)));
		tabs.addTab("Finished games", new JScrollPane(table(ListType.HISTORY)));

		JButton open = new JButton("Open");
		open.addActionListener(e -> openSelected());
		JButton refresh = new JButton("Refresh");
		refresh.addActionListener(e -> refreshLists());
		JPanel buttons = new JPanel();
		buttons.add(open);
		buttons.add(refresh);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(status, BorderLayout.NORTH);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(640, 400);
		setLocationRelativeTo(null);
	}

	private static JMenuItem item(String text, Runnable r) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(e -> r.run());
		return item;
	}

	private JTable table(ListType type) {
		// No cell is editable, so a double-click reaches the mouse listener and opens the game
		// instead of starting an edit.
		DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		JTable t = new JTable(model);
		t.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		t.getColumnModel().getColumn(0).setMaxWidth(50);
		t.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					openSelected();
			}
		});
		tables.put(type, t);
		return t;
	}

	public static void showInfo(String msg) {
		// Main.mainWindow is the parent, so the message is placed over the main window.
		JOptionPane.showMessageDialog(Main.mainWindow, msg, "Information", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Asks for user name, password and server address, and checks them with the server. The poller
	 * starts after the first successful login.
	 */
	public void login() {
		// The user name is filled in when already logged in; the password field always starts
		// empty.
		JTextField user = new JTextField(Identity.isLoggedIn() ? Identity.getUsername() : "", 20);
		JPasswordField pw = new JPasswordField(20);
		JTextField server = new JTextField(RemoteCalls.getServerUrl(), 30);
		JPanel p = new JPanel(new GridLayout(0, 2));
		p.add(new JLabel("User name"));
		p.add(user);
		p.add(new JLabel("Password"));
		p.add(pw);
		p.add(new JLabel("Server"));
		p.add(server);
		if (JOptionPane.showConfirmDialog(this, p, "Log in", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return;

		// The server address is set before the login call, so that call and every later one go to
		// the address typed here.
		RemoteCalls.setServerUrl(server.getText());
		String name = user.getText().trim();
		String password = new String(pw.getPassword());
		try {
			WebResponse r = RemoteCalls.loginAndGetStatus(name, password);
			if (!r.isSuccess()) {
				RemoteCalls.showError("Log in", r);
				return;
			}
			// Credentials are stored only after the server accepts them; every later server call
			// reads them from Identity.
			Identity.setCredentials(name, password);
			setTitle("Online games: " + name);
			// The poller is created once, so repeated logins do not register this window with it a
			// second time.
			if (poller == null) {
				poller = new MessageAndGamePoller();
				MessageAndGamePoller.addToListeners(this);
			}
			// Counts missing from the login response become -1 and show as "?".
			Map<String, Object> body = JSONUtilities.stringToMap(r.responseBody);
			lastGameCount = JSONUtilities.findInt(body, "gameCount", -1);
			lastMessageCount = JSONUtilities.findInt(body, "messageCount", -1);
			showCounts(lastGameCount, lastMessageCount);
			refreshLists();
		}
		catch (Exception e) {
			RemoteCalls.showException("Log in", e);
		}
	}

	private void logout() {
		Identity.logout();
		setTitle("Online games");
		status.setText("Not logged in");
		lastGameCount = lastMessageCount = -1;
		// Clearing every table's rows leaves nothing from the previous user on screen.
		for (JTable t : tables.values())
			((DefaultTableModel) t.getModel()).setRowCount(0);
	}

	/**
	 * Reloads both game lists from the server.
	 */
	public void refreshLists() {
		// When logged out there is nothing to fetch, and the tables keep what logout left, which
		// is no rows.
		if (!Identity.isLoggedIn())
			return;
		try {
			for (ListType type : ListType.values()) {
				WebResponse r = RemoteCalls.listInstances(Identity.getUsername(), Identity.getPassword(), type);
				// A failing list stops the loop, so if the second list fails, the first table
				// already shows new rows and the second keeps its old ones.
				if (!r.isSuccess()) {
					RemoteCalls.showError("List games", r);
					return;
				}
				DefaultTableModel model = (DefaultTableModel) tables.get(type).getModel();
				// Rows are cleared first, so a refresh replaces the list instead of adding to it.
				model.setRowCount(0);
				Map<String, Object> body = JSONUtilities.stringToMap(r.responseBody);
				for (Map<String, Object> rec : (List<Map<String, Object>>) body.get("records"))
				{
					List<Object> players = (List<Object>) rec.get("players");
					int toMove = JSONUtilities.findInt(rec, "to_move", 0);
					String state;
					// A finished game shows its result on one line. In a current game my_turn
					// wins; otherwise to_move is a 1-based seat: with players [A, B] and to_move 2
					// the text is "B to move", and a value outside 1..2 gives "? to move".
					if (type == ListType.HISTORY)
						state = JSONUtilities.findString(rec, "result", "").replace('\n', ' ');
					else if (JSONUtilities.findBoolean(rec, "my_turn", false))
						state = "your move";
					else
						state = (toMove >= 1 && toMove <= players.size() ? players.get(toMove - 1) : "?") + " to move";
					// The players are joined with " v ", for example "A v B".
					model.addRow(new Object[] { JSONUtilities.findInt(rec, "game_instance_id", -1),
							JSONUtilities.findString(rec, "game_name", ""),
							String.join(" v ", players.stream().map(String::valueOf).toArray(String[]::new)),
							state });
				}
			}
		}
		catch (Exception e) {
			RemoteCalls.showException("List games", e);
		}
	}

	/**
	 * Opens the game selected in the visible list.
	 */
	private void openSelected() {
		ListType type = tabs.getSelectedIndex() == 1 ? ListType.HISTORY : ListType.CURRENT;
		JTable t = tables.get(type);
		int row = t.getSelectedRow();
		// With no row selected the call does nothing.
		if (row < 0)
			return;
		int id = (Integer) t.getModel().getValueAt(row, 0);
		try {
			ViewOrEditGameDlg dlg = new ViewOrEditGameDlg(type, id);
			// windowClosed fires when the dialog is disposed, so the lists then show any moves
			// uploaded from it.
			dlg.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					refreshLists();
				}
			});
			dlg.setVisible(true);
		}
		catch (Exception e) {
			e.printStackTrace();
			RemoteCalls.showException("Open game #" + id, e);
		}
	}

	/**
	 * Lists the games the server offers and shows the rules of the one picked.
	 */
	private void showServerGames() {
		if (!Identity.isLoggedIn())
			return;
		SelectActiveGameDlg dlg = new SelectActiveGameDlg("Games on server");
		// the dialog disposes itself when the listing fails
		if (!dlg.isDisplayable())
			return;
		dlg.setVisible(true);
		// A null gameFile means no game was picked, and no rules are shown.
		if (dlg.gameFile == null)
			return;
		try {
			// The game is built locally from the picked file only to render its metadata as HTML
			// for the rules dialog.
			DomainWrapper dw = new DomainWrapper(dlg.gameFile, -1, -1, null, false);
			new RulesDlg(dw.metadataAsHtml(600, 1.0, true)).setVisible(true);
		}
		catch (Exception e) {
			RemoteCalls.showException("Rules", e);
		}
	}

	/**
	 * Shows the poller's counts, and reloads the lists when they change.
	 */
	@Override
	public void notifyChange(int gameMoveCount, int messageCount) {
		// Poller calls after logout are ignored, so the status line keeps "Not logged in".
		if (!Identity.isLoggedIn())
			return;
		showCounts(gameMoveCount, messageCount);
		// The lists are reloaded only when a count changes, not on every poll; the new counts
		// become the ones to compare against next time.
		if (gameMoveCount != lastGameCount || messageCount != lastMessageCount) {
			lastGameCount = gameMoveCount;
			lastMessageCount = messageCount;
			refreshLists();
		}
	}

	private void showCounts(int gameMoveCount, int messageCount) {
		status.setText(Identity.getUsername() + ": your move in " + count(gameMoveCount) + " game(s), "
				+ count(messageCount) + " unread message(s)");
	}

	private static String count(int n) {
		// Negative counts, the -1 used for unknown, show as "?".
		return n < 0 ? "?" : String.valueOf(n);
	}
}

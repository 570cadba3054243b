package gui.game;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.TurnType;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import gui.Main;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

import remote.Identity;
import remote.ListType;
import remote.RemoteCalls;

/**
 * A window on one game instance of the server: its board, the moves to step through, the actions
 * on the game (upload, resign, claim, messages, notes, rules, save) and its chat. Moves can be
 * made when the user is the player to move in a current game and the history is shown to its
 * end; they stay local until uploaded.
 */
public class ViewOrEditGameDlg extends JDialog
{
	private static final long serialVersionUID = 3140950472470233468L;

	/** Server id of the game. */
	public final int game_instance_id;
	/** The list the game came from. */
	public final ListType listType;
	/** The 1-based player to move, as the server last knew it. */
	public int to_move;
	/** The game (the same object as dw()). */
	public DomainWrapper currentGame;
	/** History length last loaded from or sent to the server. */
	public int lastComittedMoveIndex;
	public final ChatWidget chatWidget;

	/** The user's 1-based seat in this game. */
	private int mySeat;
	/** The server allows the user to claim this game. */
	private boolean claimAllowed;
	private String players = "";

	private final RemoteGameViewOrEdit board;
	private final JLabel status = new JLabel(" ");
	private final List<Changeable> actions = new ArrayList<>();

	private final JCheckBoxMenuItem flip = new JCheckBoxMenuItem("Flip board", false);
	private final JCheckBoxMenuItem labels = new JCheckBoxMenuItem("Label cells", false);
	private final JCheckBoxMenuItem last = new JCheckBoxMenuItem("Show last move", true);
	private final JCheckBoxMenuItem available = new JCheckBoxMenuItem("Show available moves", false);
	private final JCheckBoxMenuItem fromPos = new JCheckBoxMenuItem("Show moves of selected piece", true);
	private final JCheckBoxMenuItem animate = new JCheckBoxMenuItem("Animate drag and drop", true);
	private final JCheckBoxMenuItem terminal = new JCheckBoxMenuItem("Show result", true);

	/**
	 * Loads the game from the server.
	 *
	 * @throws Exception when the server can't be reached, refuses, or the game can't be built
	 */
	public ViewOrEditGameDlg(ListType listType, int gameInstanceId) throws Exception
	{
		super(Main.mainWindow, "#" + gameInstanceId, ModalityType.MODELESS);
		this.listType = listType;
		this.game_instance_id = gameInstanceId;
		loadFromServer();

		setTitle("#" + game_instance_id + " " + currentGame.domain().name() + ": " + players);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		board = new RemoteGameViewOrEdit(this);
		chatWidget = new ChatWidget(this);

		JToolBar tools = new JToolBar();
		tools.setFloatable(false);
		addAction(tools, new ToStartAction(this));
		addAction(tools, new PrevAction(this));
		addAction(tools, new NextAction(this));
		addAction(tools, new ToEndAction(this));
		tools.addSeparator();
		addAction(tools, new MovePickerAction(this));
		addAction(tools, new UploadAction(this));
		addAction(tools, new ResignAction(this));
		addAction(tools, new ClaimAction(this));
		tools.addSeparator();
		addAction(tools, new SendMessageAction(this));
		addAction(tools, new AddNoteAction(this));
		addAction(tools, new RulesAction(this));
		addAction(tools, new SaveAsAction(this));
		final CloseAction close = new CloseAction(this);
		addAction(tools, close);

		JMenu view = new JMenu("View");
		for (JCheckBoxMenuItem item : new JCheckBoxMenuItem[] { flip, labels, last, available, fromPos, animate, terminal })
		{
			item.addActionListener(e -> board.repaint());
			view.add(item);
		}
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(view);
		setJMenuBar(menuBar);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tools, BorderLayout.NORTH);
		getContentPane().add(board, BorderLayout.CENTER);
		getContentPane().add(chatWidget, BorderLayout.EAST);
		getContentPane().add(status, BorderLayout.SOUTH);

		// the window's close button behaves like the Close action (asks if moves are pending)
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				close.actionPerformed(null);
			}
		});

		try
		{
			chatWidget.updateMessages();
		}
		catch (IOException e)
		{
			RemoteCalls.showException("Messages", e);
		}
		updateStates();
		pack();
		setLocationRelativeTo(Main.mainWindow);
	}

	private void addAction(JToolBar tools, Action action)
	{
		tools.add(action);
		actions.add((Changeable) action);
	}

	/**
	 * Builds the game from the server's record of it.
	 */
	private void loadFromServer() throws Exception
	{
		WebResponse r = RemoteCalls.instanceDetail(Identity.getUsername(), Identity.getPassword(), game_instance_id);
		if (!r.isSuccess())
			throw new IOException(RemoteCalls.errorMessage("Open game #" + game_instance_id, r));

		Map<String, Object> body = JSONUtilities.stringToMap(r.responseBody);
		Map<String, Object> record = ((List<Map<String, Object>>) body.get("records")).get(0);
		String gameFile = JSONUtilities.findString(record, "game_file", "");
		Map<String, Object> mgl = (Map<String, Object>) record.get("mgl");

		currentGame = new DomainWrapper(gameFile, mgl);
		lastComittedMoveIndex = currentGame.historyCount();
		to_move = JSONUtilities.findInt(record, "to_move", -1);
		mySeat = JSONUtilities.findInt(record, "my_player", -1);
		claimAllowed = JSONUtilities.findBoolean(record, "can_claim", false);
		List<Object> names = (List<Object>) record.get("players");
		if (names != null)
			players = String.join(" v ", names.stream().map(String::valueOf).toArray(String[]::new));
	}

	public DomainWrapper dw()
	{
		return currentGame;
	}

	/**
	 * The server's player to move is the user.
	 */
	boolean isMyTurn()
	{
		return to_move == mySeat;
	}

	/**
	 * A move can be made in a current, unfinished game shown at the end of its history, on a turn
	 * where the user chooses.
	 */
	public boolean canMove()
	{
		Domain dom = dw().domain();
		return listType == ListType.CURRENT
				&& !dw().isTerminal()
				&& !dw().canRedo()
				&& dom.getTurnType() == TurnType.CHOICE
				&& dom.getOwner() == mySeat;
	}

	public boolean canClaim()
	{
		return listType == ListType.CURRENT && claimAllowed && !dw().isTerminal();
	}

	/**
	 * The position shown is the last one the server has, or one after it.
	 */
	public boolean isPresentOrFuture()
	{
		return dw().historyCount() >= lastComittedMoveIndex;
	}

	public boolean isFlip()
	{
		return flip.isSelected();
	}

	public boolean labelCells()
	{
		return labels.isSelected();
	}

	public boolean showLast()
	{
		return last.isSelected();
	}

	public boolean showAvailable()
	{
		return available.isSelected() && canMove();
	}

	public boolean showAvailableFromPos()
	{
		return fromPos.isSelected();
	}

	public boolean animateDragAndDrop()
	{
		return animate.isSelected();
	}

	public boolean showTerminal()
	{
		return terminal.isSelected();
	}

	/**
	 * Makes a move locally; it is sent by the upload action.
	 */
	public void applyAction(String move)
	{
		dw().applyAction(move);
		refreshGameState();
	}

	/**
	 * Shows the game as it now stands: board (an undo replaces the Domain object), the enabled
	 * state of each action and the status line.
	 */
	public void refreshGameState()
	{
		// the board makes its drawer on its first paint (at more than 100 pixels); until then
		// there is nothing to renew
		if (board.isShowing() && board.getWidth() > 100 && board.getHeight() > 100)
			board.invalidateDomain(dw().domain());
		board.repaint();
		updateStates();
	}

	private void updateStates()
	{
		for (Changeable c : actions)
			c.updateState();

		DomainWrapper dw = dw();
		String text = "Move " + dw.historyCount() + ": ";
		if (dw.isTerminal())
			text += dw.stateDescription().replace('\n', ' ');
		else if (canMove())
			text += "your move";
		else if (listType == ListType.CURRENT && lastComittedMoveIndex < dw.historyCount() && !dw.canRedo())
			text += "moves not uploaded yet";
		else
			text += dw.domain().getOwnerName() + " to move";
		status.setText(text);
	}
}

/*
 * Shows the current game in a modal dialog holding a view panel and a row of buttons. The four
 * navigation buttons step the view through the moves, and the label shows whatever move index the
 * view returns. Save animation gathers the GIF settings in a map keyed by the annotated constants
 * and lets the user edit them in a generic dialog. It then asks for a file and passes every value
 * to the wrapper's GIF export. The total move count is fixed when the dialog is built.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.FieldDescription;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.GameViewPanel;
import aiai.gui.utility.ExtraDialogs;
import aiai.gui.utility.Scaling;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import aiai.core.graphics.drawable.Drawer;

/**
 * Replays the current game move by move (start, back, forward, end), and saves it as an
 * animated GIF with the settings documented below.
 */
public class ReviewGame extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each constant below is a key into the settings map built in saveAnimation, and its
	 * annotation carries the text that describes it.
	 */
	@FieldDescription(desc = "Width of the saved animation, in pixels.")
	public static final String GIF_WIDTH = "gifWidth";
	@FieldDescription(desc = "Height of the board in the saved animation, in pixels.")
	public static final String GIF_HEIGHT = "gifHeight";
	@FieldDescription(desc = "Time each frame of the saved animation is shown, in milliseconds.")
	public static final String FRAME_MS = "frameMs";
	@FieldDescription(desc = "If true the saved animation starts again after the last frame.")
	public static final String LOOP = "loop";
	@FieldDescription(desc = "If true the moves are numbered on the board in the saved animation.")
	public static final String MOVE_NUMBERS = "moveNumbers";
	@FieldDescription(desc = "If true only the changes between frames are stored, giving a smaller file.")
	public static final String COMPRESS = "compress";
	@FieldDescription(desc = "Extra frames the opening page (prelude) is held for.")
	public static final String REPEAT_FIRST = "repeatFirst";
	@FieldDescription(desc = "Extra frames the last frame is held for.")
	public static final String REPEAT_LAST = "repeatLast";
	@FieldDescription(desc = "If true each move's annotation is written below the board.")
	public static final String INCLUDE_ANNOTATION = "includeAnnotation";
	@FieldDescription(desc = "Text shown on a page before the first position (empty for none).")
	public static final String PRELUDE = "prelude";
	@FieldDescription(desc = "Text shown on a page after the last position (empty for none).")
	public static final String AFTERWORD = "afterword";

	/**
	 * These strings are both the button labels and the action commands that actionPerformed
	 * switches on, so renaming one changes both.
	 */
	private static final String START = "|<", BACK = "<", FORWARD = ">", END = ">|", SAVE = "Save animation (GIF)...", CLOSE = "Close";

	private final DomainWrapper dw;
	private final GameViewPanel view;
	private final JLabel position = new JLabel();
	/**
	 * Read from movesSoFar once, so the label's total stays what it was when the dialog opened.
	 */
	private final int moves;

	public ReviewGame(DomainWrapper dw)
	{
		super((Frame) Context.get("mainWindow"), "Review: " + dw.titleDescription(), ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.dw = dw;
		this.moves = dw.movesSoFar().length;

		int size = Scaling.scale(500);
		view = new GameViewPanel(size, size, true, true, Drawer.ActionDisplayOption.NONE);
		view.loadGame(dw);
		getContentPane().add(view, BorderLayout.CENTER);

		JPanel buttons = new JPanel();
		for (String command : new String[] { START, BACK, FORWARD, END, SAVE, CLOSE })
		{
			JButton b = new JButton(command);
			b.setActionCommand(command);
			b.addActionListener(this);
			buttons.add(b);
		}
		buttons.add(position);
		getContentPane().add(buttons, BorderLayout.PAGE_END);
		// The label starts at the final index; a game with twelve moves so far shows Move 12 of
		// 12.
		showPosition(moves);

		pack();
		setLocationRelativeTo((Frame) Context.get("mainWindow"));
	}

	private void showPosition(int index)
	{
		position.setText("Move " + index + " of " + moves);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		switch (e.getActionCommand())
		{
			case START:
				// Each navigation call returns the view's new move index, and that index becomes
				// the label text.
				showPosition(view.start());
				break;
			// BACK calls the view's up and FORWARD calls its down.
			case BACK:
				showPosition(view.up());
				break;
			case FORWARD:
				showPosition(view.down());
				break;
			case END:
				showPosition(view.end());
				break;
			case SAVE:
				saveAnimation();
				break;
			case CLOSE:
				// Closing disposes the dialog, as closing the window does.
				dispose();
				break;
			default:
				break;
		}
	}

	/** Asks for the settings and a file, then writes the whole game as an animated GIF. */
	private void saveAnimation()
	{
		// A LinkedHashMap keeps the settings in insertion order for anything that iterates over
		// them.
		Map<String, Object> settings = new LinkedHashMap<>();
		settings.put(GIF_WIDTH, 400);
		settings.put(GIF_HEIGHT, 400);
		settings.put(FRAME_MS, 1000);
		settings.put(LOOP, true);
		settings.put(MOVE_NUMBERS, false);
		settings.put(COMPRESS, true);
		settings.put(REPEAT_FIRST, 0);
		settings.put(REPEAT_LAST, 2);
		settings.put(INCLUDE_ANNOTATION, true);
		settings.put(PRELUDE, "");
		// The afterword defaults to the state description only once the game is over; otherwise it
		// is empty.
		settings.put(AFTERWORD, dw.isTerminal() ? dw.stateDescription() : "");
		GenericMglEditorDialog dlg = new GenericMglEditorDialog(SAVE, settings);
		dlg.setVisible(true);
		// Cancelling the settings stops here, before any file is asked for.
		if (dlg.isCancelled)
			return;
		String file = ExtraDialogs.selectFile(null, false, "Animated GIF", "gif");
		// A null or empty name from the file chooser means no file was chosen, so nothing is
		// written.
		if (file == null || file.isEmpty())
			return;
		// The check ignores case, so game.GIF is kept as it is, while game becomes game.gif.
		if (!file.toLowerCase().endsWith(".gif"))
			file += ".gif";
		// Each value is read back from the same map with the default it was given above, so a
		// missing key falls back to its starting setting. The display flags come from the current
		// context, and black and white are passed as the two colours.
		dw.saveGifAnimation(file, JSONUtilities.findInt(settings, GIF_WIDTH, 400), JSONUtilities.findInt(settings, GIF_HEIGHT, 400),
				DisplayFlag.flagsFromMgl(Context.get(DisplayFlag.mglKeys())), JSONUtilities.findInt(settings, FRAME_MS, 1000),
				JSONUtilities.findBoolean(settings, LOOP, true), JSONUtilities.findBoolean(settings, MOVE_NUMBERS, false),
				JSONUtilities.findBoolean(settings, COMPRESS, true), JSONUtilities.findInt(settings, REPEAT_FIRST, 0),
				JSONUtilities.findInt(settings, REPEAT_LAST, 2), JSONUtilities.findBoolean(settings, INCLUDE_ANNOTATION, true),
				JSONUtilities.findString(settings, PRELUDE, ""), JSONUtilities.findString(settings, AFTERWORD, ""),
				Color.BLACK, Color.WHITE, null);
	}
}

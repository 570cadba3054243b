/*
 * Lets the user pick who plays a side and edit the chosen search's settings as JSON text. The
 * constructor lists the searches, dropping the alpha-beta family when the game has no heuristics.
 * It preselects the current actor and shows that actor's settings, or the selected search's
 * defaults. Picking another entry replaces the text with that search's defaults. OK turns the text
 * into an actor through ActorManager.actorFromConfig and leaves the dialog open while the text or
 * the search is rejected.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;
import aiai.gui.actor.Human;
import aiai.gui.utility.Scaling;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import search.Search;
import search.SearchUtils;

/**
 * Modal dialog choosing a player's actor: a human, or one of the searches (SearchUtils) with its
 * settings, edited as JSON. After it closes, updatedActor holds the choice (null if cancelled).
 */
public class AiSelectionDialog extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	private static final String OK = "OK";
	private static final String CANCEL = "Cancel";
	private static final String CHOOSE = "Choose";
	private static final String HUMAN = Human.NAME;

	/** The actor chosen, or null when the dialog was cancelled. */
	public ActorInterface updatedActor = null;

	/**
	 * removeIf below edits this list in place, so it must be modifiable.
	 */
	private final List<Class<? extends Search>> searches = SearchUtils.listAllSearches();
	private final JComboBox<String> choice = new JComboBox<>();
	private final JTextArea settings = new JTextArea(16, 40);
	/**
	 * Read once here; every defaults view uses this value as "maxSearchSecs".
	 */
	private final Object thinkTime;

	/**
	 * @param player the player (1-based) the actor is for; -1 for none in particular
	 * @param current the actor now playing (preselected)
	 * @param allowHuman whether a human may be chosen
	 */
	public AiSelectionDialog(int player, ActorInterface current, boolean allowHuman)
	{
		super((Frame) Context.get("mainWindow"), player > 0 ? "Choose player " + player : "Choose AI", ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		thinkTime = Context.get("thinkTime", 1.0);

		// The alpha-beta family (SearchUtils.listABSearches) needs a game with heuristics.
		if (!Context.getDomainWrapper().domain().isHeuristic())
		{
			List<String> alphaBeta = Arrays.asList(SearchUtils.listABSearches());
			// Matched by simple name, as listABSearches yields names rather than classes.
			searches.removeIf(s -> alphaBeta.contains(s.getSimpleName()));
		}
		if (allowHuman)
			choice.addItem(HUMAN);
		for (Class<? extends Search> s : searches)
			choice.addItem(s.getSimpleName());

		// With humans disallowed, a human or missing current actor selects the first search
		// instead.
		if (current == null || current.isHuman())
			choice.setSelectedItem(allowHuman ? HUMAN : choice.getItemAt(0));
		else
			choice.setSelectedItem(current.getSearchClass().getSimpleName());
		// The current settings are shown only if the current search is actually in the list. If it
		// was filtered out, setSelectedItem leaves the first item selected, and that search's
		// defaults are shown instead.
		showSettings(current != null && !current.isHuman() && choice.getSelectedItem().equals(current.getSearchClass().getSimpleName())
				? current.getSearchConfig() : null);
		// The listener is attached after preselection, so the setSelectedItem calls above send no
		// CHOOSE that would replace the current settings with defaults.
		choice.setActionCommand(CHOOSE);
		choice.addActionListener(this);

		JPanel top = new JPanel(new BorderLayout());
		top.add(new JLabel("Player: "), BorderLayout.LINE_START);
		top.add(choice, BorderLayout.CENTER);

		JPanel buttons = new JPanel();
		JButton ok = new JButton(OK);
		ok.setActionCommand(OK);
		ok.addActionListener(this);
		buttons.add(ok);
		JButton cancel = new JButton(CANCEL);
		cancel.setActionCommand(CANCEL);
		cancel.addActionListener(this);
		buttons.add(cancel);

		JScrollPane scroller = new JScrollPane(settings);
		scroller.setPreferredSize(new Dimension(Scaling.scale(480), Scaling.scale(320)));
		getContentPane().add(top, BorderLayout.PAGE_START);
		getContentPane().add(scroller, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.PAGE_END);
		pack();
		setLocationRelativeTo((Frame) Context.get("mainWindow"));
	}

	/** The selected search class, or null for a human. */
	private Class<? extends Search> selectedSearch()
	{
		// "Human" matches no search name, so a human selection yields null.
		Object name = choice.getSelectedItem();
		for (Class<? extends Search> s : searches)
			if (s.getSimpleName().equals(name))
				return s;
		return null;
	}

	/** Shows the given settings, or the defaults of the selected search (with the thinking time). */
	private void showSettings(Map<String, Object> config)
	{
		Class<? extends Search> cls = selectedSearch();
		if (cls == null)
		{
			settings.setText("");
			settings.setEnabled(false);
			return;
		}
		settings.setEnabled(true);
		Map<String, Object> shown = config;
		if (shown == null)
		{
			try
			{
				// Defaults come from a throwaway instance; the thinking time then overrides its
				// "maxSearchSecs".
				shown = new HashMap<>(cls.getDeclaredConstructor().newInstance().defaults());
				shown.put("maxSearchSecs", thinkTime);
			}
			catch (ReflectiveOperationException | RuntimeException e)
			{
				e.printStackTrace();
				// An empty map still works on OK, because AiActor starts from the search's own
				// defaults and adds these settings on top.
				shown = new HashMap<>();
			}
		}
		settings.setText(JSONUtilities.objectToString(shown));
		settings.setCaretPosition(0);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		switch (e.getActionCommand())
		{
			case CHOOSE:
				// Any edited text is discarded in favour of the new search's defaults.
				showSettings(null);
				break;
			case OK:
				Class<? extends Search> cls = selectedSearch();
				if (cls == null)
				{
					// A human needs no settings, so the text is not parsed.
					updatedActor = new Human();
					setVisible(false);
					break;
				}
				Map<String, Object> config;
				try
				{
					config = JSONUtilities.stringToMap(settings.getText());
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(this, "The settings are not valid JSON: " + ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
					// Returning keeps the dialog open with updatedActor unchanged, so the user can
					// correct the text.
					return;
				}
				// With reportErrors true, a failure shows its own message and returns null, which
				// keeps the dialog open.
				updatedActor = ActorManager.actorFromConfig(config, cls.getName(), true);
				if (updatedActor != null)
					setVisible(false);
				break;
			case CANCEL:
				updatedActor = null;
				setVisible(false);
				break;
			default:
				break;
		}
	}
}

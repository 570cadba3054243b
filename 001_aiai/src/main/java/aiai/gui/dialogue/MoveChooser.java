/*
 * Shows a modal dialog that lists the actions available in the current domain state and previews
 * the highlighted one on a board view. The list is built once in the constructor, either in the
 * domain's recommended order or by action index. On random turns, each label gets a percentage
 * suffix, which is stripped again before the label is used as a move name. Each button writes
 * `selectedMove`, and `shouldTriggerAI` for the move button, then hides the dialog. Because the
 * dialog is application-modal, `setVisible(true)` blocks until that happens, and the public fields
 * then hold the outcome.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.TurnType;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.FastMaths;
import aiai.gui.GameViewPanel;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MoveChooser extends JDialog implements ActionListener, ListSelectionListener {
	private static final long serialVersionUID = 7462310788145335233L;

	private static final String MOVE = "Make move";
	private static final String APPLY = "Apply (no AI)";
	private static final String CHEAT = "Cheat";
	private static final String RANDOM = "Random";
	private static final String CLOSE = "Close";

	/**
	 * Preview panel; `valueChanged` checks it for null because the list listener is registered
	 * before this is assigned.
	 */
	GameViewPanel view;
	final JList<String> searchBox;
	/**
	 * Label of the chosen action, or null after Close. On random turns it has had the percentage
	 * suffix removed for Cheat and Random.
	 */
	public String selectedMove;
	public boolean shouldTriggerAI;

	public MoveChooser(Drawer.ActionDisplayOption option) {
		super((Frame)Context.get("mainWindow"), "Please select a move", Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// Where the GUI is constructed:
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));
		this.getContentPane().add(topPanel);
		JPanel filePanel = new JPanel();
		filePanel.setLayout(new BoxLayout(filePanel, BoxLayout.LINE_AXIS));
		topPanel.add(filePanel);

		DomainWrapper dw = Context.getDomainWrapper();
		Domain domain = dw.domain();
		int numActions = domain.numActions();
		String[] model;
		// Priority order may list fewer entries than `numActions`, so the model is sized from the
		// returned array rather than from the action count.
		if (option == Drawer.ActionDisplayOption.PRIORITY) {
			int[] order = domain.recommendedMoveOrder(domain.getOwner(), -1, -1, -1);
			model = new String[order.length];
			int idx = 0;
			for (int moveIndex : order) {
				model[idx++] = getDescription(domain, moveIndex);
			}
		}
		else {
			model = new String[numActions];
			for (int i = 0; i < numActions; ++i) {
				model[i] = getDescription(domain, i);
			}
		}
		System.out.println("Found " + model.length + " moves: " + Arrays.toString(model));

		searchBox = new JList<>(model);
		searchBox.addListSelectionListener(this);
		filePanel.add(new JScrollPane(searchBox));

		String[] keys = DisplayFlag.mglKeys();
		Map<String, Object> map = Context.get(keys);
		EnumSet<DisplayFlag> flags = DisplayFlag.flagsFromMgl(map);
		// Forced on so the preview always marks the available move, whatever the user's display
		// settings are.
		flags.add(DisplayFlag.AVAILABLE_MOVE);

		view = new GameViewPanel(false, option, flags);
		filePanel.add(view);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
		topPanel.add(buttonPanel);

		// Choice turns offer Make move and, with advanced access, Apply; random or forced turns
		// offer Random and, for developers, Cheat. Suffix stripping is therefore only needed on
		// the second branch, where labels carry percentages.
		if (domain.getTurnType() == TurnType.CHOICE) {
			// Move request.
			{
				JButton move = new JButton(MOVE);
				move.setActionCommand(MOVE);
				move.addActionListener(this);
				buttonPanel.add(move);
			}

			if (OptionAccessType.ADVANCED.isAccessible()) {
				JButton apply = new JButton(APPLY);
				apply.setActionCommand(APPLY);
				apply.addActionListener(this);
				buttonPanel.add(apply);
			}
		}
		else {
			// Dice roll or forced move
			if (OptionAccessType.ANY_DEV.isAccessible()) {
				JButton cheat = new JButton(CHEAT);
				cheat.setActionCommand(CHEAT);
				cheat.addActionListener(this);
				buttonPanel.add(cheat);
			}

			{
				JButton random = new JButton(RANDOM);
				random.setActionCommand(RANDOM);
				random.addActionListener(this);
				buttonPanel.add(random);
			}
		}

		JButton close = new JButton(CLOSE);
		close.setActionCommand(CLOSE);
		close.addActionListener(this);
		buttonPanel.add(close);

		// Selecting the first row fires `valueChanged`, so the preview shows a move as soon as the
		// dialog opens; this runs after `view` exists, so the preview is not skipped.
		searchBox.setSelectedIndex(0);

		// Display the window.
		pack();
		setLocationRelativeTo((Frame)Context.get("mainWindow"));
	}

	/**
	 * On random turns the weight is truncated to a whole percent, e.g. weight 0.337 gives "move
	 * (33%)"; other turns use the plain description.
	 */
	private static String getDescription(Domain domain, int n) {
		if (domain.getTurnType() == TurnType.RANDOM) {
			double[] p = domain.randomActionWeights();
			return domain.actionDescription(n) + " ("+((int)(100.0 * p[n]))+"%)";
		}
		return domain.actionDescription(n);
	}

	public MoveChooser() {
		this(Drawer.ActionDisplayOption.NONE);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Cleared on every press so that only Make move leaves it true.
		this.shouldTriggerAI = false;
		try {
			switch(e.getActionCommand()) {
			case MOVE:
				this.shouldTriggerAI = true;
				this.selectedMove = searchBox.getSelectedValue();
				this.setVisible(false);
				return;
			case CHEAT:
				this.selectedMove = searchBox.getSelectedValue();
				// Drops the " (NN%)" suffix added by `getDescription`, leaving the bare action
				// description.
				this.selectedMove = this.selectedMove.split(" \\(")[0];
				this.setVisible(false);
				return;
			case RANDOM:
				Domain dom = Context.getDomainWrapper().domain();
				// Ignores the list selection and draws an index using the domain's random action
				// weights, so Random follows the same odds shown in the labels.
				int idx = FastMaths.selectRandom(ThreadLocalRandom.current(), dom.randomActionWeights());
				this.selectedMove = dom.actionDescription(idx);
				this.setVisible(false);
				return;
			case APPLY:
				this.selectedMove = searchBox.getSelectedValue();
				this.setVisible(false);
				return;
			case CLOSE:
				// Null tells the reader of `selectedMove` that no move was chosen.
				this.selectedMove = null;
				this.setVisible(false);
				return;
			default:
				System.out.println("Unexpected message " + e.getActionCommand()
				+ " in AiSelectionDialog/actionPerformed");
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Skips intermediate events while a selection is still changing, so the preview loads only
		// once per settled choice.
		if (e.getValueIsAdjusting()) {
            return;
        }
		// Triggered when a move is selected in the list of positions to view.
		try {
			//load the game
			String move = searchBox.getSelectedValue();

			DomainWrapper dw = Context.getDomainWrapper();

			if (dw.domain().getTurnType() == TurnType.RANDOM) {
				// Strips the percentage suffix here too, since `loadGame` is given the plain
				// action description.
				move = move.split(" \\(")[0];
			}
			if (view != null) {
				view.loadGame(dw, move);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}

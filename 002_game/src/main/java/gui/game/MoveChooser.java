package gui.game;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.TurnType;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.Environment;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.EnumSet;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A dialog for choosing one of the available moves, with a preview of the
 * position after the selected move.
 */
public class MoveChooser extends JDialog implements ActionListener,
		ListSelectionListener {
	private static final long serialVersionUID = 7462310788145335233L;
	// The titles of the buttons on the Dialog.
	private static final String MOVE = "Make move";
	private static final String CLOSE = "Close";
	// Controls on this panel
	private final JLabel view;
	private final JList<String> searchBox;
	// The chosen move (if Make move was selected when exiting)
	String selectedMove;

	private final Domain domain;

	/*
	 * CONSTRUCTOR. Create the dialog box.
	 */
	public MoveChooser(ViewOrEditGameDlg parent, Domain domain) {
		super(parent, "Move selection", Dialog.ModalityType.APPLICATION_MODAL);
		// When you press the close button (the 'x' on the top) the dialog
		// simply disappears.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.domain = domain;

		// let the top level go vertically
		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.PAGE_AXIS));
		getContentPane().add(top);

		// make a row with the move list on the left and the preview on the right
		JPanel filePanel = new JPanel();
		filePanel.setLayout(new BoxLayout(filePanel, BoxLayout.LINE_AXIS));
		top.add(filePanel);

		int numActions = domain.numActions();
		// Entry i corresponds to action index i of the domain.
		String[] model = new String[numActions];
		for (int i = 0; i < numActions; ++i) {
			model[i] = getDescription(domain, i);
		}
		System.out.println("Found " + model.length + " moves: " + Arrays.toString(model));
		searchBox = new JList<String>(model);
		searchBox.addListSelectionListener(this);
		filePanel.add(new JScrollPane(searchBox));
		view = new JLabel();
		filePanel.add(view);
		// The preview starts with the unchanged position.
		updateView(domain);

		// make a row for the buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
		top.add(buttonPanel);

		// Add the Move button
		JButton move = new JButton(MOVE);
		move.setActionCommand(MOVE);
		move.addActionListener(this);
		buttonPanel.add(move);

		// Add the Close button
		JButton close = new JButton(CLOSE);
		close.setActionCommand(CLOSE);
		close.addActionListener(this);
		buttonPanel.add(close);

		// select the first move, then pack and center the dialog
		searchBox.setSelectedIndex(0);
		pack();

		setLocationRelativeTo(parent);
	}

	private static String getDescription(Domain domain, int n) {
		if (domain.getTurnType() == TurnType.RANDOM) {
			double[] weights = domain.randomActionWeights();
			// For random turns each entry shows its probability truncated to a whole percent; a
			// weight of 0.337 gives "(33%)".
			return domain.actionDescription(n) + " (" + ((int)(100 * weights[n])) + "%)";
		}
		return domain.actionDescription(n);
	}

	// This method handles events for the button.  the main purpose
	// is to handle click events and when "Make move" is clicked, we
	// remember the selected move.
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			switch (e.getActionCommand()) {
			case CLOSE:
				selectedMove = null;
				// Only hidden here. The modal caller resumes from setVisible(true) and reads
				// selectedMove.
				setVisible(false);
				return;
			case MOVE:
				selectedMove = searchBox.getSelectedValue();	
				setVisible(false);
				return;
			default:
				System.out.println("Unexpected message " + e.getActionCommand() + " in AiSelectionDialog/actionPerformed");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	// ListSelectionListener 
	public void valueChanged(ListSelectionEvent e) {
		// Skips intermediate events while the selection is still changing, so only the settled
		// choice is rendered.
		if (e.getValueIsAdjusting()) return;
		try {
			String move = searchBox.getSelectedValue();
			// Each preview applies the move to a fresh deep copy, so browsing moves never changes
			// the game's domain.
			Domain copy = domain.deepCopy();
			DomainUtils.applyAction(copy, move);
			updateView(copy);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void updateView(Domain newDom) {
		Dimension dm = Environment.getScaledScreenResolution();

		// Half the scaled screen width and 70% of its height; 1920x1080 gives a 960x756 preview.
		int width = dm.width * 5 / 10;
		int height = dm.height * 7 / 10;
		EnumSet<DisplayFlag> flags = DisplayFlag.uncluttered();
		Drawer drawer = newDom.getDrawer(width, height, flags);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		drawer.render(g2d, newDom, flags);
		g2d.dispose();
		view.setIcon(new ImageIcon(image));
	}
}

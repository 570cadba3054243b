/*
 * Gathers the options for randomly drawn armies: a uniqueness choice from a combo box, and a lower
 * and an upper cost limit from two spinners. Unlike the manual army dialog, this one copies
 * nothing into the public fields until OK. OK is refused with a warning while the lower limit
 * exceeds the upper. Cancel, or closing the window, leaves the fields as they were and
 * userCancelled true.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.analysis.game.naviadratp.NaviaDratpHelper;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Modal dialog for a random Navia Dratp game: how armies may repeat maseitai, and the lower and
 * upper limits of each army's total cost. Once it is hidden, callers read userCancelled,
 * uniquenessSel, ll and ul.
 */
public class NaviaDratpRandomArmySelection extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;

	private static final String BUTTON_TEXT_OK = "OK";
	private static final String BUTTON_TEXT_CANCEL = "Cancel";

	/** The cheapest and dearest army costs the spinners allow. */
	private static final int MIN_COST = 5;
	private static final int MAX_COST = 15;

	private final JComboBox<String> uniquenessList;
	private final JSpinner lowerSpinner;
	private final JSpinner upperSpinner;

	/** An index into NaviaDratpHelper.UNIQUENESS_CHOICES. */
	public int uniquenessSel = NaviaDratpHelper.ANY;
	/**
	 * These defaults seed the spinners and must lie between MIN_COST and MAX_COST; otherwise the
	 * SpinnerNumberModel constructor throws IllegalArgumentException.
	 */
	public int ll = 8;
	public int ul = 11;
	/**
	 * Only OK clears this, so closing the window counts as a cancel.
	 */
	public boolean userCancelled = true;

	public NaviaDratpRandomArmySelection()
	{
		super((Frame)Context.get("mainWindow"), "Random Navia Dratp armies", ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.PAGE_AXIS));
		top.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		getContentPane().add(top);

		JPanel grid = new JPanel(new GridLayout(3, 2, 6, 3));
		top.add(grid);
		grid.add(new JLabel("Maseitai"));
		uniquenessList = new JComboBox<>(NaviaDratpHelper.UNIQUENESS_CHOICES);
		// The uniquenessSel default doubles as the starting index, so it must be a valid index
		// into UNIQUENESS_CHOICES.
		uniquenessList.setSelectedIndex(uniquenessSel);
		grid.add(uniquenessList);
		grid.add(new JLabel("Lowest army cost"));
		lowerSpinner = new JSpinner(new SpinnerNumberModel(ll, MIN_COST, MAX_COST, 1));
		grid.add(lowerSpinner);
		grid.add(new JLabel("Highest army cost"));
		upperSpinner = new JSpinner(new SpinnerNumberModel(ul, MIN_COST, MAX_COST, 1));
		grid.add(upperSpinner);

		JPanel buttonArea = new JPanel();
		buttonArea.setLayout(new BoxLayout(buttonArea, BoxLayout.LINE_AXIS));
		top.add(buttonArea);

		JButton b1 = new JButton(BUTTON_TEXT_OK);
		b1.setActionCommand(BUTTON_TEXT_OK);
		b1.addActionListener(this);
		buttonArea.add(b1);
		JButton b2 = new JButton(BUTTON_TEXT_CANCEL);
		b2.setActionCommand(BUTTON_TEXT_CANCEL);
		b2.addActionListener(this);
		buttonArea.add(b2);

		pack();
		setLocationRelativeTo((Frame)Context.get("mainWindow"));
	}

	public void actionPerformed(ActionEvent e)
	{
		switch (e.getActionCommand())
		{
		case BUTTON_TEXT_OK:
			// Casting to Integer holds because both models were built from int arguments, so their
			// values are Integer.
			int lower = (Integer)lowerSpinner.getValue();
			int upper = (Integer)upperSpinner.getValue();
			// Equal limits pass, so 9 and 9 is accepted, while 10 and 8 shows the warning.
			if (lower > upper)
			{
				// The limits stay open for another try
				JOptionPane.showMessageDialog(this, "The lowest army cost must not exceed the highest.",
						"Army cost", JOptionPane.WARNING_MESSAGE);
				break;
			}
			// All three fields are written together, and only after the check, so a rejected OK
			// leaves every one of them as before.
			uniquenessSel = uniquenessList.getSelectedIndex();
			ll = lower;
			ul = upper;
			userCancelled = false;
			setVisible(false);
			break;
		case BUTTON_TEXT_CANCEL:
			userCancelled = true;
			setVisible(false);
			break;
		default:
			System.out.println("Unexpected message " + e.getActionCommand() + " in actionPerformed");
		}
	}
}

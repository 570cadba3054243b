/*
 * Lets the user pick a Navia and a fixed-size army of maseitai for each of two players, using
 * combo boxes in a grid with one column per player. Each army box reports its changes to
 * actionPerformed, which calls readSelection to refresh the public fields and the cost labels. OK
 * does the same once more, then clears userCancelled and hides the dialog. The constructor also
 * calls readSelection once, so the fields and the costs are filled before the user chooses
 * anything.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.analysis.game.naviadratp.NaviaDratpHelper;

import game.NaviaDratp2.Constants;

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
import javax.swing.JPanel;

/**
 * Modal dialog that picks a Navia and an army of maseitai for each player. Once it is hidden,
 * callers read userCancelled, navia1, navia2, army1 and army2.
 */
public class NaviaDratpArmySelection extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;

	private static final String BUTTON_TEXT_OK = "OK";
	private static final String BUTTON_TEXT_CANCEL = "Cancel";
	private static final String CHANGED = "changed";

	/**
	 * Index 0 is the first player and index 1 the second, here and in the two arrays below.
	 */
	private final JComboBox<String>[] naviaList;
	private final JComboBox<String>[][] armyList;
	private final JLabel[] costLabels;

	public String navia1;
	public String navia2;
	public String[] army1;
	public String[] army2;
	/**
	 * Only OK clears this, so closing the window counts as a cancel.
	 */
	public boolean userCancelled = true;

	@SuppressWarnings("unchecked")
	public NaviaDratpArmySelection()
	{
		super((Frame)Context.get("mainWindow"), "Select Naviae and armies", ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.PAGE_AXIS));
		top.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		getContentPane().add(top);

		String[] naviae = NaviaDratpHelper.naviaNames();
		String[] maseitai = NaviaDratpHelper.maseitaiNames();

		// The rows are the header, the Navia row, one row per army slot and the cost row, hence
		// ARMY_SIZE + 3; the columns are label, first player and second player. GridLayout fills
		// row by row, so the add order below must follow this layout.
		JPanel grid = new JPanel(new GridLayout(Constants.ARMY_SIZE + 3, 3, 6, 3));
		top.add(grid);
		grid.add(new JLabel(""));
		grid.add(new JLabel("First player"));
		grid.add(new JLabel("Second player"));

		// Arrays of a generic type cannot be created directly, so raw arrays are assigned, which
		// is why the constructor suppresses unchecked warnings.
		naviaList = new JComboBox[2];
		armyList = new JComboBox[2][Constants.ARMY_SIZE];
		costLabels = new JLabel[2];

		grid.add(new JLabel("Navia"));
		for (int p = 0; p < 2; p++)
		{
			// The Navia boxes have no listener, so a Navia change reaches navia1 and navia2 only
			// at the next army change or at OK.
			naviaList[p] = new JComboBox<>(naviae);
			grid.add(naviaList[p]);
		}
		for (int i = 0; i < Constants.ARMY_SIZE; i++)
		{
			grid.add(new JLabel("Maseitai " + (i + 1)));
			for (int p = 0; p < 2; p++)
			{
				// If there are more slots than kinds, the modulo wraps: three kinds over five
				// slots gives indices 0, 1, 2, 0, 1.
				armyList[p][i] = new JComboBox<>(maseitai);
				// The default army holds one of each kind, in list order
				armyList[p][i].setSelectedIndex(i % maseitai.length);
				armyList[p][i].setActionCommand(CHANGED);
				armyList[p][i].addActionListener(this);
				grid.add(armyList[p][i]);
			}
		}
		grid.add(new JLabel("Army cost"));
		for (int p = 0; p < 2; p++)
		{
			costLabels[p] = new JLabel();
			grid.add(costLabels[p]);
		}
		// This call must come after the cost labels are created, because readSelection writes into
		// them.
		readSelection();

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

	/**
	 * Copies the combo boxes into the public fields and shows each army's cost.
	 */
	private void readSelection()
	{
		navia1 = (String)naviaList[0].getSelectedItem();
		navia2 = (String)naviaList[1].getSelectedItem();
		// A new pair of arrays is made on each call, so army arrays handed out earlier are not
		// altered by later changes.
		String[][] armies = new String[2][Constants.ARMY_SIZE];
		for (int p = 0; p < 2; p++)
		{
			for (int i = 0; i < Constants.ARMY_SIZE; i++)
				armies[p][i] = (String)armyList[p][i].getSelectedItem();
			// The cost is recomputed from the whole army on every change, so each label always
			// matches its column.
			costLabels[p].setText(Integer.toString(NaviaDratpHelper.armyCost(armies[p])));
		}
		army1 = armies[0];
		army2 = armies[1];
	}

	public void actionPerformed(ActionEvent e)
	{
		switch (e.getActionCommand())
		{
		// The fields follow every army change, so after a cancel they may differ from what the
		// last OK saw; userCancelled is the flag callers must check.
		case CHANGED:
			readSelection();
			break;
		case BUTTON_TEXT_OK:
			readSelection();
			userCancelled = false;
			setVisible(false);
			break;
		case BUTTON_TEXT_CANCEL:
			userCancelled = true;
			setVisible(false);
			break;
		default:
			// Any other command is only printed, and the dialog stays open.
			System.out.println("Unexpected message " + e.getActionCommand() + " in actionPerformed");
		}
	}
}

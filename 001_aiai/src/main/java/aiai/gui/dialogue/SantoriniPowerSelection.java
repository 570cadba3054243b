/*
 * Shows a modal dialog where the user picks a Santorini power for each player, starting from a
 * proposed set. The constructor fetches the power list and proposes names: random picks that pass
 * validation, or a stats-based choice when there are two players. It then builds one labelled
 * combo box and one power image per player. Each combo box change copies its selection into
 * powerNames and redraws that player's image. OK validates the whole combination and asks for
 * confirmation before accepting a flagged one, and callers read powerNames and userCancelled after
 * the modal call returns.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.analysis.game.santorini.SantoriniHelper;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SantoriniPowerSelection extends JDialog implements ActionListener
{
    private static final long serialVersionUID = 5539585005677273465L;

	private static final String POWER_ = "power_";
    private static final String BUTTON_TEXT_OK="OK";
    private static final String BUTTON_TEXT_CANCEL="Cancel";
    /**
     * Parallel per-player arrays indexed like powerNames, so entry p of each belongs to the same
     * player.
     */
    JComboBox<String>[] powerList;
    JLabel[] powerImages;
    public String[] powerNames;
    public boolean userCancelled=true;

    /**
     * The row index is the player count and the column is the seat; rows 0 and 1 are empty, so the
     * label loop only works for 2, 3 or 4 players.
     */
    private static final String [][] PLACES = new String [][] {
    	{}, {}, {"First player","Second player"},
    	{"First player","Second player","Third player"}, {"Team 1/First","Team 2/First","Team 1/Second","Team 2/Second"}
    };

    public SantoriniPowerSelection(int numPlayers, boolean showExperimental)
    {
        super((Frame)Context.get("mainWindow"), "Select powers",ModalityType.APPLICATION_MODAL);

        JPanel top=new JPanel();
        top.setLayout(new BoxLayout(top,  BoxLayout.PAGE_AXIS));
        getContentPane().add(top);

        // Entry 0 of this list is never drawn by the random pick below, though it stays selectable
        // in every combo box.
        String[] powers = SantoriniHelper.powerList(numPlayers, showExperimental,"PUBLISHED");
        powerImages = new JLabel[numPlayers];
        powerList = new JComboBox[numPlayers];
        JPanel powerArea = new JPanel();
        powerArea.setLayout(new BoxLayout(powerArea,BoxLayout.LINE_AXIS));

        if (numPlayers != 2)
        {

	        powerNames = new String[numPlayers];
	        // Pick random powers (skipping the first list entry) until the combination is valid
	        boolean valid = false;
	        while (!valid) {
		        for(int p=0;p<numPlayers;p++)
		        {
		        	// nextInt(length - 1) + 1 spans 1 to length - 1; with 5 entries, nextInt(4)
		        	// gives 0 to 3 and the result is index 1 to 4.
		        	powerNames[p] =  powers[ThreadLocalRandom.current().nextInt(powers.length - 1) + 1];
		        }
		        // An empty reasons string means the combination passes, so the loop redraws all
		        // players until that happens.
		        valid = SantoriniHelper.validateCombination(powerNames).isEmpty();
	        }
        }
        else
        {
        	powerNames = SantoriniHelper.chooseFromStats(showExperimental, "PUBLISHED");
        }
        
        for(int p=0;p<numPlayers;p++)
        {
        	top.add(new JLabel(PLACES[numPlayers][p]));
            powerList[p] = new JComboBox<>(powers);
            // The selection is set before the listener is attached, so this call cannot reach
            // updateListItem while powerImages[p] is still null.
            powerList[p].setSelectedItem(powerNames[p]);
            top.add(powerList[p]);
            // Commands "power_0" to "power_3" match the cases in actionPerformed, which covers at
            // most four players.
            powerList[p].setActionCommand(POWER_+p);
            powerList[p].addActionListener(this);
            // The image lookup gets the 1-based player number, matching the p+1 used in
            // updateListItem.
            powerImages[p] = new JLabel(new ImageIcon(SantoriniHelper.powerImage(powerNames[p], p+1)));
            powerArea.add(powerImages[p]);
        }

        top.add(new JLabel("Selected powers:"));
        top.add(powerArea);

        JPanel buttonArea = new JPanel();
        buttonArea.setLayout(new BoxLayout(buttonArea,BoxLayout.LINE_AXIS));
        top.add(buttonArea);

        JButton b1=new JButton(BUTTON_TEXT_OK);
        b1.setActionCommand(BUTTON_TEXT_OK);
        b1.addActionListener(this);
        buttonArea.add(b1);
        JButton b2=new JButton(BUTTON_TEXT_CANCEL);
        b2.setActionCommand(BUTTON_TEXT_CANCEL);
        b2.addActionListener(this);
        buttonArea.add(b2);

        pack();
        setLocationRelativeTo((Frame)Context.get("mainWindow"));
    }
    
    /**
     * Keeps powerNames[idx] and its image label in step with combo box idx, so OK validates what
     * is actually shown.
     */
    private void updateListItem(int idx)
    {
    	powerNames[idx] = (String)powerList[idx].getSelectedItem();
    	powerImages[idx].setIcon(new ImageIcon(SantoriniHelper.powerImage(powerNames[idx], idx+1)));
    }

    public void	actionPerformed(ActionEvent e)
    {
    	switch(e.getActionCommand())
    	{
    	case POWER_+0:    		
    		updateListItem(0);
    		break;
    	case POWER_+1:
       		updateListItem(1);
    		break;
    	case POWER_+2:
       		updateListItem(2);
    		break;
    	case POWER_+3:
       		updateListItem(3);
    		break;
    	case BUTTON_TEXT_OK:
    		// Validation runs on powerNames, which the combo box handlers keep current, not on a
    		// fresh read of the boxes.
    		String reasons = SantoriniHelper.validateCombination(powerNames);
    		if (!reasons.isEmpty())
    		{
    			int response = JOptionPane.showConfirmDialog(null, 
    					"This combination of powers will not play well together for the following reasons:\n\n"+reasons+"\nDo you wish to continue?", 
    					"Interaction Warning", JOptionPane.YES_NO_OPTION);
    			// Answering No, or closing the warning, leaves the dialog open so the user can
    			// change powers.
    			if (response != JOptionPane.YES_OPTION)
    				break;
    		}
    		// Only OK clears it, so closing the window counts as Cancel.
    		userCancelled=false;
    		setVisible(false); 
    		break;
    	case BUTTON_TEXT_CANCEL: 
    		userCancelled=true;
    		setVisible(false); 
    		break;
    	// Any other command is only logged to standard output and changes no state.
    	default:
    		System.out.println("Unexpected message "+e.getActionCommand()+" in actionPerformed");
    	}
    }
}

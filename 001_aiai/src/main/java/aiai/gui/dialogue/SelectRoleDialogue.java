/*
 * Lets the user choose a Role in a modal dialog that shows one radio button per Role constant. The
 * constructor preselects the role stored in the context under "userRole", or USER when none is
 * stored. Clicking a radio button updates the public role field right away. OK or Cancel hides the
 * dialog and sets isOK, and the caller reads both fields after the modal call returns.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.gui.menus.optionprovider.Role;
import aiai.gui.utility.Scaling;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

public class SelectRoleDialogue extends JDialog implements ActionListener
{
    private static final long serialVersionUID = -3536170717624783731L;
    private static final String BUTTON_TEXT_OK = "OK";
    private static final String BUTTON_TEXT_CANCEL = "Cancel";
    
    public static final String USER = "User";
    public static final String PRO = "Pro";
    public static final String GAME_DEV = "Game Designer";
    public static final String SUPERUSER = "Superuser";
    public static final String AI_DEV = "AI Developer";

    /**
     * Updated on each radio click, so after Cancel it may hold a role other than the one first
     * shown; callers should check isOK.
     */
    public Role role;
    /**
     * Starts true and only the Cancel button sets it false.
     */
    public boolean isOK = true;

    public SelectRoleDialogue() 
    {
    	super((Frame)Context.get("mainWindow"), "Select Role",ModalityType.APPLICATION_MODAL);


        setSize((int)(600*Scaling.scaleFactor()),(int)(480*Scaling.scaleFactor()));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel,BoxLayout.PAGE_AXIS));
        getContentPane().add(topPanel);

        ButtonGroup group = new ButtonGroup();
        
        String roleName = (String) Context.get("userRole");

        if (roleName != null && !roleName.isEmpty())
        {
        	// The stored text must be the exact name of a Role constant for valueOf to map it.
        	role = Role.valueOf(roleName);
        }
        
        // USER is the fallback whenever nothing usable is stored, so the loop below always
        // preselects exactly one button.
        if (role == null) role = Role.USER;
        
        for(Role r : Role.values())
        {
        	// Label and command both come from the Role's role string, and the command must equal
        	// one of the constants matched in actionPerformed for a click to change role.
        	JRadioButton button = new JRadioButton(r.role+": "+r.description);
	        button.setActionCommand(r.role);
	        button.addActionListener(this);        
	        if (r == role) button.setSelected(true);
	        topPanel.add(button);
	        group.add(button);        	
        }       
        topPanel.add(new JSeparator(JSeparator.HORIZONTAL));
        JPanel buttonPanel = new JPanel();
        topPanel.add(buttonPanel);

        JButton b1=new JButton(BUTTON_TEXT_OK);
        buttonPanel.add(b1);
        b1.setActionCommand(BUTTON_TEXT_OK);
        b1.addActionListener(this);
        JButton b2=new JButton(BUTTON_TEXT_CANCEL);
        buttonPanel.add(b2);
        b2.setActionCommand(BUTTON_TEXT_CANCEL);
        b2.addActionListener(this);

        pack();
        setLocationRelativeTo((Frame)Context.get("mainWindow"));
    }

    public void	actionPerformed(ActionEvent event)
    {
    	switch(event.getActionCommand())
    	{
    	// Matching is on the role string, not the constant name; for example a button whose role
    	// is "Game Designer" sets Role.GAME_DEV.
    	case USER:
    		role = Role.USER;
    		break;
    	case PRO:
    		role = Role.PRO;
    		break;
    	case GAME_DEV:
    		role = Role.GAME_DEV;
    		break;
    	case SUPERUSER:
    		role = Role.SUPER_USER;
    		break;
    	case BUTTON_TEXT_OK:
    		isOK = true;
    		setVisible(false); 
    		break;
    	case BUTTON_TEXT_CANCEL:
    		isOK = false;
    		setVisible(false); 
    		break;
    	}
    }
}

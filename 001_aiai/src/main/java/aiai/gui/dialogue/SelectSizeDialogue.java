/*
 * Lets the user pick a ScaleFactor for font and control size in a modal dialog with one radio
 * button per constant. The constructor preselects the value stored in the context under
 * "useLargeFonts", or NORMAL. Each radio click updates the public scale field. OK or Cancel hides
 * the dialog and sets isOK for the caller to read once the modal call returns.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.core.graphics.ScaleFactor;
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

public class SelectSizeDialogue extends JDialog implements ActionListener
{
	private static final String HUGE = "HUGE";

	private static final String LARGE = "LARGE";

	private static final String NORMAL = "NORMAL";

	private static final long serialVersionUID = -4846890547693037440L;
	private static final String BUTTON_TEXT_OK = "OK";
    private static final String BUTTON_TEXT_CANCEL = "Cancel";
    
    public static final String USER = "User";
    public static final String PRO = "Pro";
    public static final String GAME_DEV = "Game Designer";
    public static final String SUPERUSER = "Superuser";
    public static final String AI_DEV = "AI Developer";

    /**
     * Changed by each radio click, so after Cancel it can differ from the preselected value;
     * callers should check isOK.
     */
    public ScaleFactor scale;
    /**
     * Starts true and only the Cancel button sets it false.
     */
    public boolean isOK = true;

    public SelectSizeDialogue() 
    {
    	super((Frame)Context.get("mainWindow"), "Select Font/Control Size",ModalityType.APPLICATION_MODAL);


        setSize((int)(600*Scaling.scaleFactor()),(int)(480*Scaling.scaleFactor()));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel,BoxLayout.PAGE_AXIS));
        getContentPane().add(topPanel);

        ButtonGroup group = new ButtonGroup();
        
        // Any failure in reading or mapping the stored value, such as a non-String object or an
        // unknown name, falls back to NORMAL.
        try
        {
        	String useLargeFonts =  (String) Context.get("useLargeFonts");
        	// A missing or empty setting means NORMAL; a stored "LARGE" preselects the LARGE
        	// button.
        	if (useLargeFonts == null || useLargeFonts.isEmpty())
        		scale = ScaleFactor.NORMAL;
        	else
        		scale = ScaleFactor.valueOf(useLargeFonts.toString());        
        }
        catch (Exception e)
        {
        	scale = ScaleFactor.NORMAL;
        }

        for(ScaleFactor s : ScaleFactor.values())
        {
        	// The enum name serves as both label and command, so a click only changes scale if the
        	// name equals one of NORMAL, LARGE or HUGE in actionPerformed.
        	JRadioButton button = new JRadioButton(s.name());
	        button.setActionCommand(s.name());
	        button.addActionListener(this);        
	        if (s == scale) button.setSelected(true);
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

        // pack() resizes the dialog to fit its buttons after the scaled setSize above.
        pack();
        setLocationRelativeTo((Frame)Context.get("mainWindow"));
    }

    public void	actionPerformed(ActionEvent event)
    {
    	switch(event.getActionCommand())
    	{
    	// Each case maps a radio command back to its constant; a constant without a case here
    	// would leave scale unchanged when clicked.
    	case NORMAL:
    		scale = ScaleFactor.NORMAL;
    		break;
    	case LARGE:
    		scale = ScaleFactor.LARGE;
    		break;
    	case HUGE:
    		scale = ScaleFactor.HUGE;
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

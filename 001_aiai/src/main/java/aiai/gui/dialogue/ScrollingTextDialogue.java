/*
 * Shows a block of text, plain or HTML, in a read-only scrolling pane inside a modal dialog with a
 * Close button. Plain text is first wrapped into an HTML page. Sizes are multiplied by the global
 * scale factor, and activated hyperlinks open in the desktop browser. The two-argument constructor
 * uses a base size of 600 by 480.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.gui.utility.Scaling;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class ScrollingTextDialogue extends JDialog implements ActionListener
{
    private static final long serialVersionUID = -3536170717624783731L;
	private static final String BUTTON_CLOSE = "Close";

    public ScrollingTextDialogue(String title, String textToDisplay, int width, int height)
	{
    	super((Frame)Context.get("mainWindow"), title,ModalityType.APPLICATION_MODAL);

    	String message = textToDisplay;
    	
    	// The check ignores case, so text that already contains "<HTML>" anywhere is passed
    	// through unchanged.
    	if (message.toLowerCase().indexOf("<html>") < 0)
    	{
    		// Newlines become <br/> because HTML rendering would otherwise collapse them, and the
    		// head carries the scaled font-size CSS.
    		message = "<html><head>"+Scaling.fontSizeCss()+"</head><body><p>"+message.replace("\n", "<br/>")+"</p></body></html>";
    	}
    	// With a scale factor of 1.5 and the default 600 by 480, the dialog becomes 900 by 720;
    	// this fixed size is kept since pack() is not called.
    	setSize((int)(Scaling.scaleFactor()*width),(int)(Scaling.scaleFactor()*height));
		setDefaultCloseOperation (JDialog.DISPOSE_ON_CLOSE);
		JPanel topPanel = new JPanel();
		topPanel.setLayout( new BorderLayout() );
		getContentPane().add( topPanel );
		
		JEditorPane area = new JEditorPane();

		area.setEditable(false);
		area.setEditorKit(JEditorPane.createEditorKitForContentType("text/html"));
		area.addHyperlinkListener(new HyperlinkListener() {
		    @Override
		    public void hyperlinkUpdate(HyperlinkEvent e) {
		        // Only clicks (ACTIVATED) are handled, not hover enter or exit events.
		        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED ) {
		        	// On platforms without Desktop support, clicking a link does nothing, and
		        	// browse failures are only printed.
		        	if (Desktop.isDesktopSupported()) {
		                try {
							Desktop.getDesktop().browse(e.getURL().toURI());
						} catch (IOException | URISyntaxException e1) {
							e1.printStackTrace();
						}
		            }
		        }
		    }
		});
		area.setText( message );
		JScrollPane pane = new JScrollPane();
		pane.getViewport().add( area );
		topPanel.add( pane, BorderLayout.CENTER );
		
		JButton b1=new JButton(BUTTON_CLOSE);
		topPanel.add(b1, BorderLayout.SOUTH);
		b1.setActionCommand(BUTTON_CLOSE);
        b1.addActionListener(this);
				
        setLocationRelativeTo((Frame)Context.get("mainWindow"));
	}
    
    public ScrollingTextDialogue(String title, String textToDisplay)
    {
    	this(title,textToDisplay,600,480);
    }

    public void	actionPerformed(ActionEvent e)
    {
    	if (e.getActionCommand() == BUTTON_CLOSE)
    	{
    		// The Close button only hides the dialog, while the window's own close control
    		// disposes it.
    		setVisible(false);
    	}
    }
}

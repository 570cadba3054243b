/*
 * Asks the user for a thinking time with a slider of fixed steps, from a tenth of a second to an
 * hour, shown inside a JOptionPane. It returns the chosen time in seconds, or -1 on cancel. The
 * slider index maps through SCALE to a label and through SCALE_VALS to seconds. A change listener
 * keeps the pane's input value and message in step with the slider.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.gui.utility.Scaling;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ThinkTimeSliderDialogue
{
	
	/**
	 * SCALE and SCALE_VALS are parallel and must keep the same length, with values ascending,
	 * because the start-position search walks them in order.
	 */
	final static String [] SCALE = new String[] {"1/10s","1/5s","1/2s","1s","2s","5s","10s","15s","30s","1m","90s","2m","3m","5m","10m","15m","30m","1h"};
	final static double [] SCALE_VALS = new double [] {0.1,0.2,0.5,1,2,5,10,15,30,60,90,120,180,300,600,900,1800,3600};
	
	public static double getValue()
	{
		// A hidden throwaway frame serves as the dialog parent and is disposed once the dialog
		// closes.
		JFrame parent = new JFrame(); 
		final JOptionPane optionPane = new JOptionPane(); 
		
		Double duration = ((Double)Context.get("thinkTime"));
		// An unset setting is treated as one second, which lands on the "1s" step.
		if (duration == null) duration = 1.0d;
		int idx = 1;
		
		// Find the first scale entry above the current duration; the slider starts one below it
		while(idx < SCALE_VALS.length && SCALE_VALS[idx] <= duration) idx++;
		// For 1.0s, idx climbs past 0.2, 0.5 and 1 and stops at 4 (2 > 1), so the slider starts at
		// 3, "1s"; 5000s runs idx to 18 and starts at 17, "1h".
		JSlider slider = new JSlider(JSlider.HORIZONTAL, 0, SCALE.length-1, idx-1);
		int majorTickSpacing = 60;
		int minorTickSpacing = 1;
		slider.setMinorTickSpacing(minorTickSpacing);
	    slider.setMajorTickSpacing(majorTickSpacing);
	    slider.setPaintTicks(true);
	    Dictionary<Integer, JComponent> labels = 
	        new Hashtable<>();
	    for(int i=0; i<SCALE.length; ++i) {
	        labels.put(i, new JLabel(SCALE[i]));
	    }
	    slider.setLabelTable(labels);
	    slider.setPaintLabels(true);
	    ChangeListener changeListener = new ChangeListener() {
	      public void stateChanged(ChangeEvent changeEvent) {
	        JSlider theSlider = (JSlider) changeEvent.getSource();
	        // Updates only once the user releases the slider, not on every intermediate drag
	        // position.
	        if (!theSlider.getValueIsAdjusting()) {
	          optionPane.setInputValue(theSlider.getValue());
	          // The message is rebuilt with the same slider so the heading shows the newly chosen
	          // step.
	          optionPane.setMessage(new Object[] { "Adjust thinking time ("+SCALE[theSlider.getValue()]+")", slider });
	        }
	      }
	    };
	    slider.addChangeListener(changeListener);
	    // Seeding the input value means OK without moving the slider returns the starting step.
	    optionPane.setInputValue(idx-1);
	    optionPane.setMessage(new Object[] { "Adjust thinking time ("+SCALE[(Integer)optionPane.getInputValue()]+")", slider });
	    optionPane.setMessageType(JOptionPane.QUESTION_MESSAGE);
	    optionPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
	    final JDialog dialog = optionPane.createDialog(parent, "Select thinking time");
	    dialog.setSize(new Dimension((int)(600*Scaling.scaleFactor()),(int)(200*Scaling.scaleFactor())));
	    dialog.setLocationRelativeTo((Frame)Context.get("mainWindow"));
	    // This blocks until the user closes the dialog, because dialogs from createDialog are
	    // modal.
	    dialog.setVisible(true); 
	    Object selectedValue = optionPane.getValue();
	    dialog.dispose();
	    parent.dispose();
	    // A null value or Cancel returns -1; any other result reads the seconds from the slider
	    // index.
	    if (selectedValue == null || selectedValue.equals(JOptionPane.CANCEL_OPTION))
	    { 
	      return -1d;
	    } 
	    else
	    { 
	        // For example, index 9 returns 60 seconds, the "1m" step.
	        return SCALE_VALS[(Integer)optionPane.getInputValue()];
	    } 	
	}

}

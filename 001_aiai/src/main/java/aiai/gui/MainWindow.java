/*
 * Builds and shows the main application window when run() is called, restoring its size, position
 * and maximised state from the formLast values kept in Context. createAndShowGUI fills the menu
 * bar, then places a panel with the domain view (four fifths of the width) and the tabbed sidebar
 * (one fifth) above a status bar, and records the starting geometry through savePosition before
 * showing the frame. The frame lives in a static field, so setTitle and savePosition act on the
 * window created last. setTitle does nothing until that window exists, while savePosition requires
 * it.
 */
package aiai.gui;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.graphics.ScaleFactor;
import aiai.core.utility.Environment;
import aiai.core.utility.ResourceUtilities;
import aiai.gui.menus.AIMenu;
import aiai.gui.menus.CategoriesMenu;
import aiai.gui.menus.DebugMenu;
import aiai.gui.menus.FileMenu;
import aiai.gui.menus.GameAnalysisMenu;
import aiai.gui.menus.GameMenu;
import aiai.gui.menus.HelpMenu;
import aiai.gui.menus.PositionAnalysisMenu;
import aiai.gui.menus.ReportsMenu;
import aiai.gui.menus.ResearchMenu;
import aiai.gui.menus.SettingsMenu;
import aiai.gui.menus.TuningMenu;
import aiai.gui.sidebar.TabbedSideBar;
import aiai.gui.utility.Scaling;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

import springutils.GuiGlobals;

public class MainWindow implements Runnable
{
    private static JMenuBar mainMenuBar;

    static JFrame frame;

	public void run()
	{
		createAndShowGUI();
	}
	
	/**
     * Common program setup method
     */
    private static void createAndShowGUI()
    {
        // Use look-and-feel provided window decorations
        javax.swing.JFrame.setDefaultLookAndFeelDecorated (true ) ;
        
        // Create and set up the window.
        frame = new JFrame("Ai Ai General Game Player");
        GuiGlobals.setDefaultDialogParent(frame);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // PAGE_AXIS stacks the content pane's children top to bottom, so the main panel added
        // first sits above the status bar added later.
        frame.getContentPane().setLayout(new BoxLayout(frame.getContentPane(), BoxLayout.PAGE_AXIS));
        
        // Add an icon for the application
        frame.setIconImage(Toolkit.getDefaultToolkit().getImage(ResourceUtilities.locateResource("/res/drawable/", Scaling.isScalingRequired() != ScaleFactor.NORMAL ? "icon128.png" : "icon.png")));
        
        // Now configure window size and position
        Dimension d = Environment.getScaledScreenResolution();
        int screenW = (int) d.getWidth();
    	int screenH = (int) d.getHeight();
    	
    	// Saved sizes win over the default of nine tenths of the screen, but never below 800x640;
    	// on a 1920x1080 screen with nothing saved this gives 1728x972.
    	int w = Math.max(800,  Context.get("formLastWidth", (int) (screenW * 0.9)));
    	int h = Math.max(640, Context.get("formLastHeight", (int) (screenH * 0.9)));
    	// The saved or centred position is clamped so the window's right and bottom edges stay on
    	// screen; with w=1728 on a 1920-wide screen the default x is 96, and a saved x of 1500 is
    	// cut to 192.
    	int x = Math.min(screenW-w, Math.max(0, Context.get("formLastX", (screenW-w)/2)));
        int y = Math.min(screenH-h, Math.max(0, Context.get("formLastY", (screenH-h)/2)));
        boolean maximise = Context.get("formLastMaximised", false);
    	
        // This creates an empty menubar
        mainMenuBar = new JMenuBar();
        frame.setJMenuBar(mainMenuBar);
        
        FileMenu.createMenu(mainMenuBar);   
        GameMenu.createMenu(mainMenuBar);        
        CategoriesMenu.createMenu(mainMenuBar);
        AIMenu.createMenu(mainMenuBar);
        SettingsMenu.createMenu(mainMenuBar);
        GameAnalysisMenu.createMenu(mainMenuBar);
        PositionAnalysisMenu.createMenu(mainMenuBar);
        ReportsMenu.createMenu(mainMenuBar);
        TuningMenu.createMenu(mainMenuBar);
        ResearchMenu.createMenu(mainMenuBar);
        DebugMenu.createMenu(mainMenuBar);
        HelpMenu.createMenu(mainMenuBar);
                
        // Create and set up the content pane.
        
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        frame.getContentPane().add(panel);
        // The domain view's height leaves room for the menu bar and the status bar that share the
        // frame's height.
        JPanel domainView = new DomainView(w*4/5, h-mainMenuBar.getHeight() - StatusBar.predictHeight());
        panel.add(domainView, BorderLayout.CENTER);
        
        // Add the tabbed sidebar
        Component tabbedSidebar = new TabbedSideBar(w/5);
        panel.add(tabbedSidebar, BorderLayout.LINE_END);
                
        // Now add in the status bar
        StatusBar statusBar = new StatusBar();
        frame.getContentPane().add(statusBar);
        
        // Set up controls and listeners
        try
        {
            // A failure while wiring controls or refreshing the view is only printed, so the
            // window is still sized and shown.
            DisplayController.enableDisableControls();
	        DisplayController.refreshView(""); 
	        setTitle(Context.getDomainWrapper().titleDescription());
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
        
        // Now show the resulting window
        frame.pack();
        
        // Use a factor of the screen's estimated size on either axis, and centre the form on the
        // screen, then maximise if the maximum state was set
        
        frame.setSize(w, h);
        frame.setLocation(x, y);
       	if (maximise)
       	{
       		frame.setExtendedState(frame.getExtendedState() | JFrame.MAXIMIZED_BOTH);
       	}
       	  
        // Stores the starting geometry and maximised flag right away, so the Context holds valid
        // values before any later move or resize.
        savePosition();
        
        frame.setVisible(true);
        frame.addWindowStateListener(new WindowStateListener()
        {
            public void windowStateChanged(WindowEvent we)
            {
                // If the main window is restored, make sure it is not too small to be useful
                if ((we.getNewState() & JFrame.MAXIMIZED_BOTH) != JFrame.MAXIMIZED_BOTH)
                {
                	int minW = 250 + Toolkit.getDefaultToolkit().getScreenSize().width/4;
                	int minH = 250 + Toolkit.getDefaultToolkit().getScreenSize().height/4;
                	
                    if (MainWindow.frame.getWidth() < minW || MainWindow.frame.getHeight() < minH)
                    {
                        MainWindow.frame.setSize(Math.max(minW, MainWindow.frame.getWidth()), Math.max(minH, MainWindow.frame.getHeight()));
                    }
                }
            }
        });
                
        // Key events are dispatched through this global hook before any focused component sees
        // them.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new DomainKeyEventDispatcher());
        Context.put("mainWindow", frame);
    }

    /**
     * Loads an icon from the classpath; if the resource is missing, it reports it and then tries
     * the same path as a file name.
     */
    protected static ImageIcon createImageIcon(String path)
    {
        URL imgURL = MainWindow.class.getResource(path);
        if (imgURL != null)
        {
            return new ImageIcon(imgURL);
        }
        else
        {
            System.err.println("Couldn't find image file: " + path);
            return new ImageIcon(path);
        }
    }
    
    /** Displays the given message in the window title bar / taskbar */
    public final static void setTitle(String contextDescription)
    {
    	// Calls made before createAndShowGUI has built the frame are silently ignored.
    	if (frame != null)
    	{    	
	    	// An empty or null description falls back to the general title without a context
	    	// suffix.
	    	if (contextDescription == null || contextDescription.isEmpty())
	        {
	    		frame.setTitle("Ai Ai 3.1.0.0 General Game Player");
	        }
	        else
	        {
	        	frame.setTitle("Ai Ai 3.1.0.0 - " + contextDescription);
	        }
	    }
    }
    
    /** Saves position and size of main window to Context */
    public final static void savePosition()
    {
        // Any maximised bit, horizontal or vertical, counts as maximised here.
        boolean isMax = (frame.getExtendedState() & JFrame.MAXIMIZED_BOTH) > 0;
        Context.put("formLastMaximised", isMax);

    	Point pos = frame.getLocation();
        Dimension dim = frame.getSize();
        
        // A maximised frame has the screen's bounds, so the restored geometry stored before is kept.
        if (!isMax)
        {
            Context.put("formLastX", (int) pos.getX());
            Context.put("formLastY", (int) pos.getY());
            Context.put("formLastWidth", (int) dim.getWidth());
            Context.put("formLastHeight", (int) dim.getHeight());
        }
        
        System.out.println("Saving coordinates: " + pos.toString() +
        		", dimension: " + dim.toString() + ", maximised state: " + isMax);
    }
}

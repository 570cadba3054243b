package aiai.gui;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.core.graphics.GlyphImages;
import aiai.core.graphics.IconDecorations;
import aiai.gui.actor.ActorManager;
import aiai.gui.menus.optionprovider.ai.AiOnlyOption;
import aiai.gui.menus.optionprovider.ai.HumansOnlyOption;
import aiai.gui.menus.optionprovider.ai.PlayPositionOption;
import aiai.gui.utility.ControlUtilities;
import aiai.gui.utility.Scaling;

import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;

/**
 * Manages controls that let a user designate the player they intend to play
 */
public class PlayerPositionManager 
{
	private static final Map<Integer, JRadioButtonMenuItem> menuItems = new HashMap<Integer, JRadioButtonMenuItem>();
	private static Map<Integer, JButton> toolbarItems = new HashMap<Integer, JButton>();
	private static Map<Integer, GlyphImages> toolbarGlyphs = new HashMap<Integer, GlyphImages>();
	
	public static void register(int side, JRadioButtonMenuItem menuItem) 
	{		
		// Registering the same key again replaces the earlier menu item.
		menuItems.put(side, menuItem);		
	}
	
	/**
	 * The button and its glyph are stored under the same key. updateUIs looks up a glyph for every
	 * toolbar key, so both must always be registered together.
	 */
	public static void register(int side, JButton toolbarItem, GlyphImages selectedImage) 
	{		
		toolbarItems.put(side, toolbarItem);
		toolbarGlyphs.put(side, selectedImage);
	}
	
	public static void addToMenu(JMenu playMenu) 
	{			
		ButtonGroup bg = Context.get("playerPositionGroup");
		// The previous selection's text is read from the old group before it is replaced. It can
		// then be restored on the rebuilt menu.
		String lastSelection = ControlUtilities.getRadioGroupSelection(bg);
			
		bg = new ButtonGroup();
	    Context.put("playerPositionGroup", bg);
	        
	    // Add the two default play position options
	    new HumansOnlyOption().addToMenu(playMenu);
	    new AiOnlyOption().addToMenu(playMenu);
		
	    // Add play positions up to the correct number of players for this game
	    Domain d = Context.getDomainWrapper().domain();
	    int N = d.numAgents();
	    
	    // Player positions are numbered 1..N for the current domain, alongside the human-only and
	    // AI-only entries.
	    for (int p=1; p<=N; p++)
	    {
	    	new PlayPositionOption(p).addToMenu(playMenu);
	    }
	    
	    // Now ensure something is selected
	    System.out.println("PlayerPositionManager: Last selection is " + lastSelection);
	    // Fallback order: the previous selection, then the stored "playerPositionGroupSelection",
	    // then player one.
	    if (!ControlUtilities.setRadioGroupSelection(bg, lastSelection, false))
	    {
	    	final String selection = Context.get("playerPositionGroupSelection");
	    	System.out.println("PlayerPositionManager: Can't find " + lastSelection + " will use " + selection + " instead");
	        if (!ControlUtilities.setRadioGroupSelection(bg, selection, true))
	        {
	        	System.out.println("PlayerPositionManager: give up; ready player one!");
	        	// If you can't find anything else, fall back on player one
	        	ControlUtilities.setRadioGroupSelection(bg, new PlayPositionOption(1).displayName(), true);
	        }
	    }
	}
			
	public static void addToTools(JToolBar jtb) 
	{
		JButton newButton;
		
		newButton = makeNavigationButton(GlyphImages.PLAY_FIRST, "PLAY_FIRST", "Play first", "Play first", new PlayPositionOption(1).toListener());
        jtb.add(newButton);
        register(1, newButton, GlyphImages.PLAY_FIRST);
        
        newButton = makeNavigationButton(GlyphImages.PLAY_SECOND, "PLAY_SECOND", "Play second", "Play second", new PlayPositionOption(2).toListener());
        jtb.add(newButton);
        register(2, newButton, GlyphImages.PLAY_SECOND);
        
        newButton = makeNavigationButton(GlyphImages.ALL_AI, "AI vs AI", "AI vs AI", "AI vs AI", new AiOnlyOption().toListener());
        jtb.add(newButton);
        register(0, newButton, GlyphImages.ALL_AI);
                
        newButton = makeNavigationButton(GlyphImages.ALL_HUMAN, "Human vs Human", "Human vs Human", "Human vs Human", new HumansOnlyOption().toListener());
        jtb.add(newButton);
        register(-1, newButton, GlyphImages.ALL_HUMAN);        
	}
	
	public static JButton makeNavigationButton(GlyphImages imageName,
	        String actionCommand,
	        String toolTipText,
	        String altText,
	        ActionListener actionListener)
	{
	    //Create and initialize the button.
	    JButton button = new JButton();
	    button.setActionCommand(actionCommand);
	    button.setToolTipText(toolTipText);
	    button.addActionListener(actionListener);
	    
	    button.setIcon(imageName.toIcon(Scaling.isScalingRequired(), IconDecorations.NONE));
	
	    return button;
	}
	
	/**
	 * Update both the radio button group used for play position and the
	 * highlighted button on the toolbar, to match the selection in the argument
	 */
	public static void updateUIs(int side)
	{
		// Handle menu item selection
        ButtonGroup bg = Context.get("playerPositionGroup");
        JRadioButtonMenuItem selection = menuItems.get(side);
        
        if (bg != null && selection != null)
        {
        	ControlUtilities.setRadioGroupSelection(bg, selection.getText(), false);
        }
        
		// Handle toolbar button selection
        for (Map.Entry<Integer, JButton> item : toolbarItems.entrySet())
        {
        	GlyphImages image = toolbarGlyphs.get(item.getKey());
        	// Exactly the button whose key equals side is highlighted, and all the others are
        	// lowlit. A side with no toolbar button, such as player 3, leaves every button lowlit.
        	Icon newIcon = image.toIcon(Scaling.isScalingRequired(), item.getKey() == side ? IconDecorations.HIGHLIGHT : IconDecorations.LOWLIGHT);
        	
        	item.getValue().setIcon(newIcon);
        }
	}
	
	/** Called when there is a change in who plays each side, to update the
	 * play position controls accordingly.
	 */
	public static void aiChange()
	{	
		Domain d = Context.getDomainWrapper().domain();
	    int N = d.numAgents();
	    
	    int firstHuman = -1, humanCount = 0;
	    
	    for (int p=1; p<=N; p++)
	    {
	        if (ActorManager.aiForPlayer(p).isHuman())
	        {
                if (firstHuman < 0)
                {
                	firstHuman = p;
                }
                
	        	humanCount++;
	        }
	    }
	    
	    // Now update the appearance, according to what we found
	    int selection = 0;
	    // No humans maps to 0 and a single human maps to that player's number. Two or more humans
	    // map to -1, matching the register keys.
	    switch (humanCount)
	    {
		    case 0: // All AI
		    	selection = 0;
		    	break;
		    	
		    case 1: // One human
		    	selection = firstHuman;
		    	break;
		    	
		    default: // Two (or more, in theory) humans
		    	selection = -1;
		    	break;
	    }
	    	    
	    updateUIs(selection);
	}
}

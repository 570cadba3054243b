/*
 * Each constant describes one boolean setting that is shown as a checkbox menu item. Its current
 * value comes from Context under the constant's key, with the constant's own default used as the
 * fallback. addToMenu skips entries whose access type is not accessible, registers the mnemonic in
 * the shared registry that CommonOptionProvider keeps, and attaches a listener from
 * Listeners.setToggle built from the key and the rerender flag. The persist flag is only stored
 * and exposed through isPersist.
 */
package aiai.gui.menus.optionprovider;

import aiai.Context;
import aiai.core.utility.FileUtils;
import aiai.gui.utility.Listeners;

import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.KeyStroke;

public enum ToggleOption implements OptionProvider 
{
	/**
	 * Arguments, in order: display name, tooltip, default value, rerender flag, Context key,
	 * access type, mnemonic, icon path, persist flag. This differs from the order of the field
	 * declarations, so match positions against the constructor.
	 */
	LogAllPlays("Log All Plays", "Log all plays to file for later analysis", false, false, "logAllPlays", OptionAccessType.NEVER, 'A', null, true),
	AutoForcedMove("Make Forced Moves Automatically", "If only one move is available from a position, should the GUI play it automatically?", false, false, "autoMoveWhenForced", OptionAccessType.ALWAYS, 'F', null, true),
	/**
	 * NO_MNEMONIC is 0. verifyMnemonic turns any code of 0 or less into -1, so this item gets no
	 * mnemonic.
	 */
	AutoForcedPass("Make Forced Passes Automatically", "If only one move is available from a position, and it is a pass, should the GUI play it automatically?", true, false, "autoMoveWhenForcedPass", OptionAccessType.ALWAYS, CommonOptionProvider.NO_MNEMONIC, null, true),
	AutoRandom("Make Random Moves Automatically", "If the next move is random, should the GUI play it automatically?", true, false, "autoMoveWhenRandom", OptionAccessType.ALWAYS, CommonOptionProvider.NO_MNEMONIC, null, true),
	/**
	 * These three "hopeless/inevitable" entries are the only ones built with persist set to false.
	 */
	PassWhenHopeless("Pass when hopeless", "If the AI finds no chance of winning, and pass is an option, then pass.", false, false, "passWhenHopeless", OptionAccessType.NEVER, CommonOptionProvider.NO_MNEMONIC, null, false),
	ResignWhenHopeless("Resign when hopeless", "If the AI finds no chance of winning, resign immediately.", false, false, "resignWhenHopeless", OptionAccessType.NEVER, CommonOptionProvider.NO_MNEMONIC, null, false),
	PassWhenInevitable("Pass when victory is inevitable", "If the AI finds pass is a win, pass in preference to other moves.", false, false, "passWhenInevitable", OptionAccessType.NEVER, CommonOptionProvider.NO_MNEMONIC, null, false),
	AutoAiMove("AI Moves Automatically", "After a player move, should the AI will play without prompting?", true, false, "autoMoveForAI", OptionAccessType.ALWAYS, 'M', null, true),
	ShowBoardLabels("Show Board Labels", "Show board labels around the edge of the board?", false, true, "showBoardLabels", OptionAccessType.ADVANCED, 'L', null, true),
	ShowAdjacencies("Show Adjacencies", "Show connections between board locations?", false, true, "showAdjacencies", OptionAccessType.GAME_DEV, 'J', null, true),
	ShowPlayerSides("Show Sides", "Show player sides, e.g. for connection games?", false, true, "showPlayerSides", OptionAccessType.ADVANCED, 'S', null, true),
	ShowHandicaps("Show Handicaps", "Show handicap spots (go)?", false, true, "showHandicapPoints", OptionAccessType.ADVANCED, CommonOptionProvider.NO_MNEMONIC, null, true),
	ShowBoard("Show Board", "Show the board layer?", true, true, "showBoard", OptionAccessType.ADVANCED, 'B', null, true),
	ShowInnerBoardLabels("Show Inner Labels", "Show board label in every board location?", false, true, "showInnerBoardLabels", OptionAccessType.ADVANCED, 'I', null, true),
	ShowGrid("Show Grid", "Show grid lines (cell outlines)?", true, true, "showGrid", OptionAccessType.ADVANCED, 'G', null, true),
	ShowOrder("Show Order", "Show move order if enabled - may not make sense in all games", false, true, "showOrder", OptionAccessType.GAME_DEV, 'O', null, true),
	ShowHoverText("Show Hover", "Show available moves when hovering over a piece (restart required)", false, false, "showHoverText", OptionAccessType.NEVER, CommonOptionProvider.NO_MNEMONIC, null, true),
	ShowLast("Highlight Last Move", "Highlight last move from/to squares if enabled - may not make sense in all games", false, true, "highlightPrevious", OptionAccessType.ALWAYS, 'H', null, true),
	ShowAvailableFromPos("Highlight Moves from Position", "Click and hold on a position to see available moves", false, true, "highlightMovesFromPos", OptionAccessType.ADVANCED, CommonOptionProvider.NO_MNEMONIC, null, true),
	ShowAvailable("Show Available Moves", "Highlight available moves.", true, true, "highlightAvailableMoves", OptionAccessType.ALWAYS, CommonOptionProvider.NO_MNEMONIC, null, true),
	DragAndDrop("Animate drag and drop of moving pieces.", "", true, false, "highlightDragAndDrop", OptionAccessType.ALWAYS, CommonOptionProvider.NO_MNEMONIC, null, true),
	FlipView("Flip View", "", false, true, "flipView", OptionAccessType.ALWAYS, CommonOptionProvider.NO_MNEMONIC, null, true),
	ShowHistory("Show History", "If enabled, show historical moves in feedback panel.", false, false, "ShowHistory", OptionAccessType.ADVANCED, CommonOptionProvider.NO_MNEMONIC, null, true),
	ShowRules("Show Rules", "If enabled, show rules in feedback panel.", false, false, "ShowRules", OptionAccessType.ADVANCED, CommonOptionProvider.NO_MNEMONIC, null, true),
	ShowSearchTable("Show Search Table", "If enabled, show search table in feedback panel.", false, false, "ShowSearchTable", OptionAccessType.ADVANCED, CommonOptionProvider.NO_MNEMONIC, null, true),
	ShowSearchTree("Show Search Tree", "If enabled, show search tree in feedback panel.", false, false, "ShowSearchTree", OptionAccessType.ADVANCED, CommonOptionProvider.NO_MNEMONIC, null, true),
	ShowABFeedback("Show AB Feedback", "If enabled, show Alpha beta search feedback in feedback panel.", false, false, "ShowABFeedback", OptionAccessType.AI_DEV, CommonOptionProvider.NO_MNEMONIC, null, true),
	SaveConfigOnExit("Save Config on Exit", "Save current state on exit?", true, false, "saveConfigOnExit", OptionAccessType.NEVER, 'C', null, true);


    /**
     * All fields are final and set once per constant, so every constant is immutable.
     */
    private final String key, displayName, tooltip;
    private final OptionAccessType type;
    private final boolean defaultValue, rerender, persist;
    private final String iconPath;
	private final char mnemonic;
    
	private ToggleOption(
			String displayName, String tooltip, boolean defaultValue, boolean rerender,
			String key, OptionAccessType type, char mnemonic, String iconPath, boolean persist)
	{
		this.key = key;
		this.displayName = displayName;
		this.tooltip = tooltip;
		this.type = type;
		this.defaultValue = defaultValue;
		this.rerender = rerender;
		this.mnemonic = mnemonic;
		this.iconPath = iconPath;	
		this.persist = persist;
	}


	// All the Icons are optional for this case
	@Override public Icon largeIcon() { return null; }
	@Override public String displayName() { return displayName; }
	@Override public OptionAccessType accessLevel() { return type; }
	@Override public char mnemonic() { return mnemonic; }
	/**
	 * Always null. This overrides the letter-based default a CommonOptionProvider would derive
	 * from the mnemonic, so addToMenu never sets an accelerator here.
	 */
	@Override public KeyStroke accelerator() { return null; }

    /**
     * Loads the icon again on every call. A null path or an IOException gives null. Every constant
     * currently passes a null path, so this returns null.
     */
    @Override
    public Icon icon() 
    {
    	if (iconPath == null)
    		return null;
		
		try {
			return new ImageIcon(FileUtils.loadResFile(iconPath));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
    
	@Override public String tooltip() { return tooltip; }
    /**
     * This key is used both to read the value in getValue and to build the toggle listener, so it
     * must stay the same for the two uses.
     */
    public String keyName() { return key; }
    public boolean defaultValue() { return defaultValue; }
	

	/**
	 * Passes the constant's rerender flag as the redraw argument, with no message.
	 */
	@Override
	public boolean addToMenu(JMenu menu)
	{
		return addToMenu(menu, rerender, null);
	}


	/**
	 * For example, AutoForcedMove added to a menu titled "Options" registers the key "Options-F".
	 * Adding it again under the same display name is accepted. If a different option already holds
	 * that key, the stack trace is printed and -1 comes back, so the item is still added, just
	 * without a mnemonic.
	 */
	protected boolean addToMenu(JMenu menu, boolean redrawDomain, String message)
	{
		// This check runs before verifyMnemonic, so hidden options never reserve a mnemonic letter
		// in the shared registry.
		if (! type.isAccessible())
			return false;
		
		JCheckBoxMenuItem     item = new JCheckBoxMenuItem(displayName);
		KeyStroke keystroke = accelerator();
		if (keystroke != null)
			item.setAccelerator(keystroke);

		int mn = CommonOptionProvider.verifyMnemonic(displayName(), menu.getText(), this.mnemonic); // register user mnemonic
		if (mn > 0) {
			item.setMnemonic((char) mn);
		}

		// The selection is set before the item listener is attached, so setting the initial state
		// does not notify the toggle listener.
		item.setSelected(getValue());
		item.addItemListener(Listeners.setToggle(keyName(), redrawDomain, message));
		menu.add(item);
		return true;
	}
	
	/**
	 * Reads the live value from Context each time, so it reflects changes made after the item was
	 * built.
	 */
	public boolean getValue()
	{
		return Context.get(keyName(), defaultValue());
	}

	public boolean isPersist() { return persist; }
}

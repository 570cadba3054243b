package aiai.gui.menus.optionprovider;

import aiai.core.utility.json.JSONUtilities;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;
import aiai.gui.dialogue.AiSelectionDialog;
import aiai.gui.utility.Workers;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import search.AlphaBeta;

/** 
 * Partial implementation of OptionProvider interface 
 */

public abstract class CommonOptionProvider implements OptionProvider 
{
	// Ensure that we don't use an accelerator key accidentally twice. Also could do mnemonics
	private static final Map<String,String> accelerators = new TreeMap<String,String>(); // stroke, name
	/**
	 * Keyed by menu text, "-" and the mnemonic char, e.g. "View-G"; the value is the display name.
	 * Like accelerators, this map is static and shared by every provider for the whole run.
	 */
	private static final Map<String,String> mnemonics = new TreeMap<String,String>(); // menu-char, name

	// XXX avoid this
	public static Map<String, Object> fixedABDefaults(int depth)
	{
		// Overrides the time limit with -1.0 and fixes searchDepth to depth, keeping the other
		// AlphaBeta defaults.
		Map<String,Object> defaults = new AlphaBeta().defaults();
		
		JSONUtilities.setParameter(defaults, "maxSearchSecs", -1.0);
		JSONUtilities.setParameter(defaults, "searchDepth", depth);

		return defaults;
		
	}
	
	/** Convert AIAI BackgroundAction to ActionListener */
	public ActionListener toListener(final String label, final Workers.BackgroundAction action)
	{
		// A null action gives a null listener, and addToMenu() leaves an item with no listener out
		// of the menu.
		if (action == null)
			return null;
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The worker is looked up by label on every click and handed the action again
				// before each execute().
				final Workers.BackgroundWorker worker = Workers.getWorker(label);
				worker.setBackgroundAction(action);
				worker.execute();
			}
		};
	}

	/** Case when we don't need to call a background worker thread. */
	public abstract ActionListener toListener();
	
	
	/** What restriction applies to this action */
	@Override
	public OptionAccessType accessLevel() { return OptionAccessType.ALWAYS; }
	
	/** Verify accelerator is not already in use (Called from addToMenu().) */
	public static final KeyStroke verifyAccelerator(String displayName, KeyStroke recommended)
	{
		try
		{
			if (recommended == null)
				return null;
			String b =  recommended.toString();
	
			// Only an exact ALT modifier is rejected; ALT combined with other modifiers passes.
			if (recommended.getModifiers() == InputEvent.ALT_MASK)
				throw new IllegalArgumentException("Accelerator " + b + " uses ALT");
			
			if (accelerators.containsKey(b))
			{
				String code = accelerators.get(b);
				// The same display name may claim its own stroke again, so building a menu twice
				// does not fail.
				if (!code.equals(displayName)) // re-use is fine
					throw new IllegalArgumentException("Accelerator [" + b + "] for " + displayName + " already in use by " +  code + ": " + accelerators.toString());
			}
			accelerators.put(b, displayName);
			return recommended;
		}
		catch (Exception e)
		{
			// Any conflict is printed and the item simply gets no accelerator, so one clash never
			// stops the menu being built.
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Returns the live map, so changes made through it affect later conflict checks.
	 */
	public static Map<String, String> getAccelerators()
	{
		return accelerators;
	}
	
	public static Map<String, String> getMnemonics()
	{
		return mnemonics;
	}

	
	/** Verify this accelerator is not already in use (Called from addToMenu().) */
	public final KeyStroke verifyAccelerator(KeyStroke recommended)
	{
		return verifyAccelerator(displayName(), recommended);
	}

	public final static char NO_MNEMONIC = 0;
	
	public static final int verifyMnemonic(String displayName, String menuName, int code)
	{
		try
		{
			// Covers NO_MNEMONIC; -1 tells callers there is no mnemonic.
			if (code <= 0)
				return -1;
			// The key includes the menu text, so the same letter may be reused in different menus.
			// Upper and lower case count as different keys.
			String key = menuName + "-" + ((char) code);
			
			if (mnemonics.containsKey(key))
			{
				String recorded = mnemonics.get(key);
				if (!recorded.equals(displayName)) // re-use is fine
					throw new IllegalArgumentException("Mnemonic [" + key + "] for " + displayName + " already in use by " +  recorded + ": " + mnemonics);
			}
			mnemonics.put(key, displayName);
			return code;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}
	
	
	/** Verify mnemonic is not in use in the same menuName. */
	public final int verifyMnemonic(String menuName, int recommended)
	{
		return verifyMnemonic(displayName(), menuName, recommended);
	}


	protected JMenuItem menuItem;

	/** Create and add a menu item to a menu */
	@Override
	public boolean addToMenu(JMenu menu)
	{
		// Access and listener are checked before anything is registered, so hidden or inert items
		// claim no mnemonic or accelerator.
		if (!accessLevel().isAccessible())
			return false;
		
		ActionListener l = toListener();
		if (l == null)
			return false;
		
		// On a conflict, -1 comes back and the item is still added, just without a mnemonic.
		int accessibleKey = verifyMnemonic(menu.getText(), mnemonic()); // register mnemonic
		menuItem = new JMenuItem(displayName(), accessibleKey);
		// By default the accelerator comes from mnemonic(), e.g. 'G' becomes menu-shortcut+G.
		KeyStroke s = verifyAccelerator(accelerator()); // verify unavailable accelerators
		if (s != null)
			menuItem.setAccelerator(s);

		Icon i = icon();
		if (i != null)
			menuItem.setIcon(i);
		String tooltip = tooltip();
		if (tooltip != null)
			menuItem.setToolTipText(tooltip);

		menuItem.addActionListener(l);
		menu.add(menuItem);
		return true;
	}


	// Default to no icon
	@Override 
	public Icon icon() {return null;}
	
	// Default to no large icon
	@Override 
	public Icon largeIcon() {return null;}

	
	/** Key combined with the platform's menu shortcut modifier */
    public static KeyStroke osAccelerator(char c)
    {
    	Toolkit t = Toolkit.getDefaultToolkit();
    	// The char widens to the int key-code overload, so letters must be upper case: 'G' equals
    	// VK_G, while 'g' is a different key code.
    	return KeyStroke.getKeyStroke(c, t.getMenuShortcutKeyMask());
    }
    
    /**
     * For keys with no letter, pass a VK_ code such as VK_F5.
     */
    public static KeyStroke osAcceleratorExtended(int keycode)
    {
    	Toolkit t = Toolkit.getDefaultToolkit();
    	return KeyStroke.getKeyStroke(keycode, t.getMenuShortcutKeyMask());
    }
    
    /** Key combined with the platform's menu shortcut modifier plus shift */
	public static KeyStroke osAccelerator2(char c)
    {
    	Toolkit t = Toolkit.getDefaultToolkit();
    	return KeyStroke.getKeyStroke(c, t.getMenuShortcutKeyMask() | InputEvent.SHIFT_DOWN_MASK);
    }

	
	/** Default to letter from mnemonic() */
	@Override
	public KeyStroke accelerator()
	{
		char m = mnemonic();
		// char is unsigned, so this is true only for NO_MNEMONIC.
		if (m <= 0)
			return null;
		return CommonOptionProvider.osAccelerator(m);
	}

	/** Nothing by default. */
	@Override
	public String tooltip() {return null;}
	
	/** Get the Artificial Intelligence actor from user. */
	public static ActorInterface requestAI()
	{
		AiSelectionDialog aiDlg = new AiSelectionDialog(-1, ActorManager.defaultActor(), false);
		aiDlg.setVisible(true);
		// The result is read as soon as setVisible(true) returns.
		return aiDlg.updatedActor;
	}

}

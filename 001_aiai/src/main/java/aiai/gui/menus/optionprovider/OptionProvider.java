package aiai.gui.menus.optionprovider;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.KeyStroke;

/** An OptionProvider is an object that provides enough information to
 * produce a menu option, toggle, or whatever.
  */
 
public interface OptionProvider 
{
	public String displayName(); 
	public String tooltip();

	public KeyStroke accelerator();
	
	/**
	 * NO_MNEMONIC (0) means none; the default accelerator is also derived from this char.
	 */
	public char mnemonic();
	
 	public Icon icon();
 	public Icon largeIcon();
 
 	/** Create and add a menu item to a menu, or not, since we may not have cause 
 	 * @param menu to which to add
 	 * @return true if we have added to menu
 	 */
 	public boolean addToMenu(JMenu menu);

	/**
	 * addToMenu() implementations add nothing when this level is not accessible.
	 */
	public OptionAccessType accessLevel();
}

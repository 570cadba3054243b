/*
 * Toggles whether the current domain file is a favourite, stored as a boolean under its relative
 * filename in the user Preferences node for this package. The listener flips that flag and then
 * calls refresh. refresh reads the flag back, updates the menu item text and the status-bar button
 * icon and tooltip found in Context, and then asks CategoriesMenu to refresh its favourites.
 * addToMenu stores the menu item in Context under the key refresh looks up, and ties its enabled
 * and visible state to whether the domain is parameterised.
 */
package aiai.gui.menus.optionprovider.categories;

import aiai.Context;
import aiai.core.graphics.GlyphImages;
import aiai.core.graphics.IconDecorations;
import aiai.core.utility.FileUtils;
import aiai.gui.menus.CategoriesMenu;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.Scaling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class AddRemoveFavourite extends CommonOptionProvider {

	public String displayName() {
		return "Add/Remove from favourites";
	}

	public char mnemonic() {
		return 0;
	}

	public OptionAccessType accessLevel() {
		
		return OptionAccessType.ALWAYS;
	}

	public ActionListener toListener() 
	{
		return new ActionListener() 
		{
			
			public void actionPerformed(ActionEvent e) {
				try
				{
					
					// add/remove the name
					String name = FileUtils.relativeFilename(Context.getDomainWrapper().getFileName());
					// getClass() here is the anonymous listener class, which belongs to this
					// package. It therefore reaches the same Preferences node that refresh opens
					// through AddRemoveFavourite.class.
					if (Preferences.userNodeForPackage(getClass()).getBoolean(name,false))
					{
						// The key is removed rather than set to false, so it later reads back
						// through the default of false.
						Preferences.userNodeForPackage(getClass()).remove(name);
					}
					else
					{
						Preferences.userNodeForPackage(getClass()).putBoolean(name,true);
					}
					// refresh
					refresh();
	    		}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		};
	}
	
	public static void refresh()
	{
		try
		{
			String name = FileUtils.relativeFilename(Context.getDomainWrapper().getFileName());
			boolean isFavourite = Preferences.userNodeForPackage(AddRemoveFavourite.class).getBoolean(name,false);

			
			String altText = (isFavourite)?"Remove from favourites":"Add to favourites";
			GlyphImages glyph = (isFavourite)?GlyphImages.FAVOURITE:GlyphImages.NOT_FAVOURITE;
			
			// Either component may be missing from Context, and each missing one is skipped.
			JMenuItem item = (JMenuItem)Context.get("menuItemFavourite");
			if (item != null)
			{
				item.setText(altText);
			}
			
			JButton button = (JButton)Context.get("statusBarFavourite");
			if (button != null)
			{
				button.setIcon(glyph.toIcon(Scaling.isScalingRequired(), IconDecorations.NONE));
				button.setToolTipText(altText);
			}
			
			// and refresh the menu
			CategoriesMenu.refreshFavourites();
			
		}
		catch (Exception ex) { ex.printStackTrace(); }


	}
		
	@Override
	public boolean addToMenu(JMenu menu) {
		// Nothing is registered in Context when the superclass declines to add the item.
		if (!super.addToMenu(menu)) return false;
		
		Context.put("menuItemFavourite", menuItem);
		if (menuItem != null)
		{
			// The item is enabled and shown only for parameterised domains, so it is disabled and
			// hidden for the rest.
			menuItem.setEnabled(Context.getDomainWrapper().isParameterised());
		}
		if (menuItem != null)
		{
			menuItem.setVisible(Context.getDomainWrapper().isParameterised());
		}
		
		return true;
	}
	


}

package aiai.gui.utility;

import aiai.core.swing.StandardDialogs;

import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import search.Search;
import search.SearchUtils;

/**
 * Support for specialised dialogs.
 *
 */
public final class ExtraDialogs {

	/**
	 * Open a file selection dialog with the specified extension filter.
	 * 
	 * @param parent - parent JFrame dialog will be associated with
	 * @param isOpen - if true, prompt for open. Otherwise prompt for save.
	 * @param description - short text describing overall file type
	 * @param extensions - valid extension names
	 * @return path of file created / selected
	 */
	public static final String selectFile(JFrame parent, boolean isOpen, String description, String... extensions) {
		// The GUI scale factor is passed on so the dialog matches the rest of the interface.
		return StandardDialogs.selectFile(Scaling.scaleFactor(), parent, isOpen, description, extensions);
	}

	/**
	 * Open a file selection dialog with the specified extension filter.
	 * 
	 * @param parent - parent JFrame dialog will be associated with
	 * @param isOpen - if true, prompt for open. Otherwise prompt for save.
	 * @param path - default [parent] directory to use
	 * @param description - short text describing overall file type
	 * @param extensions - valid extension names
	 * @return path of file created / selected
	 */
	public static final String selectFile(JFrame parent, boolean isOpen, File path, String description, String... extensions) {
		return StandardDialogs.selectFile(Scaling.scaleFactor(), parent, isOpen, path, description, extensions);
	}
	
	/**
	 * Prompt for the name of a search
	 * @param parent source frame
	 * @return search name (if AI selected), else null
	 */
	public static final String promptForSearch(JFrame parent) {
		// At least one search class must be listed: prompts[0] is used as the default choice and
		// throws on an empty list.
		List<Class<? extends Search>> ais = SearchUtils.listAllSearches();
		String[] prompts = new String[ais.size()];
		for (int i = 0; i < ais.size(); i++) {
			Class<? extends Search> c = ais.get(i);
			// Canonical names are offered, so the result is a class name and not a Search
			// instance.
			prompts[i]  = c.getCanonicalName();
		}
		// JOptionPane returns null when the dialog is cancelled, so callers must handle null.
		return (String)JOptionPane.showInputDialog(parent, "Select a class to describe",
				"Select class",JOptionPane.PLAIN_MESSAGE, null,prompts, prompts[0]);
	}
}

package aiai.core.swing;

import aiai.core.utility.FileUtils;

import java.awt.Dimension;
import java.io.File;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Useful Swing things which are not already classes elsewhere.
 */
public final class StandardDialogs
{
	/**
	 * Select a file, defaults the directory to the app root.
	 * @param scaleFactor Size of requester.
	 * @param parent Parent dialogue
	 * @param isOpen Open or save interaction
	 * @param description Description for the type of file
	 * @param extensions List of suffixes desired for the file
	 * @return The absolute name of the chosen file, or null on cancel.
	 */
	public static final String selectFile(final double scaleFactor, final JFrame parent, 
			final boolean isOpen,
			final String description,
			final String ... extensions)
	{
		// extensions[0] is appended to the app location as a folder name, so at least one
		// extension is required. If that folder is missing, the chooser opens at the app location
		// itself.
		final String baseFolder = FileUtils.getAppLocation();
        String mglFolder = baseFolder + extensions[0];
        final File testFile = new File(mglFolder);
        if (!testFile.exists())
        {
        	mglFolder = baseFolder;
        }
        return selectFile(scaleFactor, parent, isOpen, new File(mglFolder),description, extensions);
	}
	
	/**
	 * Select a file, specify the directory
	 * @param scaleFactor Size of requester.
	 * @param parent Parent dialogue
	 * @param isOpen Open or save interaction
	 * @param path Path to look for files at
	 * @param description Description for the type of file
	 * @param extensions List of suffixes desired for the file
	 * @return The absolute name of the chosen file, or null on cancel.
	 */
	public static final String selectFile(final double scaleFactor, final JFrame parent,
			final boolean isOpen,
			final File path,
			final String description,
			final String ... extensions)
	{
		final JFileChooser dlg = new JFileChooser(path);
		// Scales an 800×600 base size, truncating. For example, scaleFactor 1.5 gives 1200×900.
		dlg.setPreferredSize(new Dimension((int)(800*scaleFactor),(int)(600*scaleFactor)));
		final FileFilter filter = new FileNameExtensionFilter(description, extensions);
		dlg.setFileFilter(filter);
		final int response;
		if (isOpen)
		{
			response = dlg.showOpenDialog(parent);
		}
		else
		{
			response = dlg.showSaveDialog(parent);
		}
		if (response==JFileChooser.APPROVE_OPTION)
		{
			return dlg.getSelectedFile().getAbsolutePath();
		}
		return null;
	}
	
	/**
	 * Allow the user to select a string from a list.
	 * @param parent Owner window.
	 * @param description Description of what we want her to choose.
	 * @param list The list of options to select from.
	 * @return The chosen item, or null in case of cancel
	 */
	public static final String selectString(final JFrame parent, final String description, final String ... list)
	{
		// list[0] is the preselected entry, so list must not be empty. The result is null on
		// cancel.
		return (String)JOptionPane.showInputDialog(parent,description,"Select item",
	            JOptionPane.PLAIN_MESSAGE,
	            null,
	            list,
	            list[0]);
	}
	
	/**
	 * Prompt for a number of threads
	 * @param parent  Owner window.
	 * @return Number of threads requested, or -1 in case of cancel.
	 */
	public static final int getThreads(final JFrame parent)
	{
		// With one processor there is no prompt and the result is 1.
		final int processors = Runtime.getRuntime().availableProcessors();
		int choice = 1;
		if (processors>1)
		{
			// Entry i offers i+1 threads. With 4 processors this gives "Single threaded", "2
			// threads", "3 threads", "Max (4)".
			final String[] prompts = new String[processors];
			// With 2 processors this loop does not run, and only the first and last entries exist.
			for (int i=1;i<processors-1;++i)
			{
				prompts[i] = (i+1)+" threads";
			}
			prompts[0] = "Single threaded";
			prompts[processors-1] = "Max ("+processors+")";
			final String s = (String)JOptionPane.showInputDialog(parent,"Select a number of threads from the list:","Select threads",
		            JOptionPane.PLAIN_MESSAGE,
		            null,
		            prompts,
		            prompts[0]);
			if (s==null) return -1;
			// Maps the chosen text back to its index, so the prompts must be distinct. Index 2
			// gives 3 threads.
			final int selection = Arrays.asList(prompts).indexOf(s);
			choice = selection + 1;
		}
		return choice;
	}
	
	/**
	 * Prompt for a unicode character
	 * @param parent owner window
	 * @return The unicode value of a character or -1 in case of cancel
	 * @throws NumberFormatException if just numbers are incorrectly formated.
	 */
	public static final int getUnicode(final JFrame parent) throws NumberFormatException
	{
		final String s = JOptionPane.showInputDialog(parent,"Please enter one unicode character / unicode value (decimal) / hex value prefixed with 0x");
		if (s==null) return -1;
		// The "0x" prefix is case-sensitive. For example, "0x41" gives 65.
		if (s.startsWith("0x"))
		{
			return Integer.parseInt(s.substring(2),16);
		}
		// Two or more code points are read as decimal, so "65" gives 65. A character stored as a
		// surrogate pair is one code point and is taken literally below.
		if (s.codePointCount(0, s.length())>1)
		{
			return Integer.parseInt(s);
		}
		// A single code point is taken literally, so "7" gives 55, its code point, not 7.
		return s.codePointAt(0);
	}
	
	/**
	 * Prompt for an integer
	 * @param parent owner window
	 * @param base Initial / default value to return.
	 * @param prompt Prompt to show in the popup
	 * @param initialValue Suggested initial value to suggest to the prompt.
	 * @return a hex or decimal value or the value passed as base if cancelled.
	 * @throws NumberFormatException if just numbers are incorrectly formated.
	 */
	public static final int getInt(final JFrame parent, final int base, final String prompt, final String initialValue) throws NumberFormatException
	{
		final String s = JOptionPane.showInputDialog(parent,prompt,initialValue);
		// Cancel returns base. base is not shown as the prompt's default.
		if (s==null) return base;
		// Only a lowercase "0x" selects hex. "0X1F" goes to the decimal parse and throws
		// NumberFormatException.
		if (s.startsWith("0x"))
		{
			return Integer.parseInt(s.substring(2),16);
		}
		return Integer.parseInt(s);
	}
	
	/**
	 * Prompt for an integer
	 * @param parent owner window
	 * @param base Initial / default value to return.
	 * @param prompt Prompt to show in the popup
	 * @return the value passed as base if cancelled, or hex or decimal value
	 * @throws NumberFormatException if just numbers are incorrectly formated.
	 */
	public static final int getInt(final JFrame parent, final int base, final String prompt) throws NumberFormatException
	{
		final String s = JOptionPane.showInputDialog(parent, prompt);
		// Cancel returns base. Blank or non-numeric input throws rather than falling back to base.
		if (s==null) return base;
		if (s.startsWith("0x"))
		{
			return Integer.parseInt(s.substring(2),16);
		}
		return Integer.parseInt(s);
	}
	
	/**
	 * Prompt for a string
	 * @param parent Parent window
	 * @param description Description to show
	 * @param initialValue Initial value to show if given
	 * @return The chosen item, or null in case of cancel
	 */
	public static final String promptForString(final JFrame parent, final String description, final String initialValue)
	{
		// Returns null on cancel. An OK with an empty field returns an empty string, not null.
		return JOptionPane.showInputDialog(parent, description, initialValue);
	}
}

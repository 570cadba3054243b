/*
 * Fixed startup problems, each with a dialog title and message, which displayMessage shows as an
 * error dialog. Main picks the constant that matches what its checks found.
 */
package aiai;

import aiai.core.utility.Environment;

import javax.swing.JOptionPane;

import springutils.GuiGlobals;

public enum StartupErrors	// Errors that prevent Ai Ai operating properly
{
	NO_CONFIG("Ai Ai Startup Error",
			"Ai Ai cannot load a configuration file (default.mgc).  This may mean you are trying to run from within the .zip file!\n\n" +
			"- Please make sure you have unzipped the \"ai ai.zip\" file with the folder structure intact.\n" +
			"- Please make sure all files in the extracted \"ai ai\" folder have suitable permissions.\n\n" +
				"If the problems persist, please email developer@contact.example" ),
	/**
	 * The heap size in this text is read once, when the enum constants are initialised.
	 */
	LOW_MEMORY("Low memory mode",
			"For optimal performance, Ai Ai requires at least " + Environment.getPreferredHeapspace() + "mb of heap space\n" +
			"Trying to run with low memory settings, but no promises.  In future, please run from the command line with the following settings:\n" +
			"java -jar -Xmx" + Environment.getPreferredHeapspace() + "m \"ai ai.jar\""),
	WRONG_VERSION("Old Java Version",
			"Ai Ai requires java version 8 or later.  You can download it from https://java.com/en/download/.\n\n" +
			"Note: Ai Ai will run in either 32 or 64 bit java.  The performance doesn't change much, but memory usage is lower when running with 32-bit."),
	/**
	 * The %s is filled from displayMessage's arguments; Main passes the Java version string.
	 */
	UNKNOWN_VERSION("Unknown Java Version",
			"Ai Ai failed to recognise your version of Java (%s), and may not run successfully (java 8 (version 1.8) or higher required).");

	private final String title;
	private final String message;
	
	private StartupErrors( String title, String message )
	{
		this.title = title;
		this.message = message;
	}
	
	public void displayMessage( Object... params )
	{
		// Every message passes through String.format, so a literal percent sign in a message would
		// need doubling. Constants without a placeholder ignore any arguments.
		String msg = String.format(message, params);
		JOptionPane.showMessageDialog( GuiGlobals.getDefaultDialogParent(), msg, title, JOptionPane.ERROR_MESSAGE );
	}
}

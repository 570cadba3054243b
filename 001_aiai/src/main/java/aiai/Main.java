/*
 * Starts the application. It logs the class path, installs a logging handler for uncaught thread
 * exceptions and a shutdown hook that saves state, and checks the Java version and memory. It then
 * loads the domain, openings and endings before handing MainWindow to the Swing event thread. A
 * version below 8 stops startup, while an unknown version only warns.
 */
package aiai;

import aiai.core.graphics.ScaleFactor;
import aiai.core.utility.Environment;
import aiai.core.utility.FileUtils;
import aiai.gui.MainWindow;
import aiai.gui.utility.Scaling;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import springutils.GuiGlobals;

public class Main {
	public static void main( String[] args )
	{
		System.out.println( System.getProperty( "java.class.path" ) );

		Thread.setDefaultUncaughtExceptionHandler( new Thread.UncaughtExceptionHandler() {
			
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				System.out.println( "Thread death: " + t.getName() );
				e.printStackTrace();
			}
		});
		
		Runtime.getRuntime().addShutdownHook( new Thread( new Runnable() { public void run() 
		{ 
			// Saving is skipped unless the "saveConfigOnExit" flag is set; the flag defaults to
			// false.
			boolean doSave = Context.get( "saveConfigOnExit", false );
			if ( !doSave )
				return;
			
			String userName = System.getProperty( "user.name" );
			
			try 
			{
				String baseFolder = FileUtils.getAppLocation();
				MainWindow.savePosition();
				
				// The game and the configuration are saved in the application folder under the
				// login name, with .mgs and .mgc suffixes; an IOException is only printed.
				String savegamefile = baseFolder + userName + ".mgs";
				Context.getDomainWrapper().save( savegamefile, true, null );
				
				String filename = baseFolder + userName + ".mgc" ;
				Context.saveConfig( filename );
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}}, "Shutdown-thread" ) );
		
		int version = Utility.getJavaVersion();
		// The font fix applies only when scaling is needed and Java is older than 9.
		if ( Scaling.isScalingRequired() != ScaleFactor.NORMAL )
			if ( version < 9 )
				Scaling.fixFont();
		
		if ( Environment.isLowMemory() )
			StartupErrors.LOW_MEMORY.displayMessage();
			
		// getJavaVersion returns -1 on failure, which lands here as a warning, and startup
		// continues.
		if ( version <= 0 )
			StartupErrors.UNKNOWN_VERSION.displayMessage( System.getProperty( "java.version" ) );
		else
			if ( version < 8 )
			{
				StartupErrors.WRONG_VERSION.displayMessage();
				return;
			}

		try
		{
			Context.setDomain();

			Context.getOpenings();
			Context.getEndings();
			
			// MainWindow runs on the event dispatch thread via invokeLater.
			SwingUtilities.invokeLater( new MainWindow() );
		}
		catch ( Throwable t )
		{
			// A specific startup error recorded in Context takes precedence over the generic
			// dialog with the stack trace.
			if ( Context.startupErrors != null )
				Context.startupErrors.displayMessage();
			else
			{
				t.printStackTrace();
				StringWriter errors = new StringWriter();
				t.printStackTrace( new PrintWriter( errors ) );
				
				JOptionPane.showMessageDialog( GuiGlobals.getDefaultDialogParent(), 
						"Please email a screen grab of this message to developer@contact.example\nMessage: " + t.getMessage() + "\n" + 
							"Type: " + t.getClass().getSimpleName() + "\n" +
							"Stack: " + errors.toString(), 
							"Ai Ai failed with a fatal error", JOptionPane.ERROR_MESSAGE );
			}
		}
	}
}

/*
 * Static helpers: an error dialog that lists an exception and its causes, and parsing of the
 * java.version property into a major number. It also creates a search reflectively by class name
 * with the search's own defaults, and builds a cached map from documented string constants to
 * their descriptions on first use.
 */
package aiai;

import aiai.core.utility.FieldDescription;
import aiai.core.utility.MglConstants;
import aiai.gui.dialogue.ReviewGame;
import aiai.gui.dialogue.ScrollingTextDialogue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;

import search.Search;

public final class Utility 
{
	private Utility() {}

	public static final void handleException( Exception e )
	{
		e.printStackTrace();
		StringBuilder sb = new StringBuilder();
		
		// Walks the cause chain, one message per line; a null message shows as "null".
		for ( Throwable t = e ; t != null ; t = t.getCause() )
		{
			sb.append( t.getMessage() );
			sb.append( '\n' );
		}
	
		JDialog d = new ScrollingTextDialogue( "Error", sb.toString() );
		d.setVisible( true );
	}

	// Turn the version number given by the java.version property into an integer
	public static int getJavaVersion() 
	{
		try 
		{
			String version = System.getProperty( "java.version" );
			// Keeps the text up to the second dot. "1.8.0_251" becomes "1.8" and maps to 8,
			// "11.0.2" becomes "11.0" and parses to 11, and "17" has no dot, so it stays whole and
			// parses to 17.
			int pos = version.indexOf( '.' );
			pos = version.indexOf('.', pos + 1);
			
			version = pos > 0 ? version.substring( 0, pos ) : version;
			
			System.out.println( "java.version=" + version );
			
			switch ( version )
			{
				case "1.4" :
					return 4;
				case "1.5" :
					return 5;
				case "1.6" :
					return 6;
				case "1.7" :
					return 7;
				case "1.8" :
					return 8;
				case "9" :
					return 9;
				default :
					return (int) Double.parseDouble( version );
			}
		}
		catch ( Throwable t ) {
			t.printStackTrace();
		}
		
		// Any parse failure ends here, and Main treats -1 as an unknown version.
		return -1;
	}
	
	public static final Search namedSearchWithDefaultSettings( String searchName ) throws InstantiationException, IllegalAccessException, ClassNotFoundException
	{
		@SuppressWarnings("unchecked")
		Class<Search> searchClass = (Class<Search>) Class.forName( searchName );
		// The class needs a public no-argument constructor, and the search is initialised with the
		// map that its own defaults() returns.
		Search search = searchClass.newInstance();
		
		final Map<String,Object> defaults = search.defaults();
		
		search.init( defaults );
		return search;
	}
	
	private static Map<String,String> documentedDefinitions = null;
	private static final Set<Class<?>> ANNOTATED;
	static
	{
		ANNOTATED = new HashSet<Class<?>>();
		ANNOTATED.add( MglConstants.class );
		ANNOTATED.add( ReviewGame.class );
	}
	
	/**
	 * Synchronized so that the first caller builds the map once; later callers get the same map.
	 */
	public static synchronized Map<String,String> documentedDefinitions()
	{
		if ( documentedDefinitions == null )
		{
			documentedDefinitions = new HashMap<>();
			
			for ( Class<?> c : ANNOTATED )
				for ( Field field : c.getFields() )
					{
						int modifiers = field.getModifiers();
						// Only public static String fields are used. The keys are the fields'
						// values, and the values are their FieldDescription text.
						if ( Modifier.isPublic( modifiers ) && Modifier.isStatic(modifiers ) && String.class.isAssignableFrom( field.getType() ) )	// Note isAssignable == isSuperType
						{
							FieldDescription description = field.getAnnotation(FieldDescription.class);
							try 
							{
								// A field without the annotation throws inside this try and is
								// skipped after its stack trace prints. A repeated value keeps
								// whichever field is read last.
								documentedDefinitions.put( (String) field.get( null ), description.desc() );
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							} 
						}
					}
		}
		
		return documentedDefinitions;
	}
	

}

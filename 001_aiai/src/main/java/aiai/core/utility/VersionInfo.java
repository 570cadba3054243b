package aiai.core.utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Describes the build a class comes from.
 */
public final class VersionInfo
{
	private VersionInfo()
	{
	}

	/**
	 * @return the implementation version of the class's package (from the jar manifest) if any, and
	 * where the class was loaded from with that file's date.
	 */
	public static String getVersion(Class<?> c)
	{
		StringBuilder sb = new StringBuilder();
		Package p = c.getPackage();
		String version = p == null ? null : p.getImplementationVersion();
		sb.append("Version: ").append(version == null ? "unknown" : version);
		try
		{
			File code = new File(c.getProtectionDomain().getCodeSource().getLocation().toURI());
			sb.append("\nLoaded from: ").append(code.getAbsolutePath());
			if (code.exists())
				sb.append("\nBuilt: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(code.lastModified())));
		}
		catch (Exception e)
		{
			sb.append("\nLoaded from: unknown");
		}
		return sb.toString();
	}
}

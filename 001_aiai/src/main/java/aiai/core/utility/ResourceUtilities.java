package aiai.core.utility;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Finds images and other resources.
 */
public final class ResourceUtilities
{
	private ResourceUtilities()
	{
	}

	/**
	 * @param folder a folder such as "/res/drawable/"
	 * @param name the file name in it
	 * @return the resource on the class path, else the file in the app folder, else null.
	 */
	public static URL locateResource(String folder, String name)
	{
		String path = folder + name;
		URL url = ResourceUtilities.class.getResource(path.startsWith("/") ? path : "/" + path);
		if (url != null)
			return url;
		File file = new File(FileUtils.getAppLocation() + (path.startsWith("/") ? path.substring(1) : path));
		if (file.isFile())
		{
			try
			{
				return file.toURI().toURL();
			}
			catch (MalformedURLException e)
			{
				return null;
			}
		}
		return null;
	}
}

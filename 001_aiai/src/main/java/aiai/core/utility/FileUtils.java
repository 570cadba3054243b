package aiai.core.utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * File helpers. Data files (games, saves, analysis results) live in the app folder; a relative name
 * is taken as relative to it.
 */
public final class FileUtils
{
	/** System property naming the app folder. */
	public static final String APP_LOCATION_PROPERTY = "aiai.app";

	private FileUtils()
	{
	}

	/**
	 * The app folder, ending in '/': the system property "aiai.app" if set, else the folder "app"
	 * in the working directory if it exists, else the folder "app" beside the running jar (or class
	 * folder).
	 */
	public static String getAppLocation()
	{
		String location = System.getProperty(APP_LOCATION_PROPERTY);
		if (location == null || location.isEmpty())
		{
			File local = new File("app");
			if (local.isDirectory())
				location = local.getAbsolutePath();
			else
				location = new File(codeFolder(), "app").getAbsolutePath();
		}
		location = location.replace('\\', '/');
		return location.endsWith("/") ? location : location + "/";
	}

	/** The folder holding the running jar, or holding the class folder. */
	private static File codeFolder()
	{
		try
		{
			File code = new File(FileUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			File parent = code.getParentFile();
			return parent != null ? parent : code;
		}
		catch (URISyntaxException | RuntimeException e)
		{
			return new File(".").getAbsoluteFile();
		}
	}

	/**
	 * Reads a text file (UTF-8): an absolute path, else a path in the app folder, else one in the
	 * working directory, else a resource on the class path.
	 *
	 * @throws IOException if none of these exists or it cannot be read
	 */
	public static String loadResFile(String path) throws IOException
	{
		File file = findFile(path);
		if (file != null)
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		String resource = path.startsWith("/") ? path : "/" + path;
		try (InputStream in = FileUtils.class.getResourceAsStream(resource))
		{
			if (in == null)
				throw new FileNotFoundException(path + " (not in " + getAppLocation() + " nor on the class path)");
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The existing file for a name, as loadResFile looks for it, or null. */
	private static File findFile(String path)
	{
		File file = new File(path);
		if (file.isAbsolute())
			return file.isFile() ? file : null;
		File inApp = new File(getAppLocation() + path);
		if (inApp.isFile())
			return inApp;
		return file.isFile() ? file : null;
	}

	/**
	 * @return the file for a name: as given if it is absolute or exists, else in the app folder.
	 */
	public static File fixFileName(String name)
	{
		File file = new File(name);
		if (file.isAbsolute())
			return file;
		File inApp = new File(getAppLocation() + name);
		if (inApp.exists() || !file.exists())
			return inApp;
		return file;
	}

	/**
	 * @return the name relative to the app folder, with '/' separators (e.g. "mgl/Folder/Game.mgl");
	 * a name outside the app folder is returned whole.
	 */
	public static String relativeFilename(String name)
	{
		if (name == null)
			return null;
		String full = new File(name).getAbsolutePath().replace('\\', '/');
		String app = getAppLocation();
		if (full.startsWith(app))
			return full.substring(app.length());
		return name.replace('\\', '/');
	}

	/**
	 * @return the text with every character that a file name may not hold replaced by '_'.
	 */
	public static String sanitiseFileName(String name)
	{
		StringBuilder sb = new StringBuilder(name.length());
		for (char ch : name.toCharArray())
			sb.append(ch < ' ' || "\\/:*?\"<>|".indexOf(ch) >= 0 ? '_' : ch);
		return sb.toString();
	}

	/**
	 * Checks a file chosen for loading.
	 *
	 * @return null if it can be loaded; an empty text if there is nothing to load (no file chosen);
	 * otherwise the reason it cannot be loaded.
	 */
	public static String validateLoadFile(String fileName)
	{
		if (fileName == null || fileName.isEmpty())
			return "";
		File file = fixFileName(fileName);
		if (file.isDirectory())
			return fileName + " is a folder, not a file.";
		if (!file.isFile() && FileUtils.class.getResource(fileName.startsWith("/") ? fileName : "/" + fileName) == null)
			return "Cannot find " + fileName;
		if (file.isFile() && !file.canRead())
			return "Cannot read " + fileName;
		return null;
	}

	/**
	 * @param folder a folder in the app folder, such as "mgl"
	 * @param ext the ending of the wanted names (such as "mgl"), compared without regard to case
	 * @return the full paths of the matching files in the folder and its subfolders, sorted.
	 */
	public static List<String> findMatchingFiles(String folder, String ext)
	{
		Path root = fixFileName(folder).toPath();
		if (!Files.isDirectory(root))
			return new ArrayList<>();
		String ending = ext.toLowerCase();
		try (Stream<Path> paths = Files.walk(root))
		{
			return paths.filter(Files::isRegularFile)
					.map(p -> p.toAbsolutePath().toString().replace('\\', '/'))
					.filter(p -> p.toLowerCase().endsWith(ending))
					.sorted()
					.collect(Collectors.toCollection(ArrayList::new));
		}
		catch (IOException e)
		{
			throw new java.io.UncheckedIOException(e);
		}
	}
}

package aiai.core.utility;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Lists the classes of the program that implement a type, by scanning the class folders on the class
 * path and the jar the type was loaded from.
 */
public final class MglDescriberLister
{
	private MglDescriberLister()
	{
	}

	/**
	 * @return the public concrete classes assignable to the type that have a public no-argument
	 * constructor, sorted by name.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<Class<T>> implementingClasses(Class<T> type) throws IOException, URISyntaxException
	{
		ClassLoader loader = type.getClassLoader() == null ? ClassLoader.getSystemClassLoader() : type.getClassLoader();
		List<Class<T>> result = new ArrayList<>();
		for (String name : classNames(type))
		{
			Class<?> c;
			try
			{
				c = Class.forName(name, false, loader);
			}
			catch (Throwable t)
			{
				// not loadable here (a missing dependency): not a candidate
				continue;
			}
			if (c != type && type.isAssignableFrom(c) && isInstantiable(c))
				result.add((Class<T>) c);
		}
		result.sort(Comparator.comparing(Class::getName));
		return result;
	}

	private static boolean isInstantiable(Class<?> c)
	{
		if (c.isInterface() || Modifier.isAbstract(c.getModifiers()) || !Modifier.isPublic(c.getModifiers()) || c.getCanonicalName() == null)
			return false;
		try
		{
			c.getConstructor();
			return true;
		}
		catch (NoSuchMethodException | LinkageError e)
		{
			return false;
		}
	}

	/** Names of all classes in the class folders of the class path and in the type's own jar. */
	private static Set<String> classNames(Class<?> type) throws IOException, URISyntaxException
	{
		Set<File> roots = new LinkedHashSet<>();
		for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator))
			if (!entry.isEmpty() && new File(entry).isDirectory())
				roots.add(new File(entry).getAbsoluteFile());
		if (type.getProtectionDomain().getCodeSource() != null)
		{
			URL own = type.getProtectionDomain().getCodeSource().getLocation();
			roots.add(new File(own.toURI()).getAbsoluteFile());
		}
		Set<String> names = new LinkedHashSet<>();
		for (File root : roots)
		{
			if (root.isDirectory())
			{
				Path base = root.toPath();
				try (Stream<Path> paths = Files.walk(base))
				{
					paths.filter(p -> p.toString().endsWith(".class"))
							.map(p -> toClassName(base.relativize(p).toString().replace(File.separatorChar, '/')))
							.forEach(names::add);
				}
			}
			else if (root.isFile())
			{
				try (JarFile jar = new JarFile(root))
				{
					for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();)
					{
						String entry = e.nextElement().getName();
						if (entry.endsWith(".class") && !entry.startsWith("META-INF/"))
							names.add(toClassName(entry));
					}
				}
			}
		}
		names.removeIf(n -> n.endsWith("module-info") || n.endsWith("package-info"));
		return names;
	}

	private static String toClassName(String path)
	{
		return path.substring(0, path.length() - ".class".length()).replace('/', '.');
	}
}

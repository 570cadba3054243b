package aiai.core.utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Compiles a class from Java source text in memory with the JDK's compiler and loads it. Used by
 * GenericFactory for a configuration with a "classFile".
 *
 * @param <T> the type the class is expected to have
 */
public class Compilinator<T>
{
	private static final Pattern PACKAGE = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;", Pattern.MULTILINE);
	private static final Pattern PUBLIC_TYPE = Pattern.compile("public\\s+(?:(?:final|abstract|strictfp)\\s+)*(?:class|interface|enum|record)\\s+(\\w+)");

	private final ClassLoader parent;

	/**
	 * @param parent the loader the compiled classes resolve other classes through; null means the
	 * loader of this class.
	 */
	public Compilinator(ClassLoader parent)
	{
		this.parent = parent != null ? parent : Compilinator.class.getClassLoader();
	}

	/**
	 * Compiles the source and loads the named class from it.
	 *
	 * @param className the class to load: its full name, or a name the full one ends with (such as
	 * "misc.MyGame" or "MyGame")
	 * @param source the Java source of a compilation unit
	 * @throws ClassNotFoundException if the source does not compile or does not hold the class
	 */
	@SuppressWarnings("unchecked")
	public Class<T> compile(String className, String source) throws ClassNotFoundException
	{
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		if (compiler == null)
			throw new ClassNotFoundException(className + ": no Java compiler available (a JDK is needed, not a JRE)");

		String packageName = match(PACKAGE, source);
		String typeName = match(PUBLIC_TYPE, source);
		if (typeName == null)
			typeName = className.substring(className.lastIndexOf('.') + 1);
		String unitName = (packageName == null ? "" : packageName + ".") + typeName;

		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
		StandardJavaFileManager standard = compiler.getStandardFileManager(diagnostics, null, null);
		MemoryFileManager fileManager = new MemoryFileManager(standard);
		List<String> options = new ArrayList<>();
		options.add("-classpath");
		options.add(classPath());
		JavaFileObject unit = new SourceObject(unitName, source);
		boolean ok;
		try
		{
			ok = compiler.getTask(null, fileManager, diagnostics, options, null, List.of(unit)).call();
		}
		finally
		{
			try
			{
				fileManager.close();
			}
			catch (IOException e)
			{
				// the compiled classes are already held in memory
			}
		}
		if (!ok)
		{
			StringBuilder sb = new StringBuilder("Cannot compile ").append(unitName).append(':');
			for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics())
				if (d.getKind() == Diagnostic.Kind.ERROR)
					sb.append("\n line ").append(d.getLineNumber()).append(": ").append(d.getMessage(null));
			throw new ClassNotFoundException(sb.toString());
		}

		Map<String, byte[]> compiled = fileManager.classes;
		ClassLoader loader = new ClassLoader(parent)
		{
			@Override
			protected Class<?> findClass(String name) throws ClassNotFoundException
			{
				byte[] code = compiled.get(name);
				if (code == null)
					throw new ClassNotFoundException(name);
				return defineClass(name, code, 0, code.length);
			}
		};
		for (String name : compiled.keySet())
			if (name.equals(className) || name.endsWith("." + className))
				return (Class<T>) loader.loadClass(name);
		throw new ClassNotFoundException(className + " is not among the classes compiled from " + unitName + ": " + compiled.keySet());
	}

	private static String match(Pattern p, String source)
	{
		Matcher m = p.matcher(source);
		return m.find() ? m.group(1) : null;
	}

	/** The class path of the running program, so the source can use its classes. */
	private static String classPath()
	{
		String path = System.getProperty("java.class.path", "");
		try
		{
			File own = new File(Compilinator.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			if (!path.contains(own.getPath()))
				path = path.isEmpty() ? own.getPath() : path + File.pathSeparator + own.getPath();
		}
		catch (Exception e)
		{
			// keep the plain class path
		}
		return path;
	}

	/** Source text held in memory. */
	private static final class SourceObject extends SimpleJavaFileObject
	{
		private final String source;

		SourceObject(String name, String source)
		{
			super(URI.create("string:///" + name.replace('.', '/') + Kind.SOURCE.extension), Kind.SOURCE);
			this.source = source;
		}

		@Override
		public CharSequence getCharContent(boolean ignoreEncodingErrors)
		{
			return source;
		}
	}

	/** Keeps the compiled class files in memory, by class name. */
	private static final class MemoryFileManager extends ForwardingJavaFileManager<JavaFileManager>
	{
		final Map<String, byte[]> classes = new HashMap<>();

		MemoryFileManager(JavaFileManager fileManager)
		{
			super(fileManager);
		}

		@Override
		public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind, FileObject sibling)
		{
			return new SimpleJavaFileObject(URI.create("mem:///" + className.replace('.', '/') + kind.extension), kind)
			{
				@Override
				public OutputStream openOutputStream()
				{
					return new ByteArrayOutputStream()
					{
						@Override
						public void close()
						{
							classes.put(className, toByteArray());
						}
					};
				}
			};
		}
	}
}

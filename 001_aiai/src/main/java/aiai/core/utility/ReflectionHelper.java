package aiai.core.utility;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * Reflection helpers for debugging output and code size estimates.
 */
public final class ReflectionHelper
{
	private ReflectionHelper()
	{
	}

	/**
	 * @return the field of that name declared by the class or one of its superclasses, or null.
	 */
	public static Field getNamedField(Class<?> c, String name)
	{
		for (Class<?> k = c; k != null; k = k.getSuperclass())
		{
			for (Field f : k.getDeclaredFields())
				if (f.getName().equals(name))
					return f;
		}
		return null;
	}

	/**
	 * @return the class name and the values of all instance fields of the object, those of its
	 * superclasses included, for error messages.
	 */
	public static String dumpDomain(Object domain)
	{
		if (domain == null)
			return "null";
		StringBuilder sb = new StringBuilder(domain.getClass().getName()).append(" {");
		for (Class<?> k = domain.getClass(); k != null && k != Object.class; k = k.getSuperclass())
		{
			for (Field f : k.getDeclaredFields())
			{
				if (Modifier.isStatic(f.getModifiers()))
					continue;
				sb.append("\n  ").append(f.getName()).append(" = ");
				try
				{
					f.setAccessible(true);
					sb.append(valueText(f.get(domain)));
				}
				catch (RuntimeException | IllegalAccessException e)
				{
					sb.append("<").append(e.getClass().getSimpleName()).append(">");
				}
			}
		}
		return sb.append("\n}").toString();
	}

	private static String valueText(Object value)
	{
		if (value == null)
			return "null";
		if (!value.getClass().isArray())
		{
			// Another object's own toString may be slow or recurse: only name it.
			if (value instanceof Number || value instanceof CharSequence || value instanceof Boolean
					|| value instanceof Character || value instanceof Enum)
				return value.toString();
			return value.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(value));
		}
		if (value instanceof Object[])
			return Arrays.deepToString((Object[]) value);
		if (value instanceof int[])
			return Arrays.toString((int[]) value);
		if (value instanceof long[])
			return Arrays.toString((long[]) value);
		if (value instanceof boolean[])
			return Arrays.toString((boolean[]) value);
		if (value instanceof byte[])
			return Arrays.toString((byte[]) value);
		if (value instanceof short[])
			return Arrays.toString((short[]) value);
		if (value instanceof char[])
			return Arrays.toString((char[]) value);
		if (value instanceof float[])
			return Arrays.toString((float[]) value);
		return Arrays.toString((double[]) value);
	}

	/**
	 * Size in bytes of the compiled code of a class: its class file plus the class files of every
	 * class in its package (or below) that it refers to, directly or through another of them, such as
	 * its nested classes and helpers. Framework and library code is shared by all games and is not
	 * counted.
	 *
	 * @return the total size, 0 if the class files cannot be read.
	 */
	public static long getFullSize(Class<?> c)
	{
		String packagePrefix = c.getPackageName().isEmpty() ? "" : c.getPackageName().replace('.', '/') + "/";
		ClassLoader loader = c.getClassLoader() == null ? ClassLoader.getSystemClassLoader() : c.getClassLoader();
		Set<String> seen = new HashSet<>();
		Deque<String> todo = new ArrayDeque<>();
		String start = c.getName().replace('.', '/');
		todo.add(start);
		seen.add(start);
		long total = 0;
		while (!todo.isEmpty())
		{
			byte[] code = classFile(loader, todo.poll());
			if (code == null)
				continue;
			total += code.length;
			for (String ref : referencedClasses(code))
				if (ref.startsWith(packagePrefix) && seen.add(ref))
					todo.add(ref);
		}
		return total;
	}

	private static byte[] classFile(ClassLoader loader, String internalName)
	{
		try (InputStream in = loader.getResourceAsStream(internalName + ".class"))
		{
			if (in == null)
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * @return the internal names of the classes in the constant pool of a class file.
	 */
	private static Set<String> referencedClasses(byte[] code)
	{
		Set<String> result = new HashSet<>();
		try (DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(code)))
		{
			in.readInt(); // magic
			in.readUnsignedShort(); // minor
			in.readUnsignedShort(); // major
			int count = in.readUnsignedShort();
			String[] utf8 = new String[count];
			int[] classNameIndex = new int[count];
			for (int i = 1; i < count; i++)
			{
				int tag = in.readUnsignedByte();
				switch (tag)
				{
				case 1: // Utf8
					utf8[i] = in.readUTF();
					break;
				case 7: // Class
					classNameIndex[i] = in.readUnsignedShort();
					break;
				case 8: // String
				case 16: // MethodType
				case 19: // Module
				case 20: // Package
					in.readUnsignedShort();
					break;
				case 15: // MethodHandle
					in.readUnsignedByte();
					in.readUnsignedShort();
					break;
				case 3: // Integer
				case 4: // Float
				case 9: // Fieldref
				case 10: // Methodref
				case 11: // InterfaceMethodref
				case 12: // NameAndType
				case 17: // Dynamic
				case 18: // InvokeDynamic
					in.readInt();
					break;
				case 5: // Long
				case 6: // Double
					in.readLong();
					i++; // takes two slots
					break;
				default:
					return result;
				}
			}
			for (int i = 1; i < count; i++)
				if (classNameIndex[i] > 0 && utf8[classNameIndex[i]] != null && !utf8[classNameIndex[i]].startsWith("["))
					result.add(utf8[classNameIndex[i]]);
		}
		catch (IOException e)
		{
			// a truncated class file: keep what was read
		}
		return result;
	}
}

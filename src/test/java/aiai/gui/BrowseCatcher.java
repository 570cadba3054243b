package aiai.gui;

import java.awt.Desktop;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: while open, the addresses the code under test gives Desktop.browse are recorded
 * instead of opened (the desktop's peer is swapped for a recorder, and put back on close).
 */
public class BrowseCatcher implements AutoCloseable
{
	public final List<URI> browsed = new ArrayList<>();
	private final Object unsafe;
	private final long offset;
	private final Object peer;

	public BrowseCatcher() throws Exception
	{
		Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		unsafe = theUnsafe.get(null);
		Field field = Desktop.class.getDeclaredField("peer");
		offset = (Long) unsafe.getClass().getMethod("objectFieldOffset", Field.class).invoke(unsafe, field);
		peer = get();
		Object recorder = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { field.getType() }, (p, m, args) -> {
			if (m.getName().equals("browse"))
				browsed.add((URI) args[0]);
			return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
		});
		put(recorder);
	}

	private Object get() throws Exception
	{
		return unsafe.getClass().getMethod("getObject", Object.class, long.class).invoke(unsafe, Desktop.getDesktop(), offset);
	}

	private void put(Object value) throws Exception
	{
		unsafe.getClass().getMethod("putObject", Object.class, long.class, Object.class).invoke(unsafe, Desktop.getDesktop(), offset, value);
	}

	@Override
	public void close() throws Exception
	{
		put(peer);
	}
}

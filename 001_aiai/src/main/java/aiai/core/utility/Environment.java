package aiai.core.utility;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

/**
 * Facts about the machine: screen space and memory.
 */
public final class Environment
{
	/** The heap, in MB, the program wants for its search tables. */
	private static final long PREFERRED_HEAP_MB = 1024;

	private Environment()
	{
	}

	/**
	 * @return the screen space windows may use (without task bars), in the scaled units Swing uses.
	 */
	public static Dimension getScaledScreenResolution()
	{
		Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		return new Dimension(bounds.width, bounds.height);
	}

	public static int screenWidth()
	{
		return getScaledScreenResolution().width;
	}

	/** @return the height windows may use. */
	public static int viewHeight()
	{
		return getScaledScreenResolution().height;
	}

	/**
	 * @return true if the maximum heap is well below the preferred size.
	 */
	public static boolean isLowMemory()
	{
		// maxMemory() reports a little less than -Xmx, hence the margin.
		return Runtime.getRuntime().maxMemory() < getPreferredHeapspace() * 1024 * 1024 * 9 / 10;
	}

	/** @return the preferred heap size in MB. */
	public static long getPreferredHeapspace()
	{
		return PREFERRED_HEAP_MB;
	}
}

/*
 * Stand-in for the outside library class springutils.SpringUtilities (not served by any package
 * registry). Own code, written from this project's callers, with only the members they use.
 */
package springutils;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Lays out the children of a container that uses a SpringLayout as a grid of rows by columns,
 * filled row by row.
 */
public final class SpringUtilities
{
	private SpringUtilities()
	{
	}

	/**
	 * Puts the children in a grid whose cells all have the size of the largest child.
	 *
	 * @param parent a container whose layout is a SpringLayout, with at least rows * cols children
	 * @param initialX left margin, initialY top margin
	 * @param xPad gap between columns, yPad gap between rows
	 */
	public static void makeGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad)
	{
		SpringLayout layout = layoutOf(parent);
		if (layout == null)
			return;
		int n = Math.min(rows * cols, parent.getComponentCount());
		if (n == 0)
			return;

		Spring width = Spring.constant(0);
		Spring height = Spring.constant(0);
		for (int i = 0; i < n; i++)
		{
			SpringLayout.Constraints c = layout.getConstraints(parent.getComponent(i));
			width = Spring.max(width, c.getWidth());
			height = Spring.max(height, c.getHeight());
		}

		for (int i = 0; i < n; i++)
		{
			SpringLayout.Constraints c = layout.getConstraints(parent.getComponent(i));
			int row = i / cols, col = i % cols;
			c.setWidth(width);
			c.setHeight(height);
			c.setX(Spring.sum(Spring.constant(initialX + col * xPad), Spring.scale(width, col)));
			c.setY(Spring.sum(Spring.constant(initialY + row * yPad), Spring.scale(height, row)));
		}

		int usedRows = (n + cols - 1) / cols;
		int usedCols = Math.min(cols, n);
		SpringLayout.Constraints pc = layout.getConstraints(parent);
		pc.setConstraint(SpringLayout.EAST,
				Spring.sum(Spring.constant(initialX + (usedCols - 1) * xPad + xPad), Spring.scale(width, usedCols)));
		pc.setConstraint(SpringLayout.SOUTH,
				Spring.sum(Spring.constant(initialY + (usedRows - 1) * yPad + yPad), Spring.scale(height, usedRows)));
	}

	/**
	 * Puts the children in a grid where each column is as wide as its widest child and each row as
	 * tall as its tallest child.
	 *
	 * @param parent a container whose layout is a SpringLayout, with at least rows * cols children
	 * @param initialX left margin, initialY top margin
	 * @param xPad gap between columns, yPad gap between rows
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad,
			int yPad)
	{
		SpringLayout layout = layoutOf(parent);
		if (layout == null)
			return;

		// Columns, left to right.
		Spring x = Spring.constant(initialX);
		for (int col = 0; col < cols; col++)
		{
			Spring width = Spring.constant(0);
			for (int row = 0; row < rows; row++)
			{
				Component comp = cell(parent, row, col, cols);
				if (comp != null)
					width = Spring.max(width, layout.getConstraints(comp).getWidth());
			}
			for (int row = 0; row < rows; row++)
			{
				Component comp = cell(parent, row, col, cols);
				if (comp != null)
				{
					SpringLayout.Constraints c = layout.getConstraints(comp);
					c.setX(x);
					c.setWidth(width);
				}
			}
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}

		// Rows, top to bottom.
		Spring y = Spring.constant(initialY);
		for (int row = 0; row < rows; row++)
		{
			Spring height = Spring.constant(0);
			for (int col = 0; col < cols; col++)
			{
				Component comp = cell(parent, row, col, cols);
				if (comp != null)
					height = Spring.max(height, layout.getConstraints(comp).getHeight());
			}
			for (int col = 0; col < cols; col++)
			{
				Component comp = cell(parent, row, col, cols);
				if (comp != null)
				{
					SpringLayout.Constraints c = layout.getConstraints(comp);
					c.setY(y);
					c.setHeight(height);
				}
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}

		// The container ends after the last column and row (their trailing pad is the margin).
		SpringLayout.Constraints pc = layout.getConstraints(parent);
		pc.setConstraint(SpringLayout.EAST, x);
		pc.setConstraint(SpringLayout.SOUTH, y);
	}

	private static Component cell(Container parent, int row, int col, int cols)
	{
		int i = row * cols + col;
		return i < parent.getComponentCount() ? parent.getComponent(i) : null;
	}

	private static SpringLayout layoutOf(Container parent)
	{
		if (parent.getLayout() instanceof SpringLayout)
			return (SpringLayout) parent.getLayout();
		System.err.println("SpringUtilities: the container must use a SpringLayout");
		return null;
	}
}

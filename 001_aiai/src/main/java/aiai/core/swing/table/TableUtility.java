package aiai.core.swing.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * <p>
 * Static helpers that size a JTable's columns and rows to the content its renderers draw.
 * </p>
 */
public final class TableUtility
{
	private TableUtility()
	{
	}

	/**
	 * @return the width needed by the column's header and widest cell, plus margin on each side, and
	 *         no less than minWidth
	 */
	private static int preferredColumnWidth(JTable table, int col, int margin, int minWidth)
	{
		TableColumn column = table.getColumnModel().getColumn(col);
		int width = 0;

		TableCellRenderer headerRenderer = column.getHeaderRenderer();
		JTableHeader header = table.getTableHeader();
		if (headerRenderer == null && header != null)
			headerRenderer = header.getDefaultRenderer();
		if (headerRenderer != null)
		{
			Component c = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, 0, 0);
			width = c.getPreferredSize().width;
		}

		for (int row = 0; row < table.getRowCount(); row++)
		{
			Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
			width = Math.max(width, c.getPreferredSize().width);
		}
		return Math.max(minWidth, width + 2 * margin);
	}

	/**
	 * Sets the column's preferred (and current) width to fit its header and cells, with margin pixels
	 * on each side and at least minWidth.
	 */
	public static void packColumn(JTable table, int col, int margin, int minWidth)
	{
		if (col < 0 || col >= table.getColumnModel().getColumnCount())
			return;
		int width = preferredColumnWidth(table, col, margin, minWidth);
		TableColumn column = table.getColumnModel().getColumn(col);
		column.setPreferredWidth(width);
		column.setWidth(width);
	}

	/**
	 * Sets each row's height to the tallest cell the renderers draw in it (at least the table's row
	 * height for an empty row).
	 */
	public static void setRowHeights(JTable table)
	{
		for (int row = 0; row < table.getRowCount(); row++)
		{
			int height = 0;
			for (int col = 0; col < table.getColumnCount(); col++)
			{
				Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
				height = Math.max(height, c.getPreferredSize().height);
			}
			if (height <= 0)
				height = table.getRowHeight();
			if (table.getRowHeight(row) != height)
				table.setRowHeight(row, height);
		}
	}

	/**
	 * @return the height of all the rows plus the header's
	 */
	public static int calcTableHeight(JTable table)
	{
		int height = 0;
		for (int row = 0; row < table.getRowCount(); row++)
			height += table.getRowHeight(row);
		JTableHeader header = table.getTableHeader();
		if (header != null)
			height += header.getPreferredSize().height;
		return height;
	}

	/**
	 * @return the total width of the columns as packed with the given margin and minimum width
	 */
	public static int calcTotalTableWidth(JTable table, int margin, int minWidth)
	{
		int width = 0;
		for (int col = 0; col < table.getColumnModel().getColumnCount(); col++)
			width += preferredColumnWidth(table, col, margin, minWidth);
		return width;
	}
}

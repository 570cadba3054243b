package aiai.gui.dialogue;

import aiai.Context;
import aiai.Utility;
import aiai.core.swing.table.TableUtility;
import aiai.core.utility.Environment;
import aiai.gui.menus.AIMenu;
import aiai.gui.utility.Scaling;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Put up a generic dialog box.
 */
public class GenericMglEditorDialog extends JDialog implements ActionListener
{
    private static final long serialVersionUID = -2701451393154663759L;

    private static final String BUTTON_TEXT_OK = "OK";
    private static final String BUTTON_TEXT_CANCEL = "Cancel";

    public boolean isCancelled = true;
    CardData cardData;

    /**
     * Details on the data in the table.
     */
    protected static class CardData
    {
    	/**
       	 * The data in the table. The first dimension of the array is the table row, the second is the column.
       	 */
    	protected final Object[][] data;

    	/**
    	 * A view of the data.
    	 */
    	protected JTable table;

    	/**
    	 * The key value pairs being edited. This object gets updated by the table.
    	 */
    	protected final Map<String,Object> settings;

    	/**
	 * Set up a card with the specified data.
	 * @param s The data, key value pairs.
	 */
    	protected CardData(Map<String,Object> s)
    	{
    		settings = s;
    		// The columns are key, value and description, in that order.
    		data = new Object[s.size()][3];

    		// get documentation
    		Map<String,String> descriptions = Utility.documentedDefinitions();

    		int row = 0;
    		@SuppressWarnings("unchecked")
			Map.Entry<String, Object>[] entries =
    				(Map.Entry<String, Object>[])s.entrySet().toArray(new Map.Entry[0]);

    		// sort alphabetically by key name
    		Arrays.sort(entries, (e1, e2) -> e1.getKey().compareTo(e2.getKey()));

    		// sort by class name of the value, null values last
    		Arrays.sort(entries, (e1, e2) ->
    		{
    			// Null entries and null values sort last. Identical value references compare as
    			// equal.
    			if(e1 == e2)
    				{ return 0; }
    			else if(e1 == null)
        			{ return 1; }
    			else if (e2 == null)
    				{ return -1; }
    			else if (e1.getValue() == e2.getValue())
    				{ return 0; }
    			else if (e1.getValue() == null)
    				{ return 1; }
    			else if (e2.getValue() == null)
    				{ return -1; }
    			else
    				{ return e1.getValue().getClass().getCanonicalName().compareTo(e2.getValue().getClass().getCanonicalName()); }
    		});

    		// copy the data
			for(Map.Entry<String, Object> e : entries)
    		{
				data[row][0] = e.getKey();
    			data[row][1] = e.getValue();
    			// An undocumented key gets a null description.
    			data[row][2] = descriptions.get(e.getKey());
    			row++;
    		}
    	}
    }

    /**
     * Create a generic editor for key/value settings.
     * @param title The title for the dialog box.
     * @param mgl The key/value pairs to be edited.
     */
    public GenericMglEditorDialog(final String title, Map<String,Object> mgl)
    {
        super((Frame)Context.get("mainWindow"), title, Dialog.ModalityType.APPLICATION_MODAL);

        // dispose on close
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setLayout(new GridBagLayout());

        cardData = new CardData(mgl);
        JComponent searchPanel = createCard(cardData);
        // The table spans three columns and eight rows. The buttons sit on grid row 8 below it.
        addComponent(searchPanel, 0, 0, 3, 8);

		JButton b1 = new JButton(BUTTON_TEXT_OK);
        addComponent(b1, 0, 8, 2, 1);
        b1.setActionCommand(BUTTON_TEXT_OK);
		b1.addActionListener(this);

        JButton b2 = new JButton(BUTTON_TEXT_CANCEL);
        addComponent(b2, 3, 8, 2, 1);
        b2.setActionCommand(BUTTON_TEXT_CANCEL);
        b2.addActionListener(this);

        pack();
        setLocationRelativeTo((Frame)Context.get("mainWindow"));
    }

    /**
     * Create the content from a card.
     * @param cd The card of data.
     * @return The content from a card.
     */
    private static JComponent createCard(CardData cd)
    {
		String[] columnNames = { "key", "value", "description" };
		JTable table = new JTable(cd.data, columnNames)
		{
			private static final long serialVersionUID = 1L;

			private Class<?> editingClass;

			@Override
			public TableCellRenderer getCellRenderer(int row, int column)
			{
				// Clearing editingClass here makes getColumnClass fall back to the column default
				// outside editing. Column 1 renders each value with the default renderer for its
				// own class.
				editingClass = null;
				int modelColumn = convertColumnIndexToModel(column);

				if (modelColumn == 1)
				{
					Object o = getModel().getValueAt(row, modelColumn);
					if(o == null)
						{ return super.getCellRenderer(row, column); }
					Class<?> rowClass = getModel().getValueAt(row, modelColumn).getClass();
					return getDefaultRenderer(rowClass);
				}

				return super.getCellRenderer(row, column);
			}

			@Override
			public TableCellEditor getCellEditor(int row, int column)
			{
				editingClass = null;
				int modelColumn = convertColumnIndexToModel(column);

				if (modelColumn == 1)
				{
					Object o = getModel().getValueAt(row, modelColumn);
					if(o == null)
						{ return super.getCellEditor(row, column); }
					// JTable's default editor uses getColumnClass to build the edited value from
					// its text. Setting the value's class here makes typed text come back as that
					// type.
					editingClass = o.getClass();
					return getDefaultEditor(editingClass);
				}

				return super.getCellEditor(row, column);
			}

			@Override
			public Class<?> getColumnClass(int column)
			{
				return editingClass != null ? editingClass : super.getColumnClass(column);
			}
		};

		// The size follows the table's content but stays 150 scaled pixels inside the view height
		// and screen width.
		int height = Math.min(TableUtility.calcTableHeight(table), Environment.viewHeight() - Scaling.scale(150));
		int width = Math.min(TableUtility.calcTotalTableWidth(table, 10, 0), Environment.screenWidth() - Scaling.scale(150));
		table.setPreferredScrollableViewportSize(new Dimension(width, height));
		// With auto-resize off, the packed column widths are kept and the horizontal scroll bar
		// can appear.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		TableUtility.packColumn(table, 0, 10, 10);
		TableUtility.packColumn(table, 1, 10, 10);
		TableUtility.packColumn(table, 2, 10, 10);
		TableUtility.setRowHeights(table);
		
		// Kept so that OK can check whether a cell is still being edited.
		cd.table = table;

		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		return scrollPane;
    }

    /**
     * Add a component to the dialog box.
     * @param component The component to be added.
     * @param x Where to add the component.
     * @param y Where to add the component.
     * @param w The width of the component.
     * @param h The height of the component.
     */
    void addComponent(Component component, int x, int y, int w, int h)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.anchor = GridBagConstraints.NORTH;

        c.ipadx = 2;
        c.ipady = 2;

        // A width or height of zero or less means "stretch in that direction" instead of spanning
        // cells.
        if(w > 0)
            { c.gridwidth = w; }
        if(h > 0)
            { c.gridheight = h; }

        if ((w <= 0) && (h <= 0))
        {
            c.fill = GridBagConstraints.BOTH;
            c.weightx = 1.0;
            c.weighty = 1.0; }
        else if (w <= 0)
        {
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0; }
        else if (h <= 0)
        {
            c.fill = GridBagConstraints.VERTICAL;
            c.weighty = 1.0; }
        else
            { c.fill = GridBagConstraints.NONE; }

        add(component, c);
    }

    /**
     * Events from the dialog box.
     * @param e The event to be processed.
     */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			switch(e.getActionCommand())
			{
				case BUTTON_TEXT_OK:
				{
					JTable table = cardData.table;
					// 0 equals JOptionPane.YES_OPTION, so when no cell is being edited the save
					// goes ahead without asking.
					int response = 0;
					if(table.isEditing())
					{
						Frame frame = (Frame)Context.get("mainWindow");
						response = JOptionPane.showConfirmDialog(frame,
							"If you are still editing a field in the table, that data will be lost. Continue?",
							"Save changes",
							JOptionPane.YES_NO_OPTION);
					}
					// Answering No keeps the dialog open. Answering Yes saves without the pending
					// cell edit.
					if(response == JOptionPane.YES_OPTION)
					{
						// Only OK clears it, so closing the window counts as Cancel.
						isCancelled = false;
						saveTable();
						AIMenu.updateAIs();
						setVisible(false);
					}
					break;
				}

				case BUTTON_TEXT_CANCEL:
					// Cancel leaves settings unchanged.
					isCancelled = true;
					setVisible(false);
					break;

				default:
					System.out.println("Unexpected message " + e.getActionCommand() + " in AiSelectionDialog/actionPerformed");
			}
		}
		catch (Exception ex)
		{
		    ex.printStackTrace();
		}
	}

	private void saveTable()
	{
		// A JTable built from an array writes edits straight into that array, so data holds the
		// edited values. Every row is written back, and only keys that were already in settings
		// are written.
		for(int r = 0; r < cardData.data.length; r++)
		{
			String key = (String)cardData.data[r][0];
			Object value = cardData.data[r][1];
			cardData.settings.put(key, value);
		}
	}
}

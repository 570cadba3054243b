/*
 * Shows the moves played so far as a read-only table with three columns: move number, player and
 * move text. updateList rebuilds every row by replaying the move list from a copy of the initial
 * state, reading the owner before each move is applied. It then repacks the columns and scrolls to
 * the bottom. The constructor registers the panel in Context under "moveHistoryList" so other code
 * can reach it.
 */
package aiai.gui.sidebar;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.swing.table.TableUtility;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class MoveHistoryTable extends JPanel implements ListSelectionListener {
    private static final long serialVersionUID = 7813021729796043911L;

    /**
     * Holds the display strings for one played move.
     */
    private static class TableRow
    {
    	protected final String moveNumber;
    	protected final String moveValue;
    	protected final String moveOwner;

    	public TableRow(String number, String value, String owner)
    	{
    		moveNumber = number;
    		moveValue  = value;
    		moveOwner  = owner;
		}    	
    }
    
    /**
     * The current rows, replaced as a whole by updateList. It starts empty, so the table shows no
     * rows before the first update.
     */
    protected TableRow[] table;
    private final AbstractTableModel dataModel;
    private final JTable jtable;
    private JScrollPane pane;

     public MoveHistoryTable(int w, int h) {
        super();

        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        setBorder(BorderFactory.createTitledBorder("Move History"));
        addComponentListener(new ResizeListener());

        table = new TableRow[0];
        // The model reads straight from table. The column order is number, owner, move, which
        // differs from the field order in TableRow.
        dataModel = new AbstractTableModel() {
			private static final long serialVersionUID = -1L;

			@Override
            public int getColumnCount() { return 3; }

            @Override
            public int getRowCount() { 
            	return table.length;
            }

            @Override
            public boolean isCellEditable(int row, int column) { return false; }
             
            @Override
            public Object getValueAt(int row, int col) { 
            	// Missing or out-of-range rows show as blank cells instead of throwing.
            	if (table == null)     return null;
            	if (row >= table.length) return null;
            	if (table[row] == null) return null;
            	
            	switch(col) {
            		case 0: 	return table[row].moveNumber;
            		case 1:     return table[row].moveOwner;
            		case 2:     return table[row].moveValue;
            	}

                return null;
            }

            @Override
            public String getColumnName(int col) {
                  switch (col) {
                    case 0: return "No.";
                    case 1: return "Player";
                    case 2: return "Move";
                }

                return null;
            }
        };

        jtable = new JTable();
        jtable.setModel(dataModel);
        // With auto-resize off, the packed column widths are kept and the horizontal scroll bar
        // can appear.
        jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    	TableUtility.packColumn(jtable, 0, 10, 10);
    	TableUtility.packColumn(jtable, 1, 10, 10);
    	TableUtility.packColumn(jtable, 2, 10, 10);
    	TableUtility.setRowHeights(jtable);
        pane = new JScrollPane(jtable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        jtable.getSelectionModel().addListSelectionListener(this);
        add(pane);
        
		Context.put("moveHistoryList", this);
    }

    public void updateList()
    {
    	try
    	{
	        String[] moves = Context.getDomainWrapper().movesSoFar();
	        // The initial state is copied so that replaying the moves leaves the wrapper's own
	        // state unchanged.
	        Domain domain = Context.getDomainWrapper().initialState().deepCopy();
	
	        table = new TableRow[moves.length];
	        for (int i = 0; i < moves.length; ++i) {
	        	final String action = moves[i];
	        	// The owner has to be read before applyAction, because afterwards the domain
	        	// already reflects the following turn. Row numbers are 1-based, so the third move
	        	// is labelled "3".
	        	final String decisionMaker = domain.getOwnerName();
	        	DomainUtils.applyAction(domain, action); 
				table[i] = new TableRow("" + (i + 1), action, decisionMaker);
	        }
	
	        // Columns are repacked after the change is fired, because their widths depend on the
	        // new contents.
	        dataModel.fireTableDataChanged();
	        TableUtility.packColumn(jtable, 0, 10, 10);
	    	TableUtility.packColumn(jtable, 1, 10, 10);
	    	TableUtility.packColumn(jtable, 2, 10, 10);
	    	TableUtility.setRowHeights(jtable);
	        pane.validate();
            // Moving the scroll bar to its maximum keeps the latest move in view.
            JScrollBar vertical = pane.getVerticalScrollBar();
            vertical.setValue(vertical.getMaximum());
    	}
    	catch (Exception e)
    	{
    		// table already points at the new array, so any rows not yet filled stay null, and
    		// getValueAt shows them as blank.
    		e.printStackTrace();
    		System.out.println("Moves so far: " + Arrays.toString(Context.getDomainWrapper().movesSoFar()));
    	}
    }

    @Override
	public void valueChanged(ListSelectionEvent e) {
        // Events fired while the selection is still changing are ignored.
        if (e.getValueIsAdjusting())
        	return;
    }

    class ResizeListener extends ComponentAdapter {
        @Override
        public void componentResized(ComponentEvent e) {
            
        }
    }
}

/*
 * A modal dialogue lets the user search a keyword index, loaded from a JSON resource, and pick one
 * file path from it. Each edit to the text field calls updateList. That method lowercases the
 * query, strips its accents, and looks for it as a substring of every index key. It merges the
 * file lists of all matching keys into one set and shows them sorted when there are between 1 and
 * 50. The result is left in the public selection field: OK takes the selected item (possibly
 * null), Cancel sets null, and a double-click on a non-empty item also accepts it.
 */
package aiai.core.swing;

import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Standard dialogue to search for files.
 */
public class FindFileDialogue extends JDialog implements ActionListener, DocumentListener
{
	/** Maximum permissible length for the list. */
	private static final int MAX_LIST_LENGTH = 50;
	private static final long serialVersionUID = -2703656845319672299L;
	/** OK button text */
	private static final String BUTTON_TEXT_OK = "OK";
	/** Cancel button text */
	private static final String BUTTON_TEXT_CANCEL = "Cancel";
	/** Instructions */
	private static final String INSTRUCTIONS = 
		"<html>"+
		"Valid keywords:<br/>"+
		"<table>"+
		"<tr><td><em>File name</em></td><td><em>Game name</em></td><td><em>Author</em></td></tr>"+
		"<tr><td><em>Year</em></td><td>Random Setup</td><td>Traditional</td></tr>"+
		"<tr><td>Asymmetric</td><td>Impartial</td><td>Deduction</td></tr>"+
		"<tr><td>King of the Hill</td><td>Word</td><td>Puzzle</td></tr>"+
		"<tr><td>Realtime</td><td>Themed</td><td>Wargame</td></tr>"+
		"<tr><td>Risk Management</td><td>Cooperative</td><td>Tix</td></tr>"+
		"<tr><td>Continuous Space</td><td>Multiplayer</td><td>Line</td></tr>"+
		"<tr><td>Project GIPF</td><td>Mancala games</td><td>Yavalath</td></tr>"+
		"<tr><td>Mill games</td><td>Tafl games</td><td>Chess</td></tr>"+
		"<tr><td>Draughts/Checkers</td><td>Shibumi</td><td>Pattern</td></tr>"+
		"<tr><td>Hunting</td><td>Nim</td><td>Backgammon</td></tr>"+
		"<tr><td>Hidden Information</td><td>Go</td><td>Minimal</td></tr>"+
		"<tr><td>Fictional</td><td>Kickstarter</td><td>Connection</td></tr>"+
		"<tr><td>Race</td><td>Capture</td><td>Maze</td></tr>"+
		"<tr><td>Stalemate</td><td>Territory</td><td>Scoring</td></tr>"+
		"<tr><td>Action points</td><td>Tile</td><td>Stacking</td></tr>"+
		"<tr><td>Strict Placement</td><td>Majority</td><td>Movement</td></tr>"+
		"<tr><td>Worker Placement</td><td>Variable Powers</td><td>Auction</td></tr>"+
		"</table></html>";
	/** Visible length of list. */
	private static final int VISIBLE_LIST_LENGTH = 25;
	/** Content of list. */
	private final DefaultListModel<String> model = new DefaultListModel<String>();
	/** Query entry. */
	private final JTextField searchString = new JTextField();
	/** Status line. */
	private final JLabel feelgood = new JLabel("Enter keyword");
	/** Visible list of items to choose. */
	final JList<String> list = new JList<String>(model);
	/** Database to query. */
	private final Map<String, List<String>> kvs;
	/** Our selection, returned to caller. */
	public String selection = null;
	
	/**
	 * Create the dialogue.
	 * @param owner The owning window.
	 * @throws IOException Errors loading the file
	 */
	public FindFileDialogue(final Window owner) throws IOException
	{
		// With application modality, showing the dialogue blocks the showing thread until one of
		// the handlers below hides it, after which selection holds the result.
		super(owner, "Find File", Dialog.ModalityType.APPLICATION_MODAL);
		
		final String mglDefinitionString = FileUtils.loadResFile("configuration/indexes/search.mgi");
		// The cast is unchecked; updateList relies on the parsed value being a map from keyword to
		// a list of path strings. Keys are compared as they stand against a lowercased,
		// accent-stripped query, so capital or accented letters in a key are never matched.
		this.kvs = (Map<String, List<String>>)JSONUtilities.stringToJSON(mglDefinitionString);
		
		final JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));
	    getContentPane().add(topPanel);

	    // Listening on the document means every insertion, removal or attribute change reruns the
	    // search, not just the Enter key.
	    searchString.getDocument().addDocumentListener(this);		
		topPanel.add(searchString);
		topPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
		
		final JPanel searchPanel = new JPanel();
		searchPanel.setLayout(new BoxLayout(searchPanel, BoxLayout.LINE_AXIS));
		topPanel.add(searchPanel);
		list.addMouseListener(new MouseAdapter() 
		{
		   @Override
		public void mouseClicked(final MouseEvent evt) 
		   {
			   // Single clicks only move the list selection. A double-click with nothing selected
			   // sets selection to null and leaves the dialogue open.
			   if (evt.getClickCount()<2) return;
			   selection = list.getSelectedValue();
			   if (selection==null || selection.isEmpty()) return;
	           setVisible(false);
	           dispose();
		   }
		});
		list.setVisibleRowCount(VISIBLE_LIST_LENGTH);
		// The prototype string fixes the cell width and height up front, so the list keeps its
		// size as the model is refilled.
		list.setPrototypeCellValue("mgl/Combinatorial 2018/ReallyLongFileName.mgl");
		searchPanel.add(new JScrollPane(list));
		searchPanel.add(Utils.topJustify(new JLabel(INSTRUCTIONS)));
		
		topPanel.add(Utils.leftJustify(feelgood));
		
		final JPanel buttonPanel = new JPanel();
		topPanel.add(buttonPanel);
		
		final JButton b1 = new JButton(BUTTON_TEXT_OK);
		buttonPanel.add(b1);
		b1.setActionCommand(BUTTON_TEXT_OK);
		b1.addActionListener(this);
		
		final JButton b2 = new JButton(BUTTON_TEXT_CANCEL);
		buttonPanel.add(b2);
		b2.setActionCommand(BUTTON_TEXT_CANCEL);
		b2.addActionListener(this);

		pack();
		setLocationRelativeTo(owner);
    }
	
	@Override
	public void actionPerformed(final ActionEvent event) 
	{
		switch (event.getActionCommand())
	    {
	     case BUTTON_TEXT_OK:
	    	// With no item selected, getSelectedValue gives null, so OK then closes with the same
	    	// null result as Cancel.
	    	selection = list.getSelectedValue();
	        setVisible(false);
	        dispose();
	        break;
	        
	     case BUTTON_TEXT_CANCEL:
	    	 selection = null;
	         setVisible(false);
	         dispose();
	         break;
	    }
	}

	@Override
	public void insertUpdate(final DocumentEvent e) 
	{
		updateList(searchString.getText());
	}

	@Override
	public void removeUpdate(final DocumentEvent e) 
	{
		updateList(searchString.getText());
	}

	@Override
	public void changedUpdate(final DocumentEvent e) 
	{
		updateList(searchString.getText());
	}
	
	/**
	 * Update the visible list according to the supplied text.
	 * @param text The text in the input box.
	 */
	private void updateList(final String text)
	{
		feelgood.setText("");
		model.clear();
		// The model is cleared before this check, so an empty or one-character query leaves an
		// empty list with an explanatory message.
		if (text.length()<=1) 
		{
			feelgood.setText("More characters required");
			return;
		}
		final String searchText = removeDiacriticalMarks(text).toLowerCase();
		// Example: "Café" becomes "Cafe" after stripping, then "cafe". Every key containing "cafe"
		// contributes all its paths, and a path listed under two matching keys appears only once
		// because of the set.
		final Set<String> set = kvs.entrySet().stream().
				filter((entry) -> (entry.getKey().contains(searchText))).
				map((entry) -> entry.getValue()).
				flatMap(Collection::stream).
				collect(Collectors.toSet());
		if (set.size()==0)
		{
			feelgood.setText("No matches found");
			return;
		}
		// Fifty-one distinct paths show only the count over an empty list, while exactly fifty are
		// still listed.
		if (set.size()>MAX_LIST_LENGTH)
		{
			feelgood.setText("Too many matches ("+set.size()+")");
			return;
            
		}
		// The set has no defined order, so sorting gives a repeatable alphabetical display.
		final String[] vals = set.toArray(new String[0]);
		Arrays.sort(vals);
		for (final String s : vals)
		{
			model.addElement(s);
		}
		feelgood.setText(set.size()+" matches displayed");
	}
	
	/**
	 * Strip the diacritical marks from a unicode string.
	 * @param string Unicode string to convert.
	 * @return The string without diacritical marks.
	 */
	private static String removeDiacriticalMarks(final String string) 
	{
	    // NFD splits an accented letter into its base letter plus combining marks, for example é
	    // into e and a combining acute, and the regex then deletes those marks.
	    return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}
}

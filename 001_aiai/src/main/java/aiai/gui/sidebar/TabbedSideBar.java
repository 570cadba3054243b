/*
 * Builds the sidebar's tabs. A Players tab is always added; the Rules, History, Analysis, Tree and
 * AB Live tabs are added only when their Context flag is true, and a Tasks tab only when advanced
 * options are accessible. Several components, and the pane itself as "sidePanel", are stored in
 * Context under fixed keys so other code can find them later. gameChanged refreshes the rules text
 * through that registry and does nothing when no Rules tab was created.
 */
package aiai.gui.sidebar;

import aiai.Context;
import aiai.gui.RulesPane;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class TabbedSideBar extends JTabbedPane
{
	private static final long serialVersionUID = 7813021729796043911L;

	public TabbedSideBar(int w)
	{
		// Only the width w is chosen here.
		setPreferredSize(new Dimension(w, -1));

		JComponent playerInfo = new GameInfo(w);
		JScrollPane piPane = new JScrollPane(playerInfo);
		piPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		addTab("Players", null, piPane, "Player Information");

		// Each flag defaults to false when it is missing, so every optional tab is off unless it
		// is set.
		if (Context.<Boolean>get("ShowRules", false) == true) 
		{
			RulesPane rulesBox = new RulesPane();

			JScrollPane descriptionPane = new JScrollPane(rulesBox);
			descriptionPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			addTab("Rules", null, descriptionPane, "Rules");

			Context.put("rulesDescription", rulesBox);
			Context.put("rulesDescriptionScroller", descriptionPane);
		}

		if (Context.<Boolean>get("ShowHistory", false) == true) 
		{
			// The history table is sized from the sidebar width, for example 250 by 100 when w is
			// 300.
			JComponent component = new MoveHistoryTable(w-50, w/3);
			JScrollPane pane = new JScrollPane(component);
			pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			addTab("History", null, pane, "Move history");
		}

		if (Context.<Boolean>get("ShowSearchTable", false) == true) 
		{
			// Added without an extra scroll pane because MoveAnalysisJTree wraps itself in one and
			// registers itself in Context.
			JComponent component = new MoveAnalysisJTree(30, w-20);
			addTab("Analysis", null, component, "Analysis from last AI run");
		}

		if (Context.<Boolean>get("ShowSearchTree", false) == true) 
		{
			JComponent component = new MoveAnalysisTreeView();
			component.setAlignmentX(CENTER_ALIGNMENT);
			addTab("Tree", null, component, "Visualisation of last AI run");
			Context.put("searchVisualiser", component);
		}

		// Unlike the flags above, this one is unboxed directly; it also defaults to false.
		if (Context.<Boolean>get("ShowABFeedback", false)) {
			JComponent component = new PvView();
			component.setAlignmentX(CENTER_ALIGNMENT);
			addTab("AB Live", null, component, "Live feedback from AB search");
			Context.put("abSearchfeedback", component);
		}

		if (OptionAccessType.ADVANCED.isAccessible()) {
			JPanel bg = new JPanel();
			JScrollPane pane = new JScrollPane(bg);
			pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			addTab("Tasks", null, pane, "Background processes");
			// The empty panel is registered so background tasks can add their own content to it
			// later.
			Context.put("backgroundProcesses", bg);
		}
		
		Context.put("sidePanel", this);
    }
    
    /**
     * Call this after the game changes so the Rules tab shows the new rules.
     */
    public static void gameChanged() {
    	RulesPane textBox = (RulesPane)Context.get("rulesDescription");
        if (textBox != null)
        {
        	textBox.refreshRules();
        }
    } 
}

/*
 * Shows search results as an expandable Swing tree. updateTable fills the hidden root with one row
 * per recommended move, or else with the score-sorted children of a search root node. Selecting a
 * leaf row then lazily adds that node's sorted children beneath it. Each row wraps a DisplayNode
 * in NodeData together with the Domain state its move is taken from. The constructor registers the
 * panel in Context under "moveAnalysisList", which is how the static updateIfEnabled finds it;
 * until then updates are skipped.
 */
package aiai.gui.sidebar;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.gui.utility.Scaling;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import search.node.DisplayNode;
import search.node.Node;
import search.util.NodeSorters;

public class MoveAnalysisJTree extends JPanel implements TreeSelectionListener
{
	private static final long serialVersionUID = 662853872388361710L;
	private final JTree					jtree;
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
	private static final String sortMode = "score";
	
	JScrollPane pane;

	/**
	 * Row payload for the tree. visits and valueDescription are copied at construction, so the
	 * label text stays fixed, while the renderer reads the live node for its icon. parentDom is
	 * the state in which n's move is taken; it is used both to describe the move and as the base
	 * for expanding the row.
	 */
	private static class NodeData
	{
		public DisplayNode n; 
		public int visits;
		public String valueDescription;
		public Domain parentDom;

		public NodeData(Domain dom, DisplayNode node)
		{
			this.n = node; 
			this.visits = node.visits();
			this.valueDescription = node.valueDescription();
			this.parentDom = dom;
		}

		@Override
		public String toString()
		{
			// Describing the action can throw; printing the trace and showing "???" keeps one bad
			// row from breaking the rendering of the whole tree.
			try
			{
				return parentDom.actionDescription(n.n()) + ", " + visits + ", " + valueDescription;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return "???";
			}
		}
	}

	public MoveAnalysisJTree(int rowsVisible, int w)
	{
		jtree = new JTree(root);
		jtree.setRootVisible(false);
		jtree.setVisibleRowCount(rowsVisible);

		jtree.setCellRenderer(new DefaultTreeCellRenderer()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value,
										  boolean sel, boolean expanded, boolean leaf,
										  int row, boolean isFocus)
			{
				super.getTreeCellRendererComponent(
						tree, value, sel, expanded, leaf, row, isFocus);

				DefaultMutableTreeNode jnode = (DefaultMutableTreeNode) value;
				
				// Only NodeData rows get a drawn icon; the hidden "root" string node keeps the
				// default one.
				if (jnode.getUserObject() instanceof NodeData)
				{
					NodeData data = (NodeData) jnode.getUserObject();
					
					int visits = data.n.visits();
					int pvisits = data.n.dparent().visits();
							
					// The diameter grows with the square root of this node's share of its parent's
					// visits, scaled to the 16-pixel icon, with a floor of 5. For example, 25 of
					// 100 visits gives 16*0.5 = 8 pixels, while 1 of 100 gives 1.6, which is
					// raised to 5.
					int diameter = (int)Math.max(5.0, 16*Math.sqrt((double)visits / pvisits));
					// Green means a positive mean value, black means exactly zero, and red means
					// negative.
					Color colour = data.n.meanValue() > 0.0 ? Color.GREEN.darker() : 
									  (data.n.meanValue() == 0.0) ? Color.BLACK : Color.RED; 
					
					BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
					Graphics2D g2d = img.createGraphics();
					g2d.setColor(colour);
					// Offsetting by half the diameter centres the circle at (8,8) in the 16x16
					// image.
					g2d.fillOval(8-diameter/2, 8-diameter/2, diameter, diameter);
					setIcon(new ImageIcon(img));
				}
				return this;
			}
		});

		// Single selection means getLastSelectedPathComponent in valueChanged is the one row just
		// chosen.
		jtree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		jtree.addTreeSelectionListener(this);
		pane = new JScrollPane(jtree);
		pane.setViewportView(jtree);

		// Allows about 1.5 font heights per visible row, so a font size of 12 with 30 rows gives
		// 540 pixels. The same size is used as both the preferred and the maximum size.
		int h = (int)(Scaling.fontSize()*1.5*rowsVisible);  
		
		pane.setPreferredSize(new Dimension(w,h));
		pane.setMaximumSize(new Dimension(w,h));

		add(pane, BorderLayout.CENTER);

		Context.put("moveAnalysisList", this);
	}


	/**
	 * Appends one row per non-null child returned in "score" order, each bound to domain, which
	 * must be the state in which those children's moves are taken. displayNode must also be a Node
	 * for the cast to succeed.
	 */
	private static void addChildren(DefaultMutableTreeNode parent, Domain domain, DisplayNode displayNode)
	{
		DisplayNode[] children = NodeSorters.sort((Node) displayNode, domain, sortMode);
		for (DisplayNode n : children)
		{
			if (n == null) continue;
			NodeData data = new NodeData(domain, n);
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(data);
			parent.add(node);
		}
	}

	/**
	 * Rebuilds the top level from scratch. Recommendations take precedence over rootNode, and if
	 * both are null the tree is left empty. Every top-level row shares dom.
	 */
	public void updateTable(Domain dom, DisplayNode rootNode, DisplayNode[] searchRecommendations)
	{
		root.removeAllChildren();

		if (searchRecommendations != null)
		{
			for (DisplayNode n : searchRecommendations)
			{
				if (n == null) continue;
				NodeData data = new NodeData(dom, n);
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(data);
				root.add(node);
			}
		}
		else if (rootNode != null)
			addChildren(root, dom, rootNode);

		DefaultTreeModel model = (DefaultTreeModel) jtree.getModel();
		// The nodes were changed directly rather than through the model, so reload is needed for
		// the JTree to show them.
		model.reload(root);
		pane.validate();
	}

	@Override
	public void valueChanged(TreeSelectionEvent e)
	{
		DefaultMutableTreeNode jtreeNode = (DefaultMutableTreeNode) jtree.getLastSelectedPathComponent();
		if (jtreeNode == null) return;

		// Only leaves are expanded, so a row that already has children is left as it is when it is
		// selected again.
		if (jtreeNode.isLeaf())
		{
			NodeData nodeInfo = (NodeData) (jtreeNode.getUserObject());
			// Copying first keeps applyNthAction from changing the domain shared by sibling rows.
			// The copy, after the move, becomes the state that the new child rows use.
			Domain dom = nodeInfo.parentDom.deepCopy();

			try
			{
				dom.applyNthAction(nodeInfo.n.n());
				addChildren(jtreeNode, dom, nodeInfo.n);
				DefaultTreeModel model = (DefaultTreeModel) jtree.getModel();
				model.reload(jtreeNode);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		pane.revalidate();
	}

	/**
	 * Lets callers update the panel without holding a reference to it. It does nothing when no
	 * panel was registered, and errors are printed rather than thrown.
	 */
	public static void updateIfEnabled(Domain dom, DisplayNode rootNode, DisplayNode[] searchRecommendations)
	{
		try
		{
			MoveAnalysisJTree analysis = (MoveAnalysisJTree) Context.get("moveAnalysisList");
			if (analysis != null)
				analysis.updateTable(dom, rootNode, searchRecommendations);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}

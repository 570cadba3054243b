/*
 * Builds a modal browser that shows an opening table as a tree of positions next to a board
 * preview. Each tree node stores the sequence of action indices from the initial state that
 * reaches it. Children are added lazily: selecting a node calls `expandNode`, which rebuilds the
 * position, looks up table entries for every child position, orders them by the mover's lower
 * bound and adds one node per interesting entry. If there are none, it adds one node per recorded
 * finished game instead. Every node's icon is a bar image of its win, draw and loss split, and
 * selecting a node also loads its history into the preview.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.drawable.Drawer;
import aiai.gui.GameViewPanel;
import aiai.gui.utility.Scaling;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import search.book.openings.OpeningTable;
import search.hash.GameEntry;
import search.hash.OpeningEntry;

/**
 * Class for importing opening table into tree structure for visualisation
 *
 */
public class OpeningTreeDialogue extends JDialog implements TreeSelectionListener {
	private static final Font BAR_FONT = new Font("Arial", Font.PLAIN, (int) (Scaling.fontSize() * 0.8));
	private static final long serialVersionUID = -3536170717624783731L;

	/**
	 * Tree node carrying its own icon and the action-index history from the initial state that
	 * reaches its position.
	 */
	public static class OurTreeNode extends DefaultMutableTreeNode {
		private static final long serialVersionUID = -4475020917676799655L;

		public final ImageIcon myIcon;
		public final int[] myHistory;
		public OurTreeNode(int[] history, String label, ImageIcon icon) {
			super(label);

			myIcon = icon;
			myHistory = history;
		}
	}

	/**
	 * A single renderer instance draws every row, so all three icon slots are reset from the node
	 * each time before delegating; otherwise one row's icon would persist onto the next.
	 */
	static class MyRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean exp,
		        boolean leaf, int row, boolean hasFocus) {
			OurTreeNode node = (OurTreeNode) value;
			this.setOpenIcon(node.myIcon);
	        this.setClosedIcon(node.myIcon);
	        this.setLeafIcon(node.myIcon);
	        return super.getTreeCellRendererComponent(tree, value, sel, exp, leaf, row, hasFocus);
		}
	}

	private final JTree tree;
	private final GameViewPanel view;
	private final Domain initialState;
	private final OpeningTable openingTable;
	private final int barWidth;
	private final int barHeight;

	public OpeningTreeDialogue(DomainWrapper dw, OpeningTable table) {
		super((Frame) Context.get("mainWindow"), "Opening Database Browser", Dialog.ModalityType.APPLICATION_MODAL);

		this.initialState = dw.initialState();
		this.openingTable = table;

		// The bar and the dialog size are multiplied by the display scale factor; the tree's
		// divider and minimum width are twice the bar width so a bar plus its label fits.
		barWidth = (int) (100.0 * Scaling.scaleFactor());
		barHeight = (int) (16.0 * Scaling.scaleFactor());

		this.setSize((int)(600.0 * Scaling.scaleFactor()), (int)(480.0 * Scaling.scaleFactor()));
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		OpeningEntry entry = table.viewEntry(initialState.hash());

		// A start position with no results in the table gets no bar.
		OurTreeNode jtreeRoot = new OurTreeNode(new int[0], "Start", entry == null || !entry.isInteresting() ? null : renderNodeBar(entry, initialState.getOwner(), initialState));
		this.tree = new JTree(jtreeRoot);
		tree.setCellRenderer(new MyRenderer());
		tree.setVisibleRowCount(10);
		tree.addTreeSelectionListener(this);
		JScrollPane pane = new JScrollPane(tree);

		this.view = new GameViewPanel(false, true, Drawer.ActionDisplayOption.NONE);

		JSplitPane topPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pane, view);
		topPanel.setOneTouchExpandable(true);
		topPanel.setDividerLocation(barWidth * 2);
        Dimension minimumSize = new Dimension(barWidth * 2, 50);
        pane.setMinimumSize(minimumSize);

		getContentPane().add(topPanel);

		// The root is expanded before the dialog is shown, so its first level of moves is visible
		// without a click.
		expandNode(jtreeRoot);

		this.pack();
		this.setLocationRelativeTo((Frame)Context.get("mainWindow"));
	}

	/**
	 * `hash` is the child position's hash. XOR with the parent hash gives the relative hash of the
	 * move, which `childFromRelativeHash` maps back to an action index; a negative result means no
	 * action leads there, and null is returned. The parent is copied before the move is applied,
	 * so the bar is coloured for the player who made the move while its text describes the
	 * resulting position. A lower bound of 0.625 yields a label starting "62%: ".
	 */
	private MutableTreeNode createPositionNode(int ownerId, int[] history, long hash) {
		Domain dom = DomainUtils.newFromHistory(initialState, history);
		int n = DomainUtils.childFromRelativeHash(dom, hash ^ dom.hash());
		if (n < 0) {
			return null;
		}
		String move = dom.actionDescription(n);
		String owner = dom.getOwnerName();
		Domain parent = dom.deepCopy();
		dom.applyNthAction(n);

		OpeningEntry entry = openingTable.viewEntry(hash);
		if (entry != null && entry.isInteresting()) {
			String description = (int)(100.0 * entry.lowerBound(ownerId)) + "%: "+move+" by "+owner+", "+ entry.resultCount() + " games";

			int[] newHist = Arrays.copyOf(history, history.length + 1);
			newHist[newHist.length-1] = n;
			return new OurTreeNode(newHist, description, renderNodeBar(entry, parent.getOwner(), dom));
		}
		return null;
	}

	/**
	 * Treats the game's move records as a full history from the initial state; the label is that
	 * final position's description.
	 */
	private MutableTreeNode createTerminalNode(int[] history, int[] results) {
		Domain dom = DomainUtils.newFromHistory(initialState, history);
		String description = dom.stateDescription();
		return new OurTreeNode(history, description, renderTerminal(dom, results));
	}

	private ImageIcon renderTerminal(Domain dom, int[] results) {
		Image img = new BufferedImage(barWidth, barHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) img.getGraphics();
		g.setFont(BAR_FONT);

		// TODO display number of games

		g.setColor(Colours.SILVER.getColour());
		g.fillRect(0, 0, barWidth, barHeight);

		g.setColor(Colours.GOLD.getColour());

		StringBuilder sb = new StringBuilder();
		// Scores are read from index 1 onward, one per player: -1 is Loss, 0 is Draw and anything
		// else is Win, e.g. scores {?, 1, -1} give "Win - Loss".
		for (int who = 1; who < results.length; ++who) {
			if (who > 1) {
				sb.append(" - ");
			}
			sb.append(results[who] == -1 ? "Loss" : results[who] == 0 ? "Draw"
					: "Win");
		}

		BufferedImage fontimg = ImageProcessing
				.trim(FontUtilities.createTextImage(sb.toString(),
						g.getFont(), Colours.GOLD.getColour()));
		g.drawImage(fontimg, 4, (barHeight - fontimg.getHeight())/2, null);

		g.setColor(Color.WHITE);
		// Three offset rectangles give the bar a bevelled edge; the same border is drawn on every
		// bar type.
		g.drawRect(0, 0, barWidth - 1, barHeight - 1);
		g.setColor(Color.DARK_GRAY);
		g.drawRect(1, 1, barWidth - 1, barHeight - 1);
		g.setColor(Color.LIGHT_GRAY);
		g.drawRect(1, 1, barWidth - 2, barHeight - 2);

		return new ImageIcon(img);
	}

	private void expandNode(OurTreeNode node) {
		// A node that already has children has been expanded before; returning avoids adding
		// duplicate children on repeated selection.
		if (node.getChildCount() > 0) {
			return;
		}
		Domain dom = DomainUtils.newFromHistory(initialState, node.myHistory);
		if (dom.isTerminal()) {
			return;
		}
		// Children are ranked for the owner of this node's position, the player choosing the
		// move here.
		int owner = dom.getOwner();

		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();

		OpeningEntry[] entries = new OpeningEntry[dom.numActions()];
		for (int n = 0; n < entries.length; ++n) {
			// Entry array slot n holds the lookup for action n's child position, found by XORing
			// the position hash with that action's relative hash; missing positions give null.
			entries[n] = openingTable.viewEntry(dom.hash() ^ dom.relativeActionHash(n));
		}
		// Null slots rank as -1 so they fall below looked-up entries. The difference is reduced
		// with `signum` because a plain int cast would turn 0.7 - 0.6 into 0 and treat the two
		// entries as equal.
		Arrays.sort(entries, (entryA, entryB) -> {
			double lbA = entryA == null ? -1 : entryA.lowerBound(owner);
			double lbB = entryB == null ? -1 : entryB.lowerBound(owner);
			return (int) Math.signum(lbB - lbA);
		});

		// Sorted in LB-descending order
		for (OpeningEntry child : entries) {
			if (child != null && child.isInteresting()) {
				// After sorting, an entry's slot no longer matches its action, so the child is
				// rebuilt from the entry's own hash and `createPositionNode` recovers the action
				// index.
				MutableTreeNode childNode = createPositionNode(owner, node.myHistory, child.getHash());
				model.insertNodeInto(childNode, node, node.getChildCount());
				model.nodeChanged(childNode);
			}
		}

		// The table's recorded games for this position are listed only when no move had an
		// interesting entry.
		if (node.getChildCount() == 0) {
			// Might have terminal nodes here. Let's check.
			GameEntry[] ges = openingTable.games(dom.hash());
			if (ges != null) {
				for (GameEntry ge : ges) {
					MutableTreeNode childNode = createTerminalNode(ge.moveRecords, ge.scores);
					model.insertNodeInto(childNode, node, node.getChildCount());
					model.nodeChanged(childNode);
				}
			}
		}

		// Refreshes the tree display below this node so the inserted children appear.
		model.reload(node);
	}

	private ImageIcon renderNodeBar(OpeningEntry entry, int owner, Domain dom) {
		// Two-player games colour the remainder of the bar with the opponent's colour; with any
		// other player count, all non-win, non-draw results share one neutral colour.
		if (dom.numAgents() == 2) {
			return p2RenderNodeBar(entry, owner, dom);
		}
		return multiPlayerRenderNodeBar(entry, owner, dom);
	}

	private ImageIcon p2RenderNodeBar(OpeningEntry entry, int owner, Domain dom) {
		Image img = new BufferedImage(barWidth, barHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) img.getGraphics();
		g.setFont(BAR_FONT);

		// TODO display number of games

		int sum = entry.resultCount();
		// Widths are shares of `barWidth` rounded down by integer division, and the last segment
		// takes whatever is left so the bar is always full width. For example, with width 100 and
		// 6 wins, 2 draws in 10 results, the segments are 60, 20 and 20.
		int p1pct = barWidth * entry.wins[owner] / sum;
		int drawPct = barWidth * entry.draws[owner] / sum;
		int otherPct = barWidth - p1pct - drawPct;

		// XOR with 3 swaps player ids 1 and 2, giving the other player in a two-player game.
		int enemy = owner ^ 3;

		g.setColor(Colours.inferPlayerColour(owner, dom.getPlayerName(owner)).getColour());
		g.fillRect(0, 0, p1pct, barHeight);
		g.setColor(Colours.SILVER.getColour());
		g.fillRect(p1pct, 0, drawPct, barHeight);
		g.setColor(Colours.inferPlayerColour(enemy, dom.getPlayerName(enemy)).getColour());
		g.fillRect(p1pct + drawPct, 0, otherPct, barHeight);

		g.setColor(Colours.GOLD.getColour());
		// Terminal positions show their state description; otherwise the text reads like "+6 =2
		// -2", with the draw part left out when there are no draws.
		String s = dom.isTerminal() ?
			dom.stateDescription() :
			"+" + entry.wins[owner] + (entry.draws[owner] > 0 ? " ="+entry.draws[owner] : "") + " -" + entry.losses[owner];
		BufferedImage fontimg = ImageProcessing
				.trim(FontUtilities.createTextImage(s,
						g.getFont(), Colours.GOLD.getColour()));
		g.drawImage(fontimg, 4, (barHeight - fontimg.getHeight())/2, null);

		g.setColor(Color.WHITE);
		g.drawRect(0, 0, barWidth - 1, barHeight - 1);
		g.setColor(Color.DARK_GRAY);
		g.drawRect(1, 1, barWidth - 1, barHeight - 1);
		g.setColor(Color.LIGHT_GRAY);
		g.drawRect(1, 1, barWidth - 2, barHeight - 2);

		return new ImageIcon(img);
	}

	private ImageIcon multiPlayerRenderNodeBar(OpeningEntry entry, int owner, Domain dom) {
		Image img = new BufferedImage(barWidth, barHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) img.getGraphics();
		g.setFont(BAR_FONT);

		// TODO display number of games

		int sum = entry.resultCount();
		int p1pct = barWidth * entry.wins[owner] / sum;
		int drawPct = barWidth * entry.draws[owner] / sum;
		int otherPct = barWidth - p1pct - drawPct;

		g.setColor(Colours.inferPlayerColour(owner, dom.getPlayerName(owner)).getColour());
		g.fillRect(0, 0, p1pct, barHeight);
		g.setColor(Colours.SILVER.getColour());
		g.fillRect(p1pct, 0, drawPct, barHeight);
		// All results that are neither the owner's wins nor draws are drawn in one graphite
		// segment, not split by player.
		g.setColor(Colours.GRAPHITE.getColour());
		g.fillRect(p1pct + drawPct, 0, otherPct, barHeight);

		g.setColor(Colours.GOLD.getColour());
		String s = dom.isTerminal() ?
			dom.stateDescription() :
			"+" + entry.wins[owner] + (entry.draws[owner] > 0 ? " ="+entry.draws[owner] : "") + " -" + entry.losses[owner];

		BufferedImage fontimg = ImageProcessing
				.trim(FontUtilities.createTextImage(s, g.getFont(),
						Colours.GOLD.getColour()));
		g.drawImage(fontimg, 4, (barHeight - fontimg.getHeight())/2, null);

		g.setColor(Color.WHITE);
		g.drawRect(0, 0, barWidth - 1, barHeight - 1);
		g.setColor(Color.DARK_GRAY);
		g.drawRect(1, 1, barWidth - 1, barHeight - 1);
		g.setColor(Color.LIGHT_GRAY);
		g.drawRect(1, 1, barWidth - 2, barHeight - 2);

		return new ImageIcon(img);
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		try {
			OurTreeNode node = (OurTreeNode) tree.getLastSelectedPathComponent();
			// Children are built at the moment a node is selected, so the tree grows only along
			// the paths the user explores.
			expandNode(node);

			//load the game
			DomainWrapper dw = Context.getDomainWrapper();
			if (view != null) {
				view.loadGame(dw, node.myHistory);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}

package aiai.gui.sidebar;

import aiai.Context;
import aiai.analysis.treeview.TreeViews;
import aiai.core.domain.Domain;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Map;

import javax.swing.JPanel;

import search.Search;

/**
 * Picture of the tree of the last AI search (side bar "Tree" tab), drawn with the visualiser
 * settings (Context "searchVisualiserSettings").
 */
public class MoveAnalysisTreeView extends JPanel
{
	private static final long serialVersionUID = 1L;

	private BufferedImage image = null;

	/** Draws the tree of the search, run from the given position. */
	public void setRoot(Search search, Domain domain)
	{
		int w = Math.max(100, getWidth());
		int h = Math.max(100, getHeight());
		try
		{
			Map<String, Object> settings = Context.get("searchVisualiserSettings");
			image = TreeViews.draw(search, domain, w, h, null, settings);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			image = null;
		}
		repaint();
	}

	/** Clears the picture as well as any child components. */
	@Override
	public void removeAll()
	{
		super.removeAll();
		image = null;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (image != null)
			g.drawImage(image, 0, 0, null);
	}
}

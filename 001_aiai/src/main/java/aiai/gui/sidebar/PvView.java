/*
 * Displays an image drawn by aiai.analysis.pvview.PvView.draw from an int array pv and a Domain,
 * rendering it off the event thread. Each setPV call takes a new request number under drawLock and
 * starts its own thread. A finished image is kept only if its number is higher than the one
 * already shown, so a slower, older render cannot replace a newer one.
 */
package aiai.gui.sidebar;

import aiai.core.domain.Domain;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class PvView extends JPanel
{
	private static final long serialVersionUID = -8256174269105398385L;
	protected BufferedImage imgBackground;
	private final Object drawLock = new Object();
	private int latestRequest;
	private int shownRequest;

	public void setPV(int[] pv, Domain domain)
	{
		final int[] pv2 = pv;
		final Domain domain2 = domain;
		final int request;
		synchronized (drawLock)
		{
			request = ++latestRequest;
		}

		// Set off a thread to draw the image
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The image is drawn at the panel size when the thread runs, and
					// paintComponent does not rescale it.
					BufferedImage img = aiai.analysis.pvview.PvView.draw(pv2, domain2, PvView.this.getWidth(), PvView.this.getHeight());
					synchronized (drawLock)
					{
						if (request > shownRequest)
						{
							shownRequest = request;
							imgBackground = img;
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Repaints even when drawing failed; in that case the previous image, if any,
				// stays in place.
				PvView.this.repaint();
			}
		});
		t.start();
	}

	@Override
	public void paintComponent(Graphics g)
	{
		// Until a first image is ready, the panel paints its default background.
		if (imgBackground != null)
			g.drawImage(imgBackground, 0, 0, null);
		else
			super.paintComponent(g);
	}
}

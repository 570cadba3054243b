package aiai.analysis.pvview;

import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.List;

import search.AlphaBeta;
import search.Search;

/**
 * Draw a PV at a particular time.
 */
public final class PvView
{
	/**
	 * Only static drawing methods; the class is never instantiated.
	 */
	private PvView()
	{
	}

	/**
	 * Create an image of the state reached by playing the supplied principal
	 * variation from the current state of the domain.
	 * 
	 * @param pv the action indices to play; null gives no image
	 * @param domain the starting state
	 * @param w image width
	 * @param h image height
	 * @return the image, or null if there is no PV
	 */
	public final static BufferedImage draw(int[] pv, Domain domain, int w, int h)
	{
		if (pv != null)
		{
			// Actions are applied to a copy so the caller's domain keeps its current state.
			Domain domCopy = domain.deepCopy();
			for (int mv : pv)
			{
				// An index past the current action count ends the replay, and the image shows the
				// state reached so far.
				if (mv >= domCopy.numActions())
				{
					break;
				}
				domCopy.applyNthAction(mv);
			}

			EnumSet<DisplayFlag> flags = DisplayFlag.uncluttered();
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = img.createGraphics();
			// The drawer comes from the original domain but renders the advanced copy.
			Drawer drawer = domain.getDrawer(w, h, flags);

			drawer.render(g2d, domCopy, flags);
			g2d.dispose();

			return img;
		}
		return null;
	}

	/**
	 * Create an image for the latest PV of the supplied search algorithm from
	 * the current state of the domain.
	 */
	public final static BufferedImage draw(Search search, Domain domain, int w, int h)
	{
		int[] pv = null;

		if (search instanceof AlphaBeta)
		{
			AlphaBeta abo = (AlphaBeta) search;
			List<int[]> pvs = abo.pvHistory;
			if (pvs != null && pvs.size() > 0)
			{
				pv = pvs.get(pvs.size() - 1);
			}
		}
		else if (search instanceof AlphaBeta)
		{
			AlphaBeta abo = (AlphaBeta) search;
			List<int[]> pvs = abo.pvHistory;
			if (pvs != null && pvs.size() > 0)
			{
				pv = pvs.get(pvs.size() - 1);
			}
		}

		return draw(pv, domain, w, h);
	}
}

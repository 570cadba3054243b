/*
 * Runs a short GUCT search on Noughts and Crosses and checks that TreeViews draws its tree into an
 * image of the requested size with visible content.
 */
package aiai.analysis.treeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;

import java.awt.image.BufferedImage;
import java.util.Map;

import org.junit.Test;

import search.GUCT;

public class TreeViewsTest
{
	@Test
	public void drawsTheSearchTreeOfAGuctSearch() throws Exception
	{
		Domain dom = DomainWrapper.defaultForTesting("app/mgl/External/Noughts and Crosses.mgl").initialState();
		GUCT s = new GUCT();
		Map<String, Object> params = s.defaults();
		params.put("maxSearchSecs", -1.0);
		params.put("maxIterations", 2000);
		params.put("quietMode", Boolean.TRUE);
		s.init(params);
		// The search gets a copy, so dom stays at the initial position that is then passed to the
		// drawer.
		s.search(null, dom.deepCopy(), null);

		BufferedImage image = TreeViews.draw(s, dom, 400, 300, null, null);
		assertEquals(400, image.getWidth());
		assertEquals(300, image.getHeight());
		// Something besides the white background was drawn.
		int coloured = 0;
		// The mask drops alpha, so a pixel counts when its RGB value is anything but pure white.
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 300; y++)
				if ((image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF)
					coloured++;
		assertTrue(coloured > 100);
	}

}

package game.DotsAndBoxes;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * A drawn line of Dots and Boxes, in the colour of the player who drew it (AgentColour offset by
 * 2, as DotsAndBoxesGame names its players), running across its line cell from the centre of one
 * dot cell to the next, with the two dots at its ends. Keys "PencilLine#owner/h" (horizontal)
 * and "PencilLine#owner/v" (vertical).
 */
public class PencilLine extends BasePieceSkin {
	public PencilLine() {
	}

	public static String key(int owner, boolean horizontal) {
		return PencilLine.class.getSimpleName() + "#" + owner + (horizontal ? "/h" : "/v");
	}

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
		int size = Math.min(width, height);
		for (int owner = 1; owner <= Math.max(2, numPlayers); owner++) {
			Color colour = AgentColour.forIndex(owner + 2).pieceColour;
			for (boolean horizontal : new boolean[] {true, false}) {
				// The line spans two cells: half a cell each side of its own cell to the dots.
				int w = horizontal ? 2 * size : size;
				int h = horizontal ? size : 2 * size;
				BufferedImage img = newImage(w, h);
				Graphics2D g = graphics(img);
				int thick = Math.max(2, size / 7);
				int dot = Math.max(3, size / 4);
				g.setColor(colour);
				g.setStroke(new BasicStroke(thick, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
				int x0 = horizontal ? 0 : w / 2, y0 = horizontal ? h / 2 : 0;
				int x1 = horizontal ? w : w / 2, y1 = horizontal ? h / 2 : h;
				g.drawLine(x0, y0, x1, y1);
				g.setColor(Color.BLACK);
				g.fillOval(x0 - dot / 2, y0 - dot / 2, dot, dot);
				g.fillOval(x1 - dot / 2, y1 - dot / 2, dot, dot);
				g.dispose();
				put(imageSets, key(owner, horizontal), img);
			}
		}
		return size;
	}
}

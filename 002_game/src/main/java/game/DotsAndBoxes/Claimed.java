package game.DotsAndBoxes;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * A closed box of Dots and Boxes, filled in the colour of the player who closed it (AgentColour
 * offset by 2, as DotsAndBoxesGame names its players) and marked with that colour's initial.
 * Keys "Claimed#owner".
 */
public class Claimed extends BasePieceSkin {
	public Claimed() {
	}

	public static String key(int owner) {
		return Claimed.class.getSimpleName() + "#" + owner;
	}

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
		int size = Math.min(width, height);
		for (int owner = 1; owner <= Math.max(2, numPlayers); owner++) {
			AgentColour agent = AgentColour.forIndex(owner + 2);
			Color c = agent.pieceColour;
			BufferedImage img = newImage(size, size);
			Graphics2D g = graphics(img);
			int m = size / 8;
			g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 150));
			g.fillRect(m, m, size - 2 * m, size - 2 * m);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(6, size / 2)));
			FontMetrics fm = g.getFontMetrics();
			String label = agent.displayName.substring(0, 1);
			g.setColor(agent.fgColour());
			g.drawString(label, (size - fm.stringWidth(label)) / 2, (size + fm.getAscent()) / 2 - fm.getDescent() / 2);
			g.dispose();
			put(imageSets, key(owner), img);
		}
		return size;
	}
}

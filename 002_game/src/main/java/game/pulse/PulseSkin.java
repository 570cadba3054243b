package game.pulse;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * Pulse pieces: a disc in the owner's colour with a bar towards each direction it points in,
 * one image per owner and orientation of PulseGame.PIECE_ROTATONS, keys
 * "PulseSkin#owner/orientation" (e.g. "PulseSkin#1/N-E").
 */
public class PulseSkin extends BasePieceSkin {
	public PulseSkin() {
	}

	public static String key(int owner, String orientation) {
		return PulseSkin.class.getSimpleName() + "#" + owner + "/" + orientation;
	}

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
		int size = Math.min(width, height);
		for (int owner = 1; owner <= Math.max(2, numPlayers); owner++) {
			for (String[] orientations : PulseGame.PIECE_ROTATONS) {
				for (String orientation : orientations) {
					BufferedImage img = newImage(size, size);
					Graphics2D g = graphics(img);
					int d = Math.max(2, size * 3 / 5);
					int o = (size - d) / 2;
					int c = size / 2;
					g.setColor(ownerColour(owner));
					g.fillOval(o, o, d, d);
					g.setStroke(new BasicStroke(Math.max(1f, size / 30f)));
					g.setColor(contrastColour(owner));
					g.drawOval(o, o, d, d);
					// A bar from the centre to just past the disc's rim in each direction (north is up).
					g.setStroke(new BasicStroke(Math.max(2f, size / 10f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
					int reach = size * 9 / 20;
					for (String dir : orientation.split("-"))
					{
						int dx = dir.equals("E") ? reach : dir.equals("W") ? -reach : 0;
						int dy = dir.equals("S") ? reach : dir.equals("N") ? -reach : 0;
						g.drawLine(c, c, c + dx, c + dy);
					}
					g.dispose();
					put(imageSets, key(owner, orientation), img);
				}
			}
		}
		return size;
	}
}

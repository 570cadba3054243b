package game.laurent_escoffier;

import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.Drawer;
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
 * A whole Twenty-Seven stack in one image, drawn on demand: the game calls render() for each stack
 * before naming it by key(stack). The image is anchored on the stack's bottom position of the
 * TwentySevenBoard and rises one board row (a quarter of the cell width) per piece, so each piece
 * covers the position the moves name for its level.
 */
public class TwentySevenStack extends BasePieceSkin
{
	/** Piece colours: grey, the two players, red. */
	private static final Color[] COLOURS = { new Color(150, 150, 150), new Color(240, 240, 232), new Color(30, 30, 30), new Color(200, 40, 40) };
	private static final Color[] EDGES = { new Color(80, 80, 80), new Color(90, 90, 90), new Color(140, 140, 140), new Color(110, 10, 10) };

	public TwentySevenStack()
	{
	}

	public static String key(long stack)
	{
		return TwentySevenStack.class.getSimpleName() + "#" + Long.toHexString(stack);
	}

	/**
	 * Stacks are drawn on demand by render(), so nothing is made in advance.
	 */
	@Override
	public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{
		return Math.min(width, height);
	}

	/**
	 * Adds the image of the stack to the drawer unless it has it.
	 */
	public static void render(Drawer drawer, long stack)
	{
		String key = key(stack);
		if (drawer.containsKey(key))
			return;
		int w = Math.max(TwentySevenBoard.WH_RATIO, drawer.cellSize());
		int ph = Math.max(1, w / TwentySevenBoard.WH_RATIO);
		int h = StackUtils.height(stack);
		BufferedImage img = newImage(w, Math.max(1, h * ph));
		Graphics2D g = graphics(img);
		int pw = w * 9 / 10, px = (w - pw) / 2, arc = Math.max(2, ph / 2);
		g.setStroke(new BasicStroke(Math.max(1f, ph / 8f)));
		for (int level = 0; level < h; level++)
		{
			int piece = StackUtils.pieceAt(stack, level);
			int y = (h - 1 - level) * ph;
			g.setColor(COLOURS[piece]);
			g.fillRoundRect(px, y + 1, pw, ph - 2, arc, arc);
			g.setColor(EDGES[piece]);
			g.drawRoundRect(px, y + 1, pw, ph - 2, arc, arc);
		}
		g.dispose();
		// The centre of the bottom piece sits on the anchor.
		drawer.add(key, new ImageSet(-w / 2, -((h - 1) * ph + ph / 2), ImageSet.PIECE_LAYER, img));
	}
}

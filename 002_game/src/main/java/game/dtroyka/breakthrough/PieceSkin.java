/*
 * Builds a pawn image for each player from a bundled resource, scales it to a hex-cell box and
 * stores a normal variant and a shrimpified variant in the shared image map.
 */
package game.dtroyka.breakthrough;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

public class PieceSkin extends BasePieceSkin
{
	/**
	 * Slot 0 is null so that array indices match player numbers, which is why the loop starts at
	 * 1.
	 */
	static final String[] IMAGES = {
		null, 
		"pawn_ivory200.png",
		"pawn_black200.png"
	};

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{
		int spacing = Math.min(width, height);

		for (int idx = 1; idx < IMAGES.length; idx++)
			renderForHex(imageSets, spacing, idx);

		return spacing;
	}

	private void renderForHex(Map<String, ImageSet> imageSets, int spacing, int idx)
	{
		// For spacing 100, cX is 50 and cY is about 57.7, so the target box is 100 by 85, because
		// (int)57.7 is 57, times 3 is 171, and halved is 85.
		double cX = spacing / 2;
		double cY = spacing / Math.sqrt(3);

		try {
			URL url = getClass().getResource(IMAGES[idx]);
			BufferedImage imgBitmap = ImageIO.read(url);
			BufferedImage img = ImageProcessing.scaledImage(imgBitmap,
					(int) cX * 2, (int) cY * 3 / 2,
					ImageProcessing.Fit.TRANSPARENT_PAD);
			// Negative half-size offsets centre the image on the cell.
			imageSets.put(key(idx), new ImageSet(-img.getWidth() / 2, -img.getHeight() / 2, ImageSet.PIECE_LAYER, img));

			imageSets.put(key(idx) + "x", new ImageSet(-img.getWidth() / 2, -img.getHeight() / 2, ImageSet.PIECE_LAYER,
					ImageProcessing.shrimpify(img, 100)));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//----------------------------------------------------------------
	
	public static String key(int idx)
	{
		// For example, idx 1 gives "PieceSkin#1".
		return PieceSkin.class.getSimpleName() + "#" + idx;
	}
}

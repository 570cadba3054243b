/*
 * Supplies Tix piece images. For each player it loads one picture scaled to the board spacing and
 * registers it, together with a copy turned 45 degrees, under keys built by key, which
 * TixGame.drawables uses to look the images up.
 */
package game.TixFamily;

import aiai.core.graphics.FileImage;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class TixImageSkin extends BasePieceSkin
{
	/**
	 * Indexed by player number; slot 0 is empty and skipped.
	 */
	static final String[] IMAGES= new String[] 
			{"",  "tix/Tix_white.png", "tix/Tix_black.png"};
	
	@Override
	public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{
		// With a 60x50 cell, spacing is 50 and each image is 45 pixels square.
		int spacing = Math.min(width, height);

		// build images with rotations for these pieces
		for (int who = 1; who < IMAGES.length; who++)
		{
			// create the normal and 45 degree rotated images
			loadRotations(imageSets, spacing * 9 / 10, who, IMAGES[who]);
		}

		return spacing;
	}
	
	private static void loadRotations(Map<String, ImageSet> imageSets, int size, int who, String fileName)
	{
		BufferedImage img = FileImage.loadScaledImage(size, size, fileName);
		ImageProcessing.makeTransparent(img);
		ImageSet imgSetA = new ImageSet(-size / 2, -size / 2, ImageSet.PIECE_LAYER, img);
		imageSets.put(key(who, TixPiece.TIX_PIECE), imgSetA);
		
		// 45 degree rotated version, drawn on a larger canvas
		BufferedImage rotation = new BufferedImage(size*3/2, size*3/2, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = rotation.createGraphics();
	    g2d.drawImage(img, size/4, size/4, null);
	    g2d.dispose();
	    BufferedImage out = ImageProcessing.rotate(rotation, Math.PI/4);
	    ImageSet imgSetB = new ImageSet(-out.getWidth() / 2, -out.getHeight() / 2, ImageSet.PIECE_LAYER, out);
		imageSets.put(key(who, TixPiece.TIX_PIECE2), imgSetB);
	}
	
	public static String key(int who, int value)
	{
        int piece = Math.abs(value);        
        String[] names = new String[] {"Tix", "Tixel", "Regatta"};
        // Builds keys as TixSkin's simple name, then "#", the player, "/", the kind name and
        // TixPiece.describeUnique of the orientation.
        return TixSkin.class.getSimpleName() + "#" + who + "/" + names[TixPiece.pieceType(piece)] + TixPiece.describeUnique(piece);
	}
}

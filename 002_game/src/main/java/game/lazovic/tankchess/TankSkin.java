/*
 * Piece skin that loads one image for each unit type and player and makes eight rotated copies of
 * it. Each copy is stored in imageSets under the key built by key(who, type, direction). Every
 * copy sits on a square canvas 1.5 times the cell spacing and is centred on its cell.
 */
package game.lazovic.tankchess;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

/**
 * Piece renderer
 */
@SuppressWarnings("serial")
public class TankSkin extends BasePieceSkin {

	/**
	 * Indexed by player number. Index 0 is unused, so only players 1 and 2 have images.
	 */
	private final String[] POSTFIX = {"", "_White.png", "_Black.png"};
	
	@Override
	public int createGraphics(final Topology t, final int width, final int height,
			final Map<String, ImageSet> imageSets, final int numPlayers, final EnumSet<DisplayFlag> flags) 
	{
		final int spacing = Math.min(width, height);
		// The canvas is 1.5 times the spacing because a square turned 45 degrees needs about 1.41
		// times its side. For example, spacing 60 gives a 90-pixel canvas.
		final int expanded = spacing*3/2;

		final AffineTransform[] ats = new AffineTransform[8];
		for(int i = 0; i < ats.length; i++)
		{
			// Angles run from -45 degrees in 45-degree steps, so index 2 is the unrotated image.
			final double radians = (i*Math.PI/4) - Math.PI/4;
			ats[i] = new AffineTransform();
			// Moving to the canvas centre, rotating, then moving back by half the image turns the
			// image about its own centre.
			ats[i].translate(expanded/2, expanded/2);
			ats[i].rotate(radians);
			ats[i].translate(-spacing/2, -spacing/2);
		}
		
		for(int who = 1; who <= numPlayers; who++)
		{
			for(final Units u : Units.VALUES)
			{
				String filename = u.abbreviation+POSTFIX[who];				
				final BufferedImage master = loadImage(filename, spacing, spacing);
				
				for(int i = 0; i < 8; i++)
				{
					final BufferedImage img = new BufferedImage(expanded, expanded, BufferedImage.TYPE_INT_ARGB);
					final Graphics2D g2d = img.createGraphics();
					g2d.drawImage(master, ats[i], null);
					g2d.dispose();
					
					// A negative half-size offset centres the image on the cell position.
					final ImageSet imgSet = new ImageSet(-img.getWidth()/2, -img.getHeight()/2, ImageSet.PIECE_LAYER, img);
					imageSets.put(key(who,u.ordinal(),i), imgSet);
				}
			}			
		}
		
		return spacing;
	}
	
	private final BufferedImage loadImage(String path, int width, int height){
		try {
				final URL url = this.getClass().getResource(path);
	            final BufferedImage imgBitmap = ImageProcessing.awaitLoad(ImageIO.read(url));
	            ImageProcessing.makeTransparent(imgBitmap);
	            return ImageProcessing.scaledImage(imgBitmap, width, height, ImageProcessing.Fit.TRANSPARENT_PAD);
		} catch (IOException e) {
			// A read failure is printed and the method returns null instead of an image.
			e.printStackTrace();
		}
		return null;
	}
	
	public static String key(int who,int ptype, int dirn) {
		// Builds keys like TankSkin#1/abbreviation@2. It must match the keys used when the images
		// are drawn.
		return TankSkin.class.getSimpleName() + "#" + who + "/" + Units.VALUES[ptype].abbreviation + "@"+dirn;
	}
}

/*
 * Builds one hexagonal tile image for each entry of IMAGES after index 0 and stores each in the
 * caller's imageSets map under key(who). For each index it traces a pointy-topped hexagon that
 * fills the tile and loads the named picture as a class resource. It scales the picture, clips it
 * to the hexagon, outlines it in black and centres the result on the origin. The returned spacing
 * is what callers get back as the cell size.
 */
package game.cf.storisende;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

public class TerrainSkin extends BasePieceSkin
{
	// index 0 has no image; rendering starts at index 1
	static final String[] IMAGES =
	{
		null,
		"tile2.jpg",
		"territory.jpg",
		"wall.jpg"
	};	

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{	
		// Using the smaller side keeps the hexagon inside both limits.
		final int spacing = Math.min(width,height);
		for (int who = 1; who < IMAGES.length; who++)
		{
			// spacing / 2 is integer division before widening, so an odd spacing loses half a
			// pixel: 61 gives cX = 30.0.
			double cX = spacing / 2;
			// cY is the hexagon's circumradius; offsetting every vertex by (cX, cY) puts N at y =
			// 0 and S at y = 2cY, so the shape spans the whole tile.
			double cY = spacing / Math.sqrt(3);
			final Point2D vN = new Point2D.Double(0.00 , -cY);
			final Point2D vNE = new Point2D.Double(cX , -cY / 2);
			final Point2D vSE = new Point2D.Double(cX , cY / 2);
			final Point2D vS = new Point2D.Double(0.00 , cY);
			final Point2D vSW = new Point2D.Double(-cX , cY / 2);
			final Point2D vNW = new Point2D.Double(-cX , -cY / 2);
			GeneralPath p = new GeneralPath();
			p.moveTo(cX+vNW.getX(),cY+vNW.getY());
			p.lineTo(cX+vN.getX(),cY+vN.getY());
			p.lineTo(cX+vNE.getX(),cY+vNE.getY());
			p.lineTo(cX+vSE.getX(),cY+vSE.getY());
			p.lineTo(cX+vS.getX(),cY+vS.getY());
			p.lineTo(cX+vSW.getX(),cY+vSW.getY());
			p.closePath();
			
			try
			{
				URL url = this.getClass().getResource(IMAGES[who]); 
				BufferedImage imgBitmap = ImageIO.read(url);
				// The height is rounded up from the full extent: 2 * 34.64 = 69.28 becomes 70, so a
				// spacing of 60 gives a 60x70 tile.
				BufferedImage scaled = ImageProcessing.scaledImage(imgBitmap,(int)cX*2,(int)Math.ceil(cY*2),ImageProcessing.Fit.TRUNCATE);
				BufferedImage img = new BufferedImage((int)cX*2, (int)Math.ceil(cY*2), BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2d = img.createGraphics();
				// Clipping keeps the scaled picture's corners outside the hexagon transparent in
				// the ARGB image.
				g2d.setClip(p);
				g2d.drawImage(scaled, 0, 0, null);
				g2d.setColor(Color.BLACK);
				g2d.draw(p);
				g2d.dispose();
				// The negative half-size offsets make the image draw centred on a cell position.
				ImageSet imgSetC = new ImageSet(-img.getWidth()/2, -img.getHeight()/2, ImageSet.PIECE_LAYER, img);	
		
				imageSets.put(key(who),imgSetC); 
			}
			catch(IOException e)
			{
				// A failed read leaves only that key absent; the loop still renders the remaining
				// tiles.
				e.printStackTrace();
			}
		}
		
		return spacing;
	}
			
	public static String key(int who) {
		return TerrainSkin.class.getSimpleName()+"#"+who;
	}
}

/*
 * Renders a single hexagonal wall block and stores it under WallSkin key 3 in the caller's
 * imageSets map. A silver top face is drawn shrunk vertically, and two darker faces hang below its
 * southern edges to give it depth. The finished image is centred on the origin, and spacing is
 * returned as the cell size.
 */
package game.cf.storisende;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class WallSkin extends BasePieceSkin
{			
	@Override
	public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
	{	
		final int spacing = Math.min(width,height);
		double cX = spacing / 2;
		// The 0.95 factor shortens the top face, leaving room beneath it for the side faces.
		double cY = 0.95 * spacing / Math.sqrt(3);
		double y1 = cY; // top of wall
		// The 0.05 * spacing gap between y1 and y2 is the drop of the side faces.
		double y2 = cY + 0.05 * spacing;

		final Point2D vN = new Point2D.Double(0.00 , -cY);
		final Point2D vNE = new Point2D.Double(cX , -cY / 2);
		final Point2D vSE = new Point2D.Double(cX , cY / 2);
		final Point2D vS = new Point2D.Double(0.00 , cY);
		final Point2D vSW = new Point2D.Double(-cX , cY / 2);
		final Point2D vNW = new Point2D.Double(-cX , -cY / 2);

		GeneralPath p = new GeneralPath();
		p.moveTo(cX+vNW.getX(),y1+vNW.getY());
		p.lineTo(cX+vN.getX(),y1+vN.getY());
		p.lineTo(cX+vNE.getX(),y1+vNE.getY());
		p.lineTo(cX+vSE.getX(),y1+vSE.getY());
		p.lineTo(cX+vS.getX(),y1+vS.getY());
		p.lineTo(cX+vSW.getX(),y1+vSW.getY());
		p.closePath();

		// p2 is the face under the SW-S edge, and p3 is the face under the S-SE edge.
		GeneralPath p2 = new GeneralPath();
		p2.moveTo(cX+vS.getX(),y1+vS.getY());
		p2.lineTo(cX+vS.getX(),y2+vS.getY());
		p2.lineTo(cX+vSW.getX(),y2+vSW.getY());
		p2.lineTo(cX+vSW.getX(),y1+vSW.getY());
		p2.closePath();

		GeneralPath p3 = new GeneralPath();
		p3.moveTo(cX+vS.getX(),y1+vS.getY());
		p3.lineTo(cX+vS.getX(),y2+vS.getY());
		p3.lineTo(cX+vSE.getX(),y2+vSE.getY());
		p3.lineTo(cX+vSE.getX(),y1+vSE.getY());
		p3.closePath();

		// With spacing 60 the height is (int)69.28 = 69; the S vertex sits at 65.82 and the side
		// faces end at 68.82, so the block fits.
		BufferedImage img = new BufferedImage(spacing, (int)(2.0 * spacing / Math.sqrt(3)), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = img.createGraphics();
		
		// The sides are filled first and the top last, and the white outlines go on after all
		// fills so no fill covers them.
		g2d.setColor(Colours.GRAPHITE.getColour());
		g2d.fill(p3);
		g2d.setColor(Colours.BLACK.getColour());
		g2d.fill(p2);
		g2d.setColor(Colours.SILVER.getColour());
		g2d.fill(p);
		g2d.setColor(Colours.WHITE.getColour());

		g2d.draw(p);
		g2d.draw(p2);
		g2d.draw(p3);
		g2d.dispose();

		ImageSet imgSetC = new ImageSet(-img.getWidth()/2, -img.getHeight()/2, ImageSet.PIECE_LAYER, img);	

		imageSets.put(key(3),imgSetC); // 3 == WALLS


		return spacing;
	}
			
	public static String key(int who) {
		return WallSkin.class.getSimpleName()+"#"+who;
	}
}

/*
 * Paints one plain filled square per colour for the four dot pieces, at the cell size, and stores
 * it under a plain key and an "x"-suffixed key whose image is passed through
 * ImageProcessing.shrimpify with Constants.TRANSLUCENCY. Unlike BoxSkin, the anchor offset is
 * chosen by createGraphics and handed to drawOnePiece.
 */
package game.st.four;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class DotSkin extends BasePieceSkin
{
	static final FourPieces[] pieces = {FourPieces.BLUE_DOT, FourPieces.GREEN_DOT, FourPieces.RED_DOT, FourPieces.YELLOW_DOT};

	/**
	 * For example key(3,false) gives "DotSkin#3" and key(3,true) gives "DotSkin#3x".
	 */
	static public final String key(int colourId,boolean isDisabled)
	{
		return DotSkin.class.getSimpleName()+"#"+colourId+(isDisabled?"x":"");
	}
	private static  void drawOnePiece(int shadX,int shadY,int offX,int offY,int width,int height,
			Color colour,Map<String,ImageSet> imageSets,String key)
	{
		BufferedImage imgMaster = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2dMaster = (Graphics2D) imgMaster.getGraphics();
		g2dMaster.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2dMaster.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2dMaster.setPaint(colour);
		g2dMaster.fillRect(1, 1, width, height); 
		
		
		ImageSet imgSetA = new ImageSet(offX,offY,ImageSet.PIECE_LAYER, imgMaster);
		imageSets.put(key, imgSetA);
		ImageSet imgSetB = new ImageSet(offX,offY,ImageSet.PIECE_LAYER, ImageProcessing.shrimpify(imgMaster,Constants.TRANSLUCENCY));
		imageSets.put(key+"x",imgSetB);
	}

	@Override
	public int createGraphics(Topology t, 
			int width, int height, 
			Map<String, ImageSet> imageSets,
			int numPlayers,
			EnumSet<DisplayFlag> flags)
	{
		for (FourPieces pieceDetails : pieces)
		{
			Color baseColour = pieceDetails.colourPalette;
			// The square's top-left sits half a cell left of the anchor and half a cell plus two
			// pixels above it: for a 20x14 cell that is (-10, -9).
			drawOnePiece(-width,-height,-width/2,-2-height/2,width,height,baseColour,imageSets,key(pieceDetails.pieceColour,false));
		}
		return width;
	}

	

}

/*
 * Paints one raised-edge rectangle per colour for the four box pieces, each at twice the cell
 * size, and stores it in the shared image map under a plain key and under the same key with an "x"
 * suffix, the latter holding the image passed through ImageProcessing.shrimpify with
 * Constants.TRANSLUCENCY. key() builds the same strings, so callers fetch both variants through
 * it.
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

public class BoxSkin extends BasePieceSkin
{
	static final FourPieces[] pieces = {FourPieces.BLUE_BOX, FourPieces.GREEN_BOX, FourPieces.RED_BOX, FourPieces.YELLOW_BOX};

	private static  void drawOnePiece(int shadX,int shadY,int width,int height,
			Color colour,Map<String,ImageSet> imageSets,String key)
	{
		BufferedImage imgMaster = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2dMaster = (Graphics2D) imgMaster.getGraphics();
		g2dMaster.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2dMaster.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		
		g2dMaster.setPaint(colour);
		g2dMaster.fill3DRect(1, 1, width, height,true); 
		
		
		// The offset is derived from the image size: for a 20x14 cell the image is 40x28 and sits
		// at (-10, -23), a quarter width left and three quarters height plus two pixels up.
		ImageSet imgSetA = new ImageSet(-width/4, -2-3*height/4,ImageSet.PIECE_LAYER, imgMaster);
		imageSets.put(key, imgSetA);
		ImageSet imgSetB = new ImageSet(-width/4, -2-3*height/4,ImageSet.PIECE_LAYER, ImageProcessing.shrimpify(imgMaster,Constants.TRANSLUCENCY));
		imageSets.put(key+"x",imgSetB);
	}
	
	/**
	 * For example key(3,true) gives "BoxSkin#3x", the translucent variant.
	 */
	static public final String key(int colourId,boolean isDisabled)
	{
		return BoxSkin.class.getSimpleName()+"#"+colourId+ (isDisabled?"x":"");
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
			// Only the plain key is built here; drawOnePiece adds the "x" copy itself.
			drawOnePiece(-width,-height,width*2,height*2,baseColour,imageSets,key(pieceDetails.pieceColour,false));
		}
		return width;
	}

	

}

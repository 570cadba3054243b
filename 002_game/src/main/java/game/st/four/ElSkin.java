/*
 * Paints the L-shaped pieces: for each of the four colours, four orientations, each a six-point
 * polygon filled with antialiasing off in an image two cells wide and two high. Each image goes
 * into the shared map under a key naming colour and orientation, with an "x"-suffixed copy passed
 * through ImageProcessing.shrimpify with Constants.TRANSLUCENCY.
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

public class ElSkin extends BasePieceSkin
{
	static final FourPieces[] pieces = {FourPieces.BLUE_L, FourPieces.GREEN_L, FourPieces.RED_L, FourPieces.YELLOW_L};	
	/**
	 * The orientation string sits between "/" and the optional "x", e.g. colour 2, orientation
	 * "NE", disabled gives "ElSkin#2/NEx".
	 */
	static public final String key(int colourId, String orientation,boolean isDisabled)
	{
		return ElSkin.class.getSimpleName()+"#"+colourId+"/"+orientation+ (isDisabled?"x":"");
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
			// Each polygon leaves out the quadrant its orientation names: NE fills the left column
			// and bottom row, SE the top row and left column, SW the top row and right column, NW
			// the bottom row and right column.
			int NE_x[] = new int[] { 0 , 0 , 2*width-1 , 2*width-1 , width-1 , width-1}; 
			int NE_y[] = new int[] { 0 , 2*height-1 , 2*height-1 , height , height , 0};
			Color baseColour = pieceDetails.colourPalette;
			
			// The offsets differ per orientation so that the L's corner cell, diagonally opposite
			// the missing quadrant, always lands at (1-width/2, -1-height/2) from the anchor; for
			// NE the corner is the bottom-left cell at image (0,height), giving
			// -1-3*height/2+height = -1-height/2.
			drawOnePiece(1-width/2,-1-3*height/2,width*2,height*2,NE_x,NE_y,baseColour,imageSets,key(pieceDetails.pieceColour,FourPieceOrientation.NE.toString(),false));

			int SE_x[] = new int[] { 0 , 0 , width-1 , width-1 , 2*width-1 , 2*width-1}; 
			int SE_y[] = new int[] { 0 , 2*height-1  , 2*height-1 , height-1 , height-1 , 0};
			
			drawOnePiece(1-width/2,-1-height/2,width*2,height*2,SE_x,SE_y,baseColour,imageSets,key(pieceDetails.pieceColour,FourPieceOrientation.SE.toString(),false));

			int SW_x[] = new int[] { 0 , 0 , width , width , 2*width-1 , 2*width-1}; 
			int SW_y[] = new int[] { 0 , height-1 , height-1 , 2*height-1 , 2*height-1 , 0};
			drawOnePiece(1-3*width/2,-1-height/2,width*2,height*2,SW_x,SW_y,baseColour,imageSets,key(pieceDetails.pieceColour,FourPieceOrientation.SW.toString(),false));

			int NW_x[] = new int[] { 0 , 2*width-1 , 2*width-1 , width , width , 0};
			int NW_y[] = new int[] { 2*height-1 , 2*height-1 , 0 , 0 , height , height};
			
			drawOnePiece(1-3*width/2,-1-3*height/2,width*2,height*2,NW_x,NW_y,baseColour,imageSets,key(pieceDetails.pieceColour,FourPieceOrientation.NW.toString(),false));
			

		}
		return width;
	}

	private static  void drawOnePiece(int offX,int offY,int width,int height,
			int[] x,int[] y,
			Color colour,Map<String,ImageSet> imageSets,String key)
{
	BufferedImage imgMaster = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	Graphics2D g2dMaster = (Graphics2D) imgMaster.getGraphics();
	g2dMaster.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	g2dMaster.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	
	g2dMaster.setPaint(colour);
	
	g2dMaster.fillPolygon(x, y, x.length); 
	
	ImageSet imgSetA = new ImageSet(offX,offY,ImageSet.PIECE_LAYER, imgMaster);
	imageSets.put(key, imgSetA);
	ImageSet imgSetB = new ImageSet(offX,offY,ImageSet.PIECE_LAYER, ImageProcessing.shrimpify(imgMaster,Constants.TRANSLUCENCY));
	imageSets.put(key+"x",imgSetB);
}
	

}

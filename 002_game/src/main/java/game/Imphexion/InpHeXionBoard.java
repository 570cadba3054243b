/*
 * Draws a hex board by scaling a bundled board image, chosen by row count, to 90% of the drawing
 * area and centring it, then places cells and edge labels on that image. Per-size tables give, in
 * unscaled image pixels, the origin cell's location and the step from one column and one row to
 * the next. prepare scales these into cdX, cdY, rdX, rdY and origin, and pixel turns a row and
 * column into a point. Each drawing and layout method except the empty drawGrid calls prepare
 * first, so these shared fields match the current size; prepare reads the image that init loads.
 */
package game.Imphexion;

import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import world.board.skin.BaseBoardSkin;
import world.board.skin.components.Labels;

//-----------------------------------------------------------------------------

/**
 * A class to draw a hex board for InpHeXion and inpHeXion.
 */
public class InpHeXionBoard extends BaseBoardSkin
    {
	//-------------------------------------------------------------------------

	private static final String BOARD_NAMES[] =
			new String[] {null, null,
							 "2x2.png",	//  4 cell
							 "3x3.png", //  9 cell
							 "4x4.png", // 16 cell
							 "5x5.png", // 25 cell
							 "6x6.png", // 36 cell						
							 "inpHeXion.png"};

	/**
	 * Pixel position of row 0, column 0 in the unscaled image, measured from the image's top-left
	 * corner and indexed by row count; entries 0 and 1 are null.
	 */
	private static final int[][] BOARD_O_COORDS =
		new int[][] {null,   null ,
					 {266, 471},	//  4 cell
					 {240, 532},	//  9 cell
					 {210, 588},	// 16 cell
					 {180, 644},	// 25 cell
					 {144, 707},	// 36 cell
					 {133, 941}};	// historical inpHeXion

	/**
	 * Index of the x and y parts in each coordinate pair.
	 */
	private static final int IX = 0, IY = 1;

	/**
	 * Image-pixel step from one column to the next; the y part is subtracted, so columns climb
	 * upward as they go right.
	 */
	private static final int[][] BOARD_COL_DELTA =
		new int[][] {null, 	null,
					 {62, 37},	//  4 cell
					 {62, 37},	//  9 cell
					 {62, 37},	// 16 cell
					 {62, 37},	// 25 cell
					 {62, 37},	// 36 cell
					 {156, 0}};	// historical inpHeXion
	
	/**
	 * Image-pixel step from one row to the next, also subtracted in y.
	 */
	private static final int[][] BOARD_ROW_DELTA =
		new int[][] {null,	null,
					 {0, 71},	//  4 cell
					 {0, 71},	//  9 cell
					 {0, 71},	// 16 cell
					 {0, 71},	// 25 cell
					 {0, 71},	// 36 cell
					 {78, 134}};	// historical inpHeXion

	//-------------------------------------------------------------------------

	Image imgBitmap = null;

	/**
	 * Row and column steps scaled to the current area; set by prepare.
	 */
	int cdX, cdY, rdX, rdY;
	Point origin;
	double scaleX, scaleY, scaleFactor;
	
	//-------------------------------------------------------------------------

	private static final Point pixel(int cdX, int cdY, int rdX, int rdY, Point origin, int row, int col)
		{	
		// Screen y grows downward, so both y steps are subtracted; e.g. origin (100, 500), cdX 31,
		// cdY 18, rdX 0, rdY 35, row 1, column 2 gives (162, 429).
		int x = origin.x + col * cdX + row * rdX;
		int y = origin.y - col * cdY - row * rdY ;
			
		return new Point(x,y);
		}
	
	//-------------------------------------------------------------------------

	@Override
	public void init(Object resolver, Object json)
		{
		super.init(resolver, json);
		
		// Sizes without a table entry leave imgBitmap null.
		if (rows >= BOARD_NAMES.length) return;
		
		URL url = this.getClass().getResource(BOARD_NAMES[rows]);

		try
			{
			imgBitmap = ImageIO.read(url);
			while(imgBitmap.getWidth(null) == -1)
				Thread.sleep(50);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		
		if (imgBitmap == null)
			{
			System.err.println("Could not load resource " + BOARD_NAMES[rows]);
			return;
			}
		}
	//-------------------------------------------------------------------------	
	
	void prepare(int width, int height)
		{
		// Scales that fit 90% of each dimension; the smaller one keeps the image's aspect ratio
		// and fits both.
		scaleX = 0.90 * width / imgBitmap.getWidth(null);
		scaleY = 0.90 * height / imgBitmap.getHeight(null);
		scaleFactor = Math.min(scaleX, scaleY);

		cdX = (int)(BOARD_COL_DELTA[rows][IX] * scaleFactor);
		cdY = (int)(BOARD_COL_DELTA[rows][IY] * scaleFactor);
		rdX = (int)(BOARD_ROW_DELTA[rows][IX] * scaleFactor);
		rdY = (int)(BOARD_ROW_DELTA[rows][IY] * scaleFactor);

		// Scaled image size and the borders that centre it; e.g. a 600 by 400 image in a 1000 by
		// 800 area gives scaleX 1.5, scaleY 1.8, so w 900, h 600, wBorder 50, hBorder 100.
		int w = (scaleX < scaleY) ? (int)(0.90 * width) : (int)(scaleFactor * imgBitmap.getWidth(null));
		int h = (scaleX < scaleY) ? (int)(scaleFactor * imgBitmap.getHeight(null)) : (int)(0.90 * height);		
		int wBorder = (width - w) >> 1, hBorder = (height - h) >> 1;

		int oX = (int)(BOARD_O_COORDS[rows][IX] * scaleFactor) + wBorder;
		// Table y is from the image top, so its distance from the image bottom is scaled and
		// measured up from the area's bottom border.
		int oY = height - (int)((imgBitmap.getHeight(null) - BOARD_O_COORDS[rows][IY]) * scaleFactor) - hBorder;

		origin = new Point(oX, oY);
		}
	
	//-------------------------------------------------------------------------	
	
	@Override
	public int cellSize(Topology topology, int width, int height)
		{
		prepare(width, height); 

		// The smaller of the scaled column x step and row y step; for the square sizes that is 62
		// against 71, so the column step.
		int w = (int)(BOARD_COL_DELTA[rows][IX] * scaleFactor);
		int h = (int)(BOARD_ROW_DELTA[rows][IY] * scaleFactor);

		return (w < h) ? w : h;
		}
	
	//-------------------------------------------------------------------------

	@Override
	protected void drawGrid(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi)
		{
		// Provided by the board image. So ignore.
		}
	
	//-------------------------------------------------------------------------
	
	@Override
	public void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
		{
		prepare(width, height);
		
		Point mid = new Point();
		System.out.println("Board loaded!");
		
		// A -1 dimension makes getScaledInstance keep the aspect ratio, so only the limiting side
		// is fixed at 90%.
		int w = (scaleX < scaleY) ? (int)(0.90 * width) : -1;
		int h = (scaleX < scaleY) ? -1 : (int)(0.90 * height);
		
		Image scaled = imgBitmap.getScaledInstance(w, h, Image.SCALE_SMOOTH);

		System.out.println("Scaled. Now " + scaled.getWidth(null) + "x" + scaled.getHeight(null));

		// Centres the scaled image in the area.
		int wBorder = (width - scaled.getWidth(null)) / 2;
		int hBorder = (height - scaled.getHeight(null)) / 2;

		mid.setLocation(width / 2, height / 2);
		
		g2dBoard.drawImage(scaled, wBorder, hBorder, null);
		}
	//---------------------------------------------------------------------------
	
	@Override
	public void drawLabels(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
		{
		prepare(width, height);

		String[] labelsX = new String[cols];

		for (int x=0; x<cols; ++x)
			labelsX[x] = Character.toString((char)('a' + x));

		// Font chosen to fit a cell-sized box of cdX by rdY.
		Font font = FontUtilities.findBestFontForLabelList(g2dBoard, "Ariel", Font.PLAIN, cdX, rdY, labelsX);
		
		int Xoff = cdX / 2, Yoff = -rdY / 4;
		
		// Bottom Edge
		{
		// Row -1 is one row below the board; these labels step along the columns by (cdX, -cdY).
		Point bl = pixel(cdX, cdY, rdX, rdY, origin,     -1, 0);
		// Each label set is drawn twice, in hi and then in lo offset by one pixel in x and y.
		Labels.createLabels(g2dBoard, hi, font, cdX, rdY   , bl.x - Xoff - 0, bl.y - Yoff - 0, cdX, -cdY, 4, labelsX);
		Labels.createLabels(g2dBoard, lo, font, cdX, rdY   , bl.x - Xoff - 1, bl.y - Yoff - 1, cdX, -cdY, 4, labelsX);
		}

		// Top Edge
		{
		// Row index rows is one past the last row, above the board.
		Point tl = pixel(cdX, cdY, rdX, rdY, origin, rows, 0);
		Labels.createLabels(g2dBoard, hi, font, cdX, rdY   , tl.x - Xoff - 0, tl.y - Yoff - 0, cdX, -cdY, 8, labelsX);
		Labels.createLabels(g2dBoard, lo, font, cdX, rdY   , tl.x - Xoff - 1, tl.y - Yoff - 1, cdX, -cdY, 8, labelsX);
		}
		
		// Now a label for each row: Left and Right

		String[] labelsY = new String[rows];

		for (int y=0; y<rows; ++y)
			labelsY[y] = Integer.toString(y+1);

		font = FontUtilities.findBestFontForLabelList(g2dBoard, "Ariel", Font.PLAIN, cdX, rdY, labelsY);		
		
		// Left edge 
		{
		// Column -1 lies left of column 0; these labels step along the rows by (rdX, -rdY).
		Point bl = pixel(cdX, cdY, rdX, rdY, origin,     0, -1);
		Labels.createLabels(g2dBoard, hi, font, cdX, rdY, bl.x - Xoff - 0, bl.y - Yoff - 0, rdX, -rdY, 2, labelsY);
		Labels.createLabels(g2dBoard, lo, font, cdX, rdY, bl.x - Xoff - 1, bl.y - Yoff - 1, rdX, -rdY, 2, labelsY);
		}
		// Right edge
		{
		// Column index cols lies right of the last column.
		Point br = pixel(cdX, cdY, rdX, rdY, origin,     0, cols);
		Labels.createLabels(g2dBoard, hi, font, cdX, rdY, br.x - Xoff - 0, br.y - Yoff - 0, rdX, -rdY, 1, labelsY);
		Labels.createLabels(g2dBoard, lo, font, cdX, rdY, br.x - Xoff - 1, br.y - Yoff - 1, rdX, -rdY, 1, labelsY);
		}
		}
	
	@Override
	public List<XYZ> getPositions(Topology t, int width, int height)
		{
		prepare(width, height);
		
		List<XYZ> positions = new ArrayList<XYZ>();
		
		// Row-major with null for cells the topology reports off board, so index row * cols + col
		// always holds that cell's slot.
		for (int row = 0; row < rows; row++)
			for (int col = 0; col < cols; col++)
				if (!t.onBoard(col, row))
					positions.add(null);
				else
					{
					Point pixel = pixel(cdX, cdY, rdX, rdY, origin, row, col);
					positions.add(new XYZ(pixel.x, pixel.y));
					}
		
		return positions;
		}
	
	//-------------------------------------------------------------------------	
	}

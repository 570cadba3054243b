/*
 * Lays the board cells out over a background image on a skewed grid. prepare fits the image to the
 * panel and works out the border, the cell spacings dX and dY and the pixel origin of row 0,
 * column 0. pixel turns a row and column into a point from these values. Each public method calls
 * prepare first, so positions, labels and cell size always use the current panel size.
 */
package game.st.geniusloci;

import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.ImageBackgroundSkin;
import world.board.skin.components.Labels;

public class GeniusLociBoard extends ImageBackgroundSkin
{
    /**
     * The origin, borders and spacings are written only by prepare and read straight after it by
     * the method that called it.
     */
    private Point origin;
    private int wBorder;
    private int hBorder;
    private int dX;
    private int dY;
    
    /**
     * Row 0 sits at origin and higher rows go up the screen; with dX 362, dY 314 and origin (100,
     * 800), row 2 column 1 lands at x = 100 + 362 + 362 = 824, y = 800 - 628 = 172. Negative rows
     * or columns give off-board anchor points for labels.
     */
    private static final Point pixel(
    		int dX, int dY, Point origin, int row, int col)
    {
        // each row is shifted right by half a cell
        int x = origin.x + (col * dX) + ((row * dX) / 2);
        int y = origin.y - (row * dY);
        return new Point(x, y);
    }

    @Override
    protected void prepare(int width, int height)
    {
        super.prepare(width, height);

        // When scaleX is below scaleY the drawn image spans the full width and its height is
        // scaled by scaleFactor; otherwise it spans the full height and its width is scaled.
        int w = scaleX<scaleY ? width : (int)(scaleFactor * imgBitmap.getWidth(null));
        int h = scaleX<scaleY ? (int)(scaleFactor * imgBitmap.getHeight(null)) : height;
        
        // Half the spare space on each axis, which centres the image in the panel.
        wBorder = (width-w)>>1;
        hBorder = (height-h)>>1;
        
        // Base spacing of 210 image pixels, scaled to screen.
        int u = (int)(210.0 * scaleFactor);  
        
        //  Force to even values for integer work
        dX = 2 * (((int)(u * Math.sqrt(3.0))) / 2);
        dY = 2 * (((u * 3) / 2) / 2);
        
        // Row 0 column 0 sits 100 scaled pixels right of the image's left edge and 230 above its
        // bottom edge, both measured inside the borders.
        int oX = (int)(100.0 * scaleFactor) + wBorder, 
            oY = height - (int)(230.0 * scaleFactor) - hBorder;
        origin = new Point(oX, oY);
    }
    
    @Override
    public int cellSize(Topology topology, int width, int height)
    {
    	this.prepare(width, height);
    	// The smaller spacing, 314 in the example above.
    	return Math.min(dX, dY);
    }
    
    /**
     * Each label set is drawn twice, first in hi and then in lo moved one pixel up and left.
     */
    @Override
    public void drawLabels(
        Graphics2D g2dBoard, Topology t, 
        int width, int height, 
        Color lo, Color hi)
    {	
        this.prepare(width, height);
        // rows and cols come from the superclass; these points lie one step outside the grid so
        // labels sit beside the board.
        Point tl = pixel(dX, dY, origin, rows, -1), // off board to verticalLeft
              br = pixel(dX, dY, origin, -1, cols), // off board to horizontalRight
              bl = pixel(dX, dY, origin, -1, 0);    // off board to horizontalLeft
        // With dX 362 and dY 314, cX is 181 and cY is 209, so each label box is 362 by 418 pixels.
        int cX = dX / 2, cY = dY * 2 / 3;
        //  Column labels
        {
            String[] labelsX = new String[cols];
            // One letter per column: 'a', 'b', and so on.
            for(int x = 0; x < cols; ++x) labelsX[x] = "" + (char)('a' + x);
            Font font = FontUtilities.findBestFontForLabelList(
                g2dBoard, "Ariel", Font.PLAIN, cX*2, cY*2, labelsX);
              // Bottom column labels start near bl and step cX * 2 = dX in x, the same per-column
              // step pixel uses.
              Labels.createLabels(
                    g2dBoard, hi, 
                    font, cX * 2, cY * 2, 
                    bl.x - (cX/2), 
                    bl.y + (cY/2),
                    cX * 2, 0, 
                    4, 
                    cellsPerSide-1,
                    labelsX.length, labelsX);    
              Labels.createLabels(
                      g2dBoard, lo, 
                      font, cX * 2, cY * 2, 
                      bl.x - (cX/2) - 1, 
                      bl.y + (cY/2) - 1,
                      cX * 2, 0, 
                      4, 
                      cellsPerSide-1,
                      labelsX.length, labelsX);    
                // Top column labels are anchored from tl, the point left of the top row, with a
                // count of cellsPerSide.
                Labels.createLabels(
                        g2dBoard, hi, 
                        font, cX * 2, cY * 2, 
                        tl.x + (cX/2), 
                        tl.y + (cY/2),
                        cX * 2, 0, 
                        8, 
                        0,
                        cellsPerSide, labelsX);    
                Labels.createLabels(
                        g2dBoard, lo, 
                        font, cX * 2, cY * 2, 
                        tl.x + (cX/2) - 1, 
                        tl.y + (cY/2) - 1,
                        cX * 2, 0, 
                        8, 
                        0,
                        cellsPerSide, labelsX);    
        }           
        //  Row labels
        {
            String[] labelsY = new String[rows];
            // Rows are numbered from 1.
            for(int y = 0; y < rows; ++y) labelsY[y] = Integer.toString(y+1);
            Font font = FontUtilities.findBestFontForLabelList(
                g2dBoard, "Ariel", Font.PLAIN, cX*2, cY*2, labelsY);
            // Moves the left-side row labels two more pixels left.
            int offset = -2;
              // The step (cX, -dY) equals pixel's change per row (half dX right, dY up), so left
              // row labels follow the slanted left edge.
              Labels.createLabels(
                    g2dBoard, hi, 
                    font, cX * 2, cY * 2, 
                    bl.x - 2*cX + offset, 
                    bl.y - cY,
                    cX, -dY, 
                    2, 
                    cellsPerSide-1,
                    labelsY.length, labelsY);    
              Labels.createLabels(
                      g2dBoard, lo, 
                      font, cX * 2, cY * 2, 
                      bl.x - 2*cX + offset - 1, 
                      bl.y - cY - 1,
                      cX, -dY, 
                      2, 
                      cellsPerSide-1,
                      labelsY.length, labelsY);    
              // Right-side row labels start three pixels right of br, the point past the last
              // column of the bottom row.
              Labels.createLabels(
                      g2dBoard, hi, 
                      font, cX * 2, cY * 2, 
                      br.x + 3, 
                      br.y - cY,
                      cX, -dY,
                      1,
                      0,
                      cellsPerSide, labelsY);    
              Labels.createLabels(
                      g2dBoard, lo, 
                      font, cX * 2, cY * 2, 
                      br.x + 3 - 1, 
                      br.y - cY - 1,
                      cX, -dY,
                      1,
                      0,
                      cellsPerSide, labelsY);    
        }              
    }

	/**
	 * Returns rows * cols entries in row-major order, so index row * cols + col; cells the
	 * topology reports as off board get null instead of a position.
	 */
	@Override
	public List<XYZ> getPositions(Topology t, int width, int height)
    {
		List<XYZ> positions = new ArrayList<>();

        this.prepare(width, height);
        for(int row = 0; row < rows; ++row)
        {
            for(int col = 0; col < cols; ++col)
            {
                if(t.onBoard(col, row))
                {
                    Point pixel = pixel(dX, dY, origin, row, col);
        			positions.add(new XYZ(pixel.x, pixel.y));
                }
                else positions.add(null);
            }
        }
        return positions;
	}
}

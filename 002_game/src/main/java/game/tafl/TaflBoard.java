/*
 * Draws a tafl board in one of two styles chosen by JSON flags that init reads. By default pieces
 * sit on intersections, so drawBoard paints grid lines with a dot per cell. With playOnSquares it
 * paints wood squares on a dark wood frame and lets the marked squares show the dark wood through.
 * drawBoard calls prepare first, then reads layout fields inherited from RectangleBoard.
 */
package game.tafl;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.WoodTexture;
import aiai.core.graphics.XYZ;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import world.board.skin.RectangleBoard;

public class TaflBoard extends RectangleBoard{ 
	
	boolean playOnSquares;
	boolean colourCorners;
	boolean colourEdges;
	
	@Override
	public void init(Object resolver, Object json) {
		super.init(resolver, json);
		// Missing keys give the defaults: intersection play, corners marked, edges unmarked.
		playOnSquares = JSONUtilities.findBoolean(json, "playOnSquares", false);
		colourCorners = JSONUtilities.findBoolean(json, "colourCorners", true);
		colourEdges = JSONUtilities.findBoolean(json, "colourEdges", false);
	}

	/**
	 * Draw the Tafl board.
	 */
	@Override
	protected void drawBoard(final Graphics2D g2d,final Topology t, final int width, final int height, Color lo, Color hi) {
		prepare(t, width, height);

		// The inner panel is inset by an even margin, so the offsets split it evenly: with spacing
		// 50, 50/2/2*2 = 24, giving an inner panel 24 px smaller and offsets of 12.
		int sWinner = sW - (spacing / 2 / 2) * 2;
		int sHinner = sH - (spacing / 2 / 2) * 2;
		int xOff = (sW - sWinner) / 2;
		int yOff = (sH - sHinner) / 2;

		if (!playOnSquares) {
			g2d.setColor(Colours.IVORY.getColour().darker());
			g2d.fillRect(0, 0, width, height);
			// Dot radius is a tenth of the spacing; with spacing 50 each dot is 10 px across.
			int radius = spacing / 10;
			g2d.setColor(Colours.BLACK.getColour());
			XYZ ref = posns.get(0);
			// Rows step upward from cell 0's position, so cell 0 sits at the bottom-left of the
			// drawn grid.
			for (int r = 0; r < t.dimensions()[1]; r++) {
		    	g2d.drawLine(ref.x, (ref.y - r * spacing), ref.x + (t.dimensions()[0] - 1) * spacing, (ref.y - r * spacing));
		    }
		    for (int c = 0; c < t.dimensions()[0]; c++) {
		    	g2d.drawLine(ref.x + c * spacing, ref.y, ref.x + c * spacing, (ref.y - (t.dimensions()[1] - 1) * spacing));
		    }

			for(int cell = 0; cell < t.cellCount(); cell++) {
				g2d.setColor(Colours.BLACK.getColour());
				// On an odd board such as 11x11, 121/2 = 60 is the centre cell.
				if (cell == t.cellCount() / 2)
					g2d.setColor(Colours.RED.getColour());
				// Cells with exactly two neighbours, which on an orthogonal grid are the corners.
				if (colourCorners && t.neighbours()[cell].length == 2)
					g2d.setColor(Colours.RED.getColour());
				if (colourEdges && t.neighbours()[cell].length < 4)
					g2d.setColor(Colours.RED.getColour());
				XYZ pos = posns.get(cell);
				g2d.fillOval(pos.x - radius, pos.y - radius, radius * 2, radius * 2);
			}
			// Returning here skips the square-style drawing.
			return;
		}
		BufferedImage imgDarkWood = new WoodTexture(sW, sH, Colours.BLACK.getColour(), Colours.GRAPHITE.getColour());
		g2d.drawImage(imgDarkWood, offsetX, offsetY, null);

		BufferedImage imgWood = new WoodTexture(sWinner, sHinner, lo, hi);
		// Paint the marked squares in the mask colour, then make that colour transparent
		Color maskColour = new Color(0, 0, 0, 255);
		Graphics2D maskG2d = imgWood.createGraphics();
		maskG2d.setColor(maskColour);
		// Corner marking takes priority, so edges are masked only when corners are off; both cases
		// also mark the centre square.
		if (colourCorners) {
			maskG2d.fillRect(0, 0, spacing, spacing);
			maskG2d.fillRect((cols - 1) * spacing, 0, spacing, spacing);
			maskG2d.fillRect((cols - 1) * spacing, (rows - 1) * spacing, spacing, spacing);
			maskG2d.fillRect(0, (rows - 1) * spacing, spacing, spacing);
			maskG2d.fillRect((cols / 2) * spacing, (rows / 2) * spacing, spacing, spacing);
		} else if (colourEdges) {
			maskG2d.fillRect(0, 0, spacing * cols, spacing);
			maskG2d.fillRect(0, (rows - 1) * spacing, spacing * cols, spacing);
			maskG2d.fillRect(0, 0, spacing, spacing * rows);
			maskG2d.fillRect((cols - 1) * spacing, 0, spacing, spacing * rows);
			maskG2d.fillRect((cols / 2) * spacing, (rows / 2) * spacing, spacing, spacing);
		}
		int woodWidth = imgWood.getWidth();
		int woodHeight = imgWood.getHeight();

		int[] argb = new int[4];
		// Opaque black, matching maskColour, so only the masked squares turn see-through and the
		// dark frame shows beneath.
		argb[3] = 255;
		ImageProcessing.makeTransparent(imgWood, woodWidth, woodHeight, argb);
		g2d.drawImage(imgWood, offsetX + xOff, offsetY + yOff, null);

	}

}

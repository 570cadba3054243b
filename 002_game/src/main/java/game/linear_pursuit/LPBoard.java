/*
 * Draws the board as two concentric wood discs, with a black dot at each cell that has a position
 * and black lines along the inner ring's connections. getPositions puts cells 0 to 15 on the outer
 * circle and cells 16 upward on the inner circle. drawBoard draws from those same positions, so
 * the dots line up with wherever the framework places pieces. init reads the board size from the
 * topology and the margin and colours from the skin's JSON before any drawing.
 */
package game.linear_pursuit;

import aiai.core.domain.game.Game;
import aiai.core.graphics.WoodTexture;
import aiai.core.graphics.XYZ;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import world.board.skin.BaseBoardSkin;

public class LPBoard extends BaseBoardSkin
{
	@Override
	public void init(Object resolver, Object json)
	{
		Map<String, Object> defaults = mglDefaults();
		Topology topology;
		if (resolver instanceof Game)
		{
			Game game = (Game) resolver;
			topology = game.topology();
		}
		else
			topology = (Topology) resolver;
		// The side length comes from the topology's "size" parameter, falling back to the
		// defaults, and rows and cols both take it, so the grid is square.
		cellsPerSide = (int) JSONUtilities.findLong(topology.parameters(), "size", mglDefaults());
		rows = cellsPerSide;
		cols = cellsPerSide;
		// An Integer margin is taken as pixels and a Double as a fraction of the panel; any other
		// value, or none, gives a fraction of 0.12.
		Object skinMargin = JSONUtilities.searchValueForKey(json, "skinMargin");
		if (skinMargin instanceof Integer)
			marginPx = ((Integer) skinMargin).intValue();
		else
		if (skinMargin instanceof Double)
			marginPct = ((Double) skinMargin).doubleValue();
		else
			marginPct = 0.12;
		int colour = JSONUtilities.findInt(json, "skinBackgroundHi", defaults);
		bgHi = new Color(colour);
		colour = JSONUtilities.findInt(json, "skinBackgroundLo", defaults);
		bgLo = new Color(colour);
		colour = JSONUtilities.findInt(json, "boardBackgroundHi", defaults); 
		woodHi = new Color(colour);
		colour = JSONUtilities.findInt(json, "boardBackgroundLo", defaults);
		woodLo = new Color(colour);
	}
	
	@Override
	public int cellSize(Topology topology, int width, int height) { return pieceRadius(width, height); }
	
	@Override
	protected void drawLabels(Graphics2D g2d, Topology t, int width, int height, Color colorDk, Color colorLt) {}
	
	@Override
	protected void drawGrid(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi) {}
	
	@Override
	public void drawBoard(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi)
	{
		List<XYZ> positions = getPositions(t, width, height);
		int r = pieceRadius(width, height);

		// For 500 by 500 the outer disc is 460 wide at offset 20 and the inner disc is 360 wide at
		// offset 70, which centres both in the panel.
		int oD = outerRadius(width, height) * 2;
		int iD = innerRadius(width, height) * 2;
		int offX = (width - oD) / 2;
		int offY = (height - oD) / 2;
		int offXi = (width - iD) / 2;
		int offYi = (height - iD) / 2;
		
        // Draws the decorative background (wood).
        BufferedImage imgWoodLt = new WoodTexture(iD, iD, new Color(215, 200, 80), new Color(225,220, 85));
        BufferedImage imgWoodDk = new WoodTexture(oD, oD, new Color(180, 140,  0), new Color(200,160, 0));

        // Clipping each square wood image to a circle leaves only a disc visible; the clip is
        // cleared afterwards so the lines and dots are not cut off.
        g2d.setClip(new Ellipse2D.Float(offX, offY, oD, oD));
        g2d.drawImage(imgWoodDk, offX, offY, null);
        g2d.setClip(new Ellipse2D.Float(offXi,offYi,iD,iD));
        g2d.drawImage(imgWoodLt, offXi,offYi,null);
        g2d.setClip(null);

        g2d.setColor(Color.BLACK);
		int N = t.cellCount();
		// Only inner-ring cells have connections, and a line is drawn only towards a
		// higher-numbered neighbour, so each edge shared by two cells is drawn once.
		for (int cell=LPGame.RING_SIZE; cell<N; ++cell)
		{
			XYZ pos = positions.get(cell);
			if (pos == null) continue;
			for (int step : LPGame.CONNECTIONS[cell])
				if (step > cell)
				{
					XYZ pos2 = positions.get(step);
					g2d.drawLine(pos.x, pos.y, pos2.x, pos2.y);
				}
		}
		g2d.setColor(Color.BLACK);
		N = t.cellCount();
		for (int cell=0; cell<N; ++cell)
		{
			XYZ pos = positions.get(cell);
			if (pos==null) continue;
			// Each dot is r pixels across and centred on its cell position.
			g2d.fillOval(pos.x - r/2, pos.y - r/2, r, r);
		}
	}

	private static int pieceRadius(int width, int height) { return Math.min(width,  height) / 13; }
	
	@Override
	public List<XYZ> getPositions(Topology t, int width, int height)
	{
		List<XYZ> positions = new ArrayList<XYZ>();
		int rOuter = outerRadius(width, height);
		int rInner = innerRadius(width, height);
		// Both rings share the cells, so each ring spans half of them.
		double angle = 4*Math.PI / t.cellCount();
		for (int p=0; p<LPGame.RING_SIZE; ++p)
		{
			// Starting at pi/2, with screen y pointing down, puts cell 0 directly below the
			// centre, and later cells run clockwise from there. Cell p and cell p+16 share an
			// angle, so each outer spot sits straight out from the inner cell it enters.
			double theta = Math.PI/2 + p*angle;
			// Outer spots that start empty (cells 4 and 12) get null and are never drawn, but the
			// list index still matches the cell number.
			if (LPGame.INITIAL[p] == 0)
				positions.add(null);
			else
				positions.add
				(
					new XYZ
					(
						(int)(width/2 + rOuter*Math.cos(theta)), 
						(int)(height/2 + rOuter*Math.sin(theta))
					)
				);
		}
		for (int p=0; p<LPGame.RING_SIZE; ++p)
		{
			double theta = Math.PI/2 + p*angle;
			positions.add
			(
				new XYZ
				(
					(int)(width/2 + rInner*Math.cos(theta)), 
					(int)(height/2 + rInner*Math.sin(theta))
				)
			);
		}
		return positions;
	}
	
	/**
	 * The inner ring radius is 36% of the smaller panel side and the outer ring 46%, leaving room
	 * for pieces outside the outer ring.
	 */
	private static int innerRadius(int width, int height) { return Math.min(width, height)*36/100; }
	private static int outerRadius(int width, int height) { return Math.min(width, height)*46/100; }
}

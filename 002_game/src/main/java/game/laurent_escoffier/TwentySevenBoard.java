/*
 * Board skin that lays each topology column out as a vertical stack of 27 piece slots, so every
 * column is one cell wide and the whole column of slots fits in the panel. cellSize fixes the cell
 * width first, and getPositions then lists slot centres row by row, bottom row first. A piece at
 * level r of column c therefore sits at index r * cols + c. The board, grid and labels are left
 * blank, so only the pieces are drawn.
 */
package game.laurent_escoffier;

import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.BaseBoardSkin;

/**
 * Board skin laying out each column as a vertical stack of piece positions.
 */
@SuppressWarnings("serial")
public class TwentySevenBoard extends BaseBoardSkin
{
	/**
	 * Cell width over slot height, so each slot is a quarter as tall as it is wide.
	 */
	public static final int WH_RATIO = 4;
	public static final int PIECE_CT = 27;
	
	 /**
     * @return Recommended size of a spot on the board
     */
    @Override
    public int cellSize(final Topology topology, final int width, final int height) {
        // Stores cols and rows for getPositions, so this must be called first.
        this.cols = topology.dimensions()[0];
        this.rows = 1;
        
        // Fit within available dimensions. 
        final int ph = height / PIECE_CT;
        final int pw = width / this.cols;
        // The width is the largest multiple of 4 that fits both ways, e.g. width 800, height 540,
        // 10 columns: ph 20, pw 80, min(20, 20) * 4 = 80.
        final int spacingX = Math.min(ph, pw/WH_RATIO)*WH_RATIO;
        
        return spacingX;
    }

    @Override
    protected List<XYZ> getPositions(final Topology t, final int width, final int height) {
        final int offX = (width - (this.cellSize * this.cols)) / 2;
        // Centres the 27 slots vertically, each cellSize / 4 high, e.g. 80 gives 20-pixel slots
        // and a 540-pixel column.
        final int offY = (height - ((this.cellSize * PIECE_CT / WH_RATIO)))/2;
        
        // Cell centres are here.    
        final List<XYZ> pos = new ArrayList<XYZ>();
        for (int r = 0; r < PIECE_CT; r++) {
            for (int c = 0; c < this.cols; c++) {
                final XYZ p = new XYZ(offX+(this.cellSize/2)+(c*this.cellSize),
                                      height-(offY+((this.cellSize/(WH_RATIO))/2)+(r*this.cellSize/(WH_RATIO))));
                pos.add(p);
            }
        }
        return pos;
    }
    
    @Override
    protected void drawBoard(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi) {}

	@Override
	protected void drawGrid(Graphics2D g2d, final Topology t, final int width, final int height, final Color lo,
			final Color hi) {}
	
	@Override
	protected void drawLabels(Graphics2D g2d, final Topology t, final int width, final int height, final Color colorDk, final Color colorLt) {}
}

/*
 * A Piece is one player's piece on the board: a centre cell plus a 25-bit peg mask in which bit k
 * stands for the square offset DELTAS[k] from that cell in a 5×5 block. It keeps an incremental
 * XOR hash built from game.hashes, indexed by owner, peg and cell, which setPeg, moveTo and the
 * copy constructor keep in step with the mask. addMoves and addPeg append candidate actions to
 * game.actions, and score rates the piece from what lies under its pegs. render builds one cached
 * image per owner and peg mask, under the name that key gives.
 */
package game.eigenstate;

import aiai.core.action.standard.Translate;
import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.utility.BitTwiddling;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Represents collections of pegs that move in groups.
 */
public class Piece
{	
	/**
	 * Index of the {0,0} entry of DELTAS; every peg loop skips this bit, so it never yields a
	 * move, a score term or an AddPeg.
	 */
	static final int CENTRE = 12;
	/**
	 * One bit per DELTAS entry, and also the stride between the owners' row blocks in game.hashes.
	 */
	static final int MAX_PEGS = 25;
	static final int START_1 = 135168;
	static final int START_2 = 4224;
	static final int LS_MASK = 16236015;
	static final int RS_MASK = 32472030;
	
	static final int[][] DELTAS = new int[][] {
		{-2,-2},{-1,-2},{0,-2},{1,-2},{2,-2},
		{-2,-1},{-1,-1},{0,-1},{1,-1},{2,-1},
		{-2,0},{-1,0},{0,0},{1,0},{2,0},
		{-2,1},{-1,1},{0,1},{1,1},{2,1},
		{-2,2},{-1,2},{0,2},{1,2},{2,2}};
	
	private final int owner;
	
	private int cell;
	private int pegs;
	private long hash;	
	
	public Piece(int owner, int cell)
	{
		this.owner = owner;
		this.cell = cell;
		pegs = owner == 1 ? START_1 : START_2;
	}
	
	public Piece(Piece that)
	{
		this.owner = that.owner;
		this.cell = that.cell;
		this.pegs = that.pegs;
		// The hash is copied along with the mask, so the copy can be moved or given pegs
		// incrementally without recomputing it.
		this.hash = that.hash;
	}
	
	public void moveTo(Eigenstate game, int to)
	{
		// XOR is its own inverse: the first call removes every peg's key at the old cell, and the
		// second adds them again at the new one.
		setClearHash(game);
		cell = to;
		setClearHash(game);
	}

	private void setClearHash(Eigenstate game)
	{
		for (int p = pegs; p != 0;)
		{
			int k = BitTwiddling.lowBitPos(p);
			p &= ~(1 << k);
			// Owner 1 uses hash rows 0–24 and owner 2 uses rows 25–49; the row is the peg and the
			// column is the cell.
			hash ^= game.hashes[MAX_PEGS * (owner - 1) + k][cell];
		}
	}
	
	public void setPeg(Eigenstate game, int peg)
	{
		pegs |= 1 << peg;
		// The toggle only matches the mask if the bit was clear beforehand; addPeg only offers
		// clear bits.
		hash ^= game.hashes[MAX_PEGS * (owner - 1) + peg][cell];		
	}
	
	public int getOwner()
	{
		return owner;
	}
	
	public int getCell()
	{
		return cell;
	}
	
	public int getPegs()
	{
		return pegs;
	}
	
	public long getHash()
	{
		return hash;
	}
	
	public void addMoves(Eigenstate game)
	{
		int[] gridPos = game.topology().getCell(cell).gridPos;
		
		for (int p = pegs; p != 0;)
		{
			int k = BitTwiddling.lowBitPos(p);
			p &= ~(1 << k);
			// The peg at offset DELTAS[k] is the direction of travel; for example k=7 is {0,-1},
			// so a piece at grid (3,5) may go to (3,4) if that square is on the board.
			if (k != CENTRE && game.topology().onBoard(gridPos[0] + DELTAS[k][0], gridPos[1] + DELTAS[k][1]))
			{
				int to = game.topology().calcCellId(gridPos[0] + DELTAS[k][0], gridPos[1] + DELTAS[k][1]);
				// -1 in game.board marks an empty cell; otherwise it holds an index into
				// game.pieces, and a move onto an opponent's piece is allowed.
				if (game.board[to] == -1 || game.pieces[game.board[to]].getOwner() != owner)
				{
					game.actions.add(new Translate(-1, cell, to));
				}
			}
		}
	}
	
	public void addPeg(Eigenstate game)
	{
		for (int k = 0; k < MAX_PEGS; ++k)
		{
			if (k != CENTRE && (pegs & (1 << k)) == 0)
			{
				game.actions.add(new AddPeg(cell, k));
			}
		}
	}
	
	public void render(Drawer drawer, Topology topology)
	{
		String key = key(owner, pegs);
		if (drawer.containsKey(key))
		{
			return;
		}
		
		int sz = drawer.cellSize() - 4;
		BufferedImage piece = new BufferedImage(sz, sz, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = piece.createGraphics();
		
		g2d.setColor(owner == 1 ? Color.WHITE : Color.BLACK);
		g2d.fillRect(0, 0, sz, sz);
		
		int margin = sz / 20;
		int divide = sz / 20;
		// For example, a cellSize of 44 gives sz=40, margin=2 and divide=2, so
		// boxSize=(40-4-8)/5=5 and each step between boxes is 7 px.
		int boxSize = (sz - margin * 2 - divide * 4) / 5;
		int dx = divide + boxSize;
		int dy = divide + boxSize;
		
		for (int p = 0; p < MAX_PEGS; ++p)
		{
			int x = sz / 2 + DELTAS[p][0] * dx - boxSize / 2;
			// The y offset is subtracted, so a positive DELTAS y draws above the centre.
			int y = sz / 2 - DELTAS[p][1] * dy - boxSize / 2;
			
			if (p == CENTRE)
			{
				g2d.setColor(owner == 1 ? Colours.BLACK.getColour() : Colours.WHITE.getColour());
				g2d.fillRect(x, y, boxSize, boxSize);
			}
			else
			{
				g2d.setColor((pegs & (1 << p)) == 0 ? Colours.SILVER.getColour() : Colours.GOLD.getColour());
				g2d.fillRect(x, y, boxSize, boxSize);
			}
		}
		
		ImageSet imageSet = new ImageSet(-piece.getWidth() / 2, -piece.getHeight() / 2, ImageSet.PIECE_LAYER, piece);
		drawer.add(key, imageSet);	
	}
	
	public static String key(int who, int pegs)
	{
		// Pegs are written in binary, for example owner 1 with pegs 5 gives "Piece#1/101".
		return new StringBuilder(Piece.class.getSimpleName()).append("#").append(who).append("/").append(Integer.toBinaryString(pegs)).toString();
	}
	
	public int score(Eigenstate game)
	{
		int[] gridPos = game.topology().getCell(cell).gridPos;
		int score = 0;
		// The row distance from the middle is truncated to an int; with 8 rows, row 0 gives
		// |0-4-0.5|=4.5, which becomes 4, and row 4 gives 0.5, which becomes 0.
		score = (int)Math.abs(gridPos[1] - game.topology().dimensions()[1] / 2.0 - 0.5) * game.edgePty;
		
		for (int p = pegs; p != 0;)
		{
			int k = BitTwiddling.lowBitPos(p);
			p &= ~(1 << k);
			if (k == CENTRE)
			{
				continue;
			}
			if (game.topology().onBoard(gridPos[0] + DELTAS[k][0], gridPos[1] + DELTAS[k][1]))
			{
				int to = game.topology().calcCellId(gridPos[0] + DELTAS[k][0], gridPos[1] + DELTAS[k][1]);
				if (game.board[to] == -1)
				{
					score += game.movementWt;
				}
				else if (game.pieces[game.board[to]].owner == owner)
				{
					score += game.defenceWt;				
				}
				else
				{
					score += game.attackWt;
				}
			}
			else
			{
				// A peg that points off the board costs wastedPty instead of adding a weight.
				score -= game.wastedPty;
			}
		}
		return score;
	}
}

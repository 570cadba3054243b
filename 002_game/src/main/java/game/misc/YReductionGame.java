package game.misc;

import aiai.core.action.ActionInstance;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.world.topology.Cell;
import aiai.core.world.topology.Topology;

import game.BaseGame;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import world.piece.skin.GoStoneSkin;
import world.topology.Triangle;

/**
 * Base of connection games decided by Y reduction. The board (the display topology, a hex
 * lattice of cols x rows such as HexRhombus) is embedded in the corner of a triangular frame of
 * side cols + rows - 1 that shares its grid positions and directions. The frame cells above the
 * board are filled with player 1's stones and those right of it with player 2's, so that a Y won
 * on the frame is a Hex win on the board: player 1 joins bottom and top, player 2 left and right.
 * <p>
 * Each player's stones are kept as bits, one long per frame row (bit col of row row), which the
 * reduction folds: each step replaces every small upward triangle by its majority, shrinking the
 * frame by one, until the single cell left tells whether those stones hold a Y.
 * <p>
 * Subclasses generate actions on frame cell ids and apply them by index (applyNthAction).
 */
public abstract class YReductionGame extends BaseGame
{
	/** The triangle the board is embedded in; all cell ids below are frame cell ids. */
	protected Topology frameTopology;
	/** Per frame cell: whether it is a cell of the board being played. */
	protected boolean[] onboard;
	/** The board's side: the fewest stones that can join its sides. */
	protected int dim;
	/** Owner of each frame cell (0 empty). */
	protected int[] cells;
	/** Stones of player 1 (w) and player 2 (b), one long per frame row. */
	protected long[] wbits;
	protected long[] bbits;
	/** The empty board cells, in ascending order at the start; the first numEmpties are valid. */
	protected int[] empties;
	protected int numEmpties;

	public YReductionGame()
	{
	}

	public YReductionGame(YReductionGame target)
	{
		super(target);
		frameTopology = target.frameTopology;
		onboard = target.onboard;
		dim = target.dim;
		cells = Arrays.copyOf(target.cells, target.cells.length);
		wbits = Arrays.copyOf(target.wbits, target.wbits.length);
		bbits = Arrays.copyOf(target.bbits, target.bbits.length);
		empties = Arrays.copyOf(target.empties, target.empties.length);
		numEmpties = target.numEmpties;
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);
		int cols = topology.dimensions()[0];
		int rows = topology.dimensions()[1];
		int size = cols + rows - 1;
		if (size > Long.SIZE)
			throw new FactoryException("Board too large for Y reduction: " + cols + "x" + rows);

		frameTopology = new Triangle();
		Map<String, Object> frameDefn = new HashMap<>();
		frameDefn.put("size", size);
		frameTopology.init(this, frameDefn);

		int frameCells = frameTopology.cellCount();
		onboard = new boolean[frameCells];
		cells = new int[frameCells];
		wbits = new long[size];
		bbits = new long[size];
		empties = new int[frameCells];
		numEmpties = 0;
		dim = Math.min(cols, rows);
		for (int cell : frameTopology.liveCells())
		{
			int[] p = frameTopology.getCell(cell).gridPos;
			if (p[0] < cols && p[1] < rows)
			{
				onboard[cell] = !topology.deadCells()[topology.calcCellId(p)];
				if (onboard[cell])
					empties[numEmpties++] = cell;
			}
			else if (p[1] >= rows)
				setCellAt(cell, 1);
			else
				setCellAt(cell, 2);
		}
		// The move hashes are indexed by frame cell.
		initHashes(numPlayers + 1, frameCells, numPlayers + 1);
	}

	/**
	 * @return the owner of a frame cell (0 empty)
	 */
	public int getCellAt(int cell)
	{
		return cells[cell];
	}

	/**
	 * Puts a stone of player on a frame cell (which must be empty). Neither empties nor the hash
	 * is touched.
	 */
	public void setCellAt(int cell, int player)
	{
		cells[cell] = player;
		int[] p = frameTopology.getCell(cell).gridPos;
		long[] bits = player == 1 ? wbits : bbits;
		bits[p[1]] |= 1L << p[0];
	}

	/**
	 * Y reduction of one player's stones, done in place (bits is overwritten). Each step turns row
	 * r of the frame into the majority of the upward triangles (col, r), (col+1, r), (col, r+1);
	 * after size-1 steps the one cell left is the result.
	 *
	 * @return 1 if the stones in bits hold a Y (with every empty cell counted against them), else 0
	 */
	public static int fastReduction(long[] bits)
	{
		for (int size = bits.length; size > 1; size--)
		{
			for (int r = 0; r < size - 1; r++)
			{
				long a = bits[r], b = bits[r] >>> 1, c = bits[r + 1];
				bits[r] = (a & b) | (a & c) | (b & c);
			}
			bits[size - 1] = 0;
		}
		return (int) (bits[0] & 1);
	}

	/**
	 * Applied by index only: applyAction finds the action's index.
	 */
	@Override
	public abstract void applyNthAction(int n);

	@Override
	public void applyAction(ActionInstance action)
	{
		applyNthAction(generateActions().indexOf(action));
	}

	@Override
	public void applyActionOrIndex(int n, ActionInstance action)
	{
		applyNthAction(n);
	}

	/**
	 * A full board ends the game: the reduction of player 1's stones names the winner.
	 */
	@Override
	public boolean isTerminal()
	{
		if (super.isTerminal())
			return true;
		if (numEmpties > 0)
			return false;
		winner = fastReduction(Arrays.copyOf(wbits, wbits.length)) == 1 ? 1 : 2;
		return true;
	}

	@Override
	public void nullMove()
	{
		defaultNullMove();
	}

	@Override
	public List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(new GoStoneSkin());
		return skins;
	}

	@Override
	public List<DrawableItem> drawables(Object resolver)
	{
		List<DrawableItem> results = super.drawables(resolver);
		for (int cell = 0; cell < cells.length; cell++)
		{
			if (onboard[cell] && cells[cell] != 0)
			{
				Cell fc = frameTopology.getCell(cell);
				results.add(new DrawableItem(topology.calcCellId(fc.gridPos), GoStoneSkin.key(cells[cell])));
			}
		}
		return results;
	}

	@Override
	public int[] getOwnedPieceCounts()
	{
		int[] count = new int[numPlayers + 1];
		for (int cell = 0; cell < cells.length; cell++)
			if (onboard[cell] && cells[cell] != 0)
				count[cells[cell]]++;
		return count;
	}
}

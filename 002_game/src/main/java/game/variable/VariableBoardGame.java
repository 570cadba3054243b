package game.variable;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.domain.Controller;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import game.BaseGame;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import world.piece.skin.DiscSkin;
import world.topology.SquareAll;

/**
 * A placement game on a board that grows: players in turn place a stone on an empty cell, and a
 * stone placed on an edge adds a row or column beyond that edge, until the board reaches
 * maxSize on that axis. The first to make a line of lineLength stones (orthogonal or diagonal)
 * wins; a full board that cannot grow is a draw. The board starts at the size of the MGL
 * topology. Cell ids are row*cols + col of the current board, row 0 at the bottom, so they
 * change when a column is added.
 */
public class VariableBoardGame extends BaseGame
{
    /** Topologies by board size ((cols << 16) | rows), shared by all games. */
    private static final Map<Integer, Topology> TOPOLOGIES = new ConcurrentHashMap<>();
    /** {dx, dy} of the four line directions */
    private static final int[][] LINES = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};

    private int cols, rows;
    /** Owner of each cell of the current board, 0 for empty. */
    private int[] board;
    private int maxSize;
    private int lineLength;

    public VariableBoardGame()
    {
    }

    public VariableBoardGame(VariableBoardGame that)
    {
        super(that);
        cols = that.cols;
        rows = that.rows;
        board = that.board.clone();
        maxSize = that.maxSize;
        lineLength = that.lineLength;
    }

    @Override
    public VariableBoardGame deepCopy()
    {
        return new VariableBoardGame(this);
    }

    @Override
    public void init(Object resolver, Object json) throws FactoryException
    {
        maxSize = JSONUtilities.findInt(json, "maxSize", 7);
        lineLength = JSONUtilities.findInt(json, "lineLength", 4);
        super.init(resolver, json);
        cols = topology.dimensions()[0];
        rows = topology.dimensions()[1];
        board = new int[cols * rows];
        rehash();
    }

    /**
     * Piece keys over a maxSize x maxSize frame; row 0 of the table holds one key per board size.
     */
    @Override
    public void initHashes()
    {
        initHashes(numPlayers + 1, maxSize * maxSize, numPlayers + 1);
    }

    public int cols()
    {
        return cols;
    }

    public int rows()
    {
        return rows;
    }

    /**
     * @return the number of cells of the current board
     */
    public int size()
    {
        return cols * rows;
    }

    /**
     * @return a square grid of the current board size, so that cell ids and descriptions match
     *         the current board (the MGL topology while the game is being set up)
     */
    @Override
    public Topology topology()
    {
        if (board == null)
            return topology;
        return TOPOLOGIES.computeIfAbsent((cols << 16) | rows, k -> {
            SquareAll t = new SquareAll();
            Map<String, Object> json = new HashMap<>();
            json.put("cols", cols);
            json.put("rows", rows);
            try
            {
                t.init(this, json);
            }
            catch (FactoryException e)
            {
                throw new IllegalStateException(e);
            }
            return t;
        });
    }

    @Override
    public List<ActionInstance> generateActions()
    {
        if (!actions.isEmpty() || winner != 0)
            return actions;
        for (int cell = 0; cell < board.length; cell++)
            if (board[cell] == 0)
                actions.add(new Add(-1, cell));
        return actions;
    }

    @Override
    public void applyAction(ActionInstance action)
    {
        int cell = action.toCell(this);
        board[cell] = mover;
        int col = cell % cols, row = cell / cols;
        if (makesLine(col, row))
            winner = mover;
        else
        {
            grow(col == 0, col == cols - 1, row == 0, row == rows - 1);
            if (isFull())
                winner = -1;
        }
        advancePlayer();
        rehash();
    }

    /**
     * @return true if the mover's stone at (col, row) is part of a line of lineLength
     */
    private boolean makesLine(int col, int row)
    {
        for (int[] d : LINES)
        {
            int count = 1;
            for (int sign = -1; sign <= 1; sign += 2)
                for (int c = col + sign * d[0], r = row + sign * d[1]; c >= 0 && c < cols && r >= 0 && r < rows
                        && board[r * cols + c] == mover; c += sign * d[0], r += sign * d[1])
                    count++;
            if (count >= lineLength)
                return true;
        }
        return false;
    }

    /**
     * Adds a column or row beyond each edge given, as far as maxSize allows, moving the stones
     * with their cells.
     */
    private void grow(boolean left, boolean right, boolean bottom, boolean top)
    {
        int dl = 0, dr = 0, db = 0, dt = 0;
        if (left && cols + dl + dr < maxSize) dl = 1;
        if (right && cols + dl + dr < maxSize) dr = 1;
        if (bottom && rows + db + dt < maxSize) db = 1;
        if (top && rows + db + dt < maxSize) dt = 1;
        if (dl + dr + db + dt == 0)
            return;

        int newCols = cols + dl + dr, newRows = rows + db + dt;
        int[] grown = new int[newCols * newRows];
        for (int cell = 0; cell < board.length; cell++)
            grown[(cell / cols + db) * newCols + cell % cols + dl] = board[cell];
        board = grown;
        cols = newCols;
        rows = newRows;
    }

    private boolean isFull()
    {
        for (int owner : board)
            if (owner == 0)
                return false;
        return true;
    }

    /**
     * The hash is taken afresh, since cell ids move when the board grows.
     */
    private void rehash()
    {
        long h = phashes[mover] ^ hashes[0][(cols - 1) * maxSize + rows - 1];
        for (int cell = 0; cell < board.length; cell++)
            if (board[cell] != 0)
                h ^= hashes[board[cell]][(cell / cols) * maxSize + cell % cols];
        hash = h;
    }

    @Override
    public List<Skin> skins()
    {
        List<Skin> skins = new ArrayList<>();
        skins.add(new DiscSkin());
        return skins;
    }

    @Override
    public List<DrawableItem> drawables(Object resolver)
    {
        List<DrawableItem> results = new ArrayList<>();
        for (int cell = 0; cell < board.length; cell++)
            if (board[cell] != 0)
                results.add(new DrawableItem(cell, DiscSkin.key(board[cell])));
        return results;
    }

    @Override
    public Drawer getDrawer(int width, int height, EnumSet<DisplayFlag> flags)
    {
        return new VariableBoardDrawer(this, width, height, flags);
    }

    @Override
    public Controller getController(int width, int height)
    {
        return new VariableBoardController(this, width, height);
    }

    @Override
    public int[] getOwnedPieceCounts()
    {
        return countPieces(board);
    }

    @Override
    public void nullMove()
    {
        defaultNullMove();
        rehash();
    }
}

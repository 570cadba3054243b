/*
 * Runs a two-player territory game on a hex grid for minimax search. The board is either built by
 * players placing seven-cell modules or filled as a fixed hexagon; players then add stacks, may
 * swap sides once, and move stacks along radial lines. Each cell's terrain, owner and stack height
 * are packed into one int, and every board write goes through setCell so the incremental
 * Zobrist-style hash stays in step. applyAction drives the turn sequence held in turnType and
 * turns vacated tiles into territory or walls; two consecutive passes trigger calcWinner, which
 * floods tile regions into groups and credits each group to the sole player with stacks in it.
 */
package game.cf.storisende;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.ForcedPass;
import aiai.core.action.standard.SwapSides;
import aiai.core.action.standard.VoluntaryPass;
import aiai.core.domain.Controller;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public class Storisende extends BaseGame implements MinimaxGame
{
    /**
     * Phase indices; they pick the entry of each per-phase weight array in immutables, such as
     * pieceWt[phase]. ENDGAME is only ever returned by calcPhase and is never stored in the field.
     */
    private static final int OPENING = 0;
    private static final int MIDGAME = 1;
    private static final int ENDGAME = 2;

    /**
     * Once clock reaches 20, recommendedMoveOrder offers only the last action, and a midgame clock
     * above 10 makes calcPhase report the endgame.
     */
    private static final int MAX_CLOCK = 20;
    private static final int MAX_REPETITIONS = 3;
    /**
     * tileCount indexes tileCountHash, which has MAX_TILES + 1 entries, so tileCount must stay
     * within 0..20.
     */
    private static final int MAX_TILES = 20;

    /**
     * Terrain codes live in the low two bits of a cell; a cell equal to 0 is sea with no piece,
     * which canPlaceModule and compactBoard test with board[cell] != 0.
     */
    static final int SEA = 0;
    static final int TILE = 1;
    static final int TERRITORY = 2;
    static final int WALL = 3;

    // A cell state packs the following data in bits
    // xxxx ## ##
    // HEIGHT OWNER TILE

    private int[] board;           // a cell contains a tile, a wall and/or pieces
    /**
     * Row 0 is unused; rows 1 and 2 hold one unordered entry per occupied cell, not one per piece
     * of height.
     */
    private int[][] pieceLocations; // cell ids per player, indexed by the piece idx
    private int tileCount;         // how many tiles remain to be placed?
    /**
     * Holds the cell of the latest placement or move; the swap action is generated with this cell.
     */
    private int lastPiece;         // where did the last piece move to?
    private int clock;             // moves since the last placement, capture or territory change
    private int phase;             // opening, midgame or endgame
    /**
     * Decides which actions generateActions offers; its ordinal is folded into the hash.
     */
    private TurnType turnType;
    /**
     * Set when a swap is applied; the swap also XORs phashes[0] into the hash, so swapped and
     * unswapped positions hash differently.
     */
    private boolean swapUsed;

    // we need to perform a point-count at the end of the game
    private int[] cellGroups, groupCounts;
    /**
     * Last group id issued by getNextId; 0 in cellGroups means no group, so issued ids start at 1.
     */
    private int nextId;

    private StorisendeDrawer gameDrawer;
    private StorisendeController gameController;
    private String winReason;
    /**
     * Weights and hash tables, shared by reference between all copies.
     */
    private Immutables immutables;

    // the occupied cells, collected once the board has been compacted
    private int[] activeCells;
    /**
     * Set true by compactBoard once the tile set is final.
     */
    boolean isZoom;

    /**
     * Leaves all state unset; init must run before the game is used.
     */
    public Storisende()
    {
    }

    @Override
    public Storisende deepCopy()
    {
        return new Storisende(this);
    }

    /**
     * Clones every mutable array so search can change the copy freely, while immutables, drawer
     * and controller stay shared. Only rows 1..numPlayers of pieceLocations are cloned, so row 0
     * is null in a copy; activeCells, cellGroups and groupCounts are null until compactBoard runs,
     * hence the null checks.
     */
    public Storisende(Storisende that)
    {
        super(that);
        this.board = that.board.clone();
        this.tileCount = that.tileCount;
        this.pieceLocations = new int[that.pieceLocations.length][];

        for (int p = 1; p <= numPlayers; p++)
            this.pieceLocations[p] = that.pieceLocations[p].clone();

        this.activeCells = that.activeCells == null ? null : that.activeCells.clone();
        this.cellGroups = that.cellGroups == null ? null : that.cellGroups.clone();
        this.groupCounts = that.groupCounts == null ? null : that.groupCounts.clone();
        this.nextId = that.nextId;
        this.lastPiece = that.lastPiece;
        this.turnType = that.turnType;
        this.swapUsed = that.swapUsed;
        this.winReason = that.winReason;
        this.clock = that.clock;
        this.phase = that.phase;
        this.immutables = that.immutables;
        this.gameDrawer = that.gameDrawer;
        this.gameController = that.gameController;
        this.immutables = that.immutables;
        this.isZoom = that.isZoom;
    }

    @Override
    public void init(Object resolver, Object json) throws FactoryException
    {
        // initHashes stores its hash tables in immutables, so immutables must exist before hashing
        // is set up.
        immutables = new Immutables(json);
        super.init(resolver, json);
        board = new int[topology.cellCount()];
        pieceLocations = new int[numPlayers + 1][0];
        // Counts module placements left; in "module" mode the centre module placed below uses one
        // of them.
        tileCount = JSONUtilities.findInt(json, "numModules", 7);

        // Grid centre, used only by the "module" board type.
        int centre = topology.calcCellId(topology.dimensions()[0] / 2, topology.dimensions()[1] / 2);
        String boardType = JSONUtilities.findString(json, "boardType", "module");

        switch (boardType)
        {
            // Fixed hexagons skip module placement: the board is filled and compacted at once and
            // play starts with piece placement, with tileCount zeroed since no modules remain.
            case "hexhex4":
                fillTiles(3);
                compactBoard();
                turnType = TurnType.ADD_PIECE;
                tileCount = 0;
                break;
            case "hexhex5":
                fillTiles(4);
                compactBoard();
                turnType = TurnType.ADD_PIECE;
                tileCount = 0;
                break;
            case "hexhex6":
                fillTiles(5);
                compactBoard();
                turnType = TurnType.ADD_PIECE;
                tileCount = 0;
                break;
            case "module":
                // The starting module takes one placement, and play begins by placing further
                // modules.
                addTile(centre);
                turnType = TurnType.ADD_MODULE;
                break;
            default:
                break;
        }

        phase = OPENING;
        swapUsed = false;
        nextId = 0;
    }

    /**
     * Tiles a regular hexagon of radius r around the grid centre by keeping offsets with |dx|,
     * |dy| and |dx + dy| all at most r, the hexagon test for axial coordinates. For r = 3 that is
     * 3·3·4 + 1 = 37 cells, four per side, as "hexhex4" uses.
     */
    private void fillTiles(int r)
    {
        int cx = topology.dimensions()[0] / 2;
        int cy = topology.dimensions()[1] / 2;

        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                if (dx + dy >= -r && dx + dy <= r)
                    setCell(topology.calcCellId(dx + cx, dy + cy), TILE, 0, 0);
    }

    /**
     * Issues the next group id, doubling groupCounts when the id reaches its length: id 100 with
     * 100 slots grows it to 200. groupCounts must already exist, which compactBoard ensures.
     */
    private int getNextId()
    {
        nextId++;

        if (nextId >= groupCounts.length)
            groupCounts = Arrays.copyOf(groupCounts, groupCounts.length * 2);

        return nextId;
    }

    /**
     * Packs the cell and updates the hash by XOR-ing out the key of the old packed value and
     * XOR-ing in the new one. Example: WALL (3), owner 2, height 2 packs to 32 + 8 + 3 = 43. The
     * packed value indexes a 1024-row table, so height must stay below 64.
     */
    private void setCell(int cell, int territory, int owner, int height)
    {
        this.hash ^= hashes[board[cell]][cell];
        board[cell] = (height << 4) | (owner << 2) | territory;
        this.hash ^= hashes[board[cell]][cell];
    }

    private int cellHeight(int cell)
    {
        return board[cell] >> 4;
    }

    /**
     * Owner is bits 2-3: 0 for none, otherwise player 1 or 2.
     */
    private int cellOwner(int cell)
    {
        return (board[cell] >> 2) & 3;
    }

    private int cellTerritory(int cell)
    {
        return board[cell] & 3;
    }

    /**
     * Places a module by making the cell and each neighbour a bare tile, and lowers tileCount with
     * its hash key swapped to match.
     */
    private void addTile(int cell)
    {
        this.hash ^= immutables.tileCountHash[tileCount];
        this.tileCount--;
        this.hash ^= immutables.tileCountHash[tileCount];

        setCell(cell, TILE, 0, 0);

        for (int ncell : topology.neighbours()[cell])
            setCell(ncell, TILE, 0, 0);
    }

    /**
     * Returns the cached list when it is already filled; otherwise fills it according to turnType.
     * A ForcedPass is added only when nothing else is legal, which cannot happen while moving
     * because a voluntary pass is always offered.
     */
    @Override
    public List<ActionInstance> generateActions()
    {
        if (!actions.isEmpty())
            return actions;

        switch (turnType)
        {
            case ADD_MODULE:
                for (int cell = 0; cell < board.length; cell++)
                    if (canPlaceModule(cell))
                        actions.add(new Add(-1, cell));
                break;

            case ADD_PIECE:
                for (int cell = 0; cell < board.length; cell++)
                    if (cellTerritory(cell) == TILE && cellOwner(cell) == 0)
                        actions.add(new Add(-1, cell));
                break;

            case ADD_OR_SWAP:
                // place or swap
                for (int cell = 0; cell < board.length; cell++)
                    if (cellTerritory(cell) == TILE && cellOwner(cell) == 0)
                        actions.add(new Add(-1, cell));

                // The swap targets the opponent's single piece, whose cell lastPiece still holds.
                actions.add(new SwapSides(-1, lastPiece));
                break;

            case MOVE_OR_PASS:
                // enumerate all moves for all pieces of the active color
                for (int pid = 0; pid < pieceLocations[mover].length; pid++)
                {
                    int cell = pieceLocations[mover][pid];
                    int startTerritory = cellTerritory(cell);
                    // Stack height is the reach: a stack of h can stop on any of the first h cells
                    // of each radial line, at distance r + 1. With h = 2 on ray [a, b, c], the
                    // moves are a at distance 1 and b at distance 2.
                    int h = cellHeight(cell);

                    for (int[] ray : topology.radials()[cell])
                    {
                        for (int r = 0; r < h && r < ray.length; r++)
                        {
                            int territory = cellTerritory(ray[r]);
                            int owner = cellOwner(ray[r]);

                            // Tile and territory are always legal stops, whether empty, own or
                            // enemy, while walls are stops only from a wall; sea gives no move and
                            // does not end the ray.
                            switch (territory)
                            {
                                case TILE:
                                case TERRITORY:
                                    actions.add(new MovePiece(cell, ray[r], pid, r + 1));
                                    break;
                                case WALL:
                                    if (startTerritory == WALL)
                                        actions.add(new MovePiece(cell, ray[r], pid, r + 1));
                                    break;
                            }

                            // a wall blocks the ray unless we start on a wall
                            // or the wall holds one of our own pieces
                            if (territory == WALL &&
                                    (startTerritory != WALL) &&
                                    (owner != mover))
                                break;
                        }
                    }
                }

                // Passing is always legal while moving, which lets two passes in a row end the
                // game.
                actions.add(new VoluntaryPass(-1));
                break;
        }

        if (actions.isEmpty())
            actions.add(new ForcedPass(-1));

        return actions;
    }

    /**
     * A module needs an empty cell with six neighbours, all empty, so its seven cells neither
     * overlap the board nor run off the grid. It then walks the cells around those neighbours,
     * counting occupied ones and skipping a cell equal to the one just counted. A count of at
     * least two is required, so an isolated module with nothing occupied around it is rejected.
     */
    private boolean canPlaceModule(int cell)
    {
        if (board[cell] != 0)
            return false;

        int last = -1;
        int count = 0;

        // Cells on the grid edge have fewer than six neighbours, so a module there would be
        // clipped.
        if (topology.neighbours()[cell].length < 6)
            return false;

        for (int ncell : topology.neighbours()[cell])
        {
            if (board[ncell] != 0)
                return false;

            // Ring check imposes a basic morphology to tile placements.
            for (int nncell : topology.neighbours()[ncell])
            {
                if (nncell != last && board[nncell] != 0)
                {
                    last = nncell;        // skip a repeat of the tile just counted
                    count++;
                }
            }
        }

        // A tile is placeable if all its neighbours are free and the ring
        // around them touches the existing tiles more than once.
        if (count > 1)
            return true;

        return false;
    }

    /**
     * Keys for turn type, pass count, mover and clock are XOR-ed out of the hash before anything
     * changes and the new ones XOR-ed in at the end, so every branch may change them freely. The
     * clock counts actions and is reset by placements, swaps, captures and a tile changing
     * terrain; clockHash has 1024 entries, so clock must stay below 1024. idx 1 is a move cast to
     * MovePiece, 0 places a tile or piece, 3 swaps, anything else must be a pass.
     */
    @Override
    public void applyAction(ActionInstance ai)
    {
        this.hash ^= immutables.turnTypeHash[turnType.ordinal()];
        this.hash ^= chashes[consecutivePasses];
        this.hash ^= phashes[mover];
        this.hash ^= immutables.clockHash[clock];
        this.clock++;

        if (ai.idx() == 1)
        {
            int from = ai.fromCell(this);
            int to = ai.toCell(this);
            int pidx = ((MovePiece) ai).pidx;
            int distance = ((MovePiece) ai).distance;
            int fromHt = cellHeight(from);
            int fromTerritory = cellTerritory(from);

            // The whole stack leaves unless it is a two-high stack on a bare tile moving its full
            // height; that case, like any move shorter than the height, goes to the branch that
            // leaves pieces behind.
            if (fromHt == distance && !(fromTerritory == TILE && fromHt == 2))
            {
                // move the piece entirely
                int newTerritory = evolveTerritory(from);
                // The vacated cell changes terrain: a tile becomes territory or a wall, while
                // territory and walls stay as they are.
                setCell(from, newTerritory, 0, 0);

                if (cellOwner(to) == 0)
                {
                    // add to empty space
                    pieceLocations[mover][pidx] = to;
                    setCell(to, cellTerritory(to), mover, distance);
                }
                else if (cellOwner(to) == mover)
                {
                    // stack a piece
                    pieceLocations[mover][pidx] = to;
                    // pidx already points at to, so the mover lists to twice; removing the first
                    // match leaves one entry for the merged stack, whichever index it was.
                    removePieceLocation(mover, to);
                    setCell(to, cellTerritory(to), mover, cellHeight(to) + distance);
                }
                else
                {
                    // capture a piece
                    removePieceLocation(cellOwner(to), to);
                    setCell(to, cellTerritory(to), mover, distance);
                    pieceLocations[mover][pidx] = to;
                    this.clock = 0;
                }
            }
            else
            {
                // leave part of the stack behind
                if (fromHt == distance && fromHt == 2)
                {
                    int newTerritory = evolveTerritory(from);
                    setCell(from, newTerritory, mover, 1);
                }
                else
                {
                    // A partial move keeps the terrain: height 3 moving 2 leaves height 1.
                    setCell(from, fromTerritory, mover, fromHt - distance);
                }

                if (cellOwner(to) == 0)
                {
                    // add to empty space
                    setCell(to, cellTerritory(to), mover, distance);
                    // The source cell keeps its own entry, so the new stack needs a second one.
                    addPieceLocation(mover, to);
                }
                else if (cellOwner(to) == mover)
                {
                    // stack a piece
                    setCell(to, cellTerritory(to), mover, cellHeight(to) + distance);
                }
                else
                {
                    // capture a piece
                    removePieceLocation(cellOwner(to), to);
                    setCell(to, cellTerritory(to), mover, distance);
                    addPieceLocation(mover, to);
                    this.clock = 0;
                }
            }

            // Recorded for the swap offer.
            lastPiece = to;
            advancePlayer();
            this.consecutivePasses = 0;
        }
        else if (ai.idx() == 0)
        {
            // could be a tile or a piece
            int to = ai.toCell(this);

            // During module placement idx 0 always places a module; after the last one the board
            // is compacted and piece placement begins.
            if (turnType == TurnType.ADD_MODULE)
            {
                addTile(to);

                if (tileCount == 0)
                {
                    compactBoard();
                    turnType = TurnType.ADD_PIECE;
                }
            }
            else // add piece
            {
                // A placed piece is a stack of height 2 and replaces the mover's list, which is
                // empty whenever a player places in these turn types.
                setCell(to, cellTerritory(to), mover, 2);
                pieceLocations[mover] = new int[]{to};
                lastPiece = to;

                // mover ^ 3 maps 1 to 2 and 2 to 1. After the first placement the opponent may add
                // or swap; once both sides hold a piece, moving begins.
                turnType = pieceLocations[mover ^ 3].length == 0 ?
                        TurnType.ADD_OR_SWAP :
                        TurnType.MOVE_OR_PASS;

                advancePlayer();
            }

            this.consecutivePasses = 0;
            this.clock = 0;
        }
        else if (ai.idx() == 3)
        {
            // The swapper now owns the only piece, and the other player, left without pieces, gets
            // an ADD_PIECE turn; that placement sees both sides holding pieces and starts
            // MOVE_OR_PASS.
            swapUsed = true;
            this.hash ^= phashes[0];

            pieceLocations[mover] = pieceLocations[mover ^ 3];
            pieceLocations[mover ^ 3] = new int[]{};
            int cell = pieceLocations[mover][0];

            // Rewrites the cell with the new owner, same terrain and height, so the hash follows
            // the ownership change.
            setCell(cell, cellTerritory(cell), mover, cellHeight(cell));
            turnType = TurnType.ADD_PIECE;
            advancePlayer();
            this.consecutivePasses = 0;
            this.clock = 0;
        }
        else if (ai.isPass())
        {
            // The second pass in a row scores the board and sets the winner; the pass still
            // advances the mover.
            if (++consecutivePasses >= 2)
                calcWinner();

            advancePlayer();
        }

        this.hash ^= phashes[mover];
        this.hash ^= chashes[consecutivePasses];
        this.hash ^= immutables.turnTypeHash[turnType.ordinal()];
        this.hash ^= immutables.clockHash[clock];
    }

    /**
     * Runs once the tile set is final. It records the non-sea cells in activeCells for group
     * flooding, builds a board skin from the current cells and allocates the group tables, with
     * groupCounts starting at 100 ids and grown by getNextId. A failure while building the skin is
     * printed and does not stop compaction.
     */
    private void compactBoard()
    {
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        activeCells = new int[board.length];
        int activeCellCt = 0;

        for (int cell = 0; cell < board.length; cell++)
        {
            if (board[cell] != 0)
            {
                int[] coords = topology.getCell(cell).gridPos;
                maxX = Math.max(maxX, coords[0]);
                minX = Math.min(minX, coords[0]);
                maxY = Math.max(maxY, coords[1]);
                minY = Math.min(minY, coords[1]);
                activeCells[activeCellCt++] = cell;
            }
        }

        // remove blanks
        activeCells = Arrays.copyOf(activeCells, activeCellCt);

        try
        {
            Map<String, Object> options = new HashMap<>();
            skin = new StorisendeBoard(board);
            skin.init(this, options);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // also need to establish the tile zones now that we have a defined tile set
        groupCounts = new int[100];
        cellGroups = new int[board.length];

        isZoom = true;
    }

    /**
     * Scores are zero before moving begins. Otherwise mergeTiles relabels this object's groups,
     * and each group collects the bitmask of players with a stack in it. A 4-cell group holding
     * only player 1's stacks adds 4 to scores[1]; a shared group lands in scores[3] and counts for
     * neither player.
     */
    private int[] calcScores()
    {
        if (turnType != TurnType.MOVE_OR_PASS)
            return new int[numPlayers + 1];

        mergeTiles();
        // Sized after mergeTiles because it issues new ids.
        int[] claims = new int[nextId + 1];

        for (int who = 1; who <= 2; who++)
        {
            for (int cell : pieceLocations[who])
            {
                // claims will hold a bitfield of ownership aggregates.
                // Player 1 is 1, player 2 is 2, shared groups are 3
                claims[cellGroups[cell]] |= who;
            }
        }

        int[] scores = new int[4];

        for (int g = 0; g < claims.length; g++)
            scores[claims[g]] += groupCounts[g];

        return scores;
    }

    /**
     * Floods from each bare tile in activeCells, giving every start a fresh id and spreading it
     * over connected tile and territory cells, with walls and sea as borders. A cell relabelled
     * from an earlier group is subtracted from that group's count. The stack cannot overflow: only
     * non-sea cells are pushed, all of them active, and each at most once per flood. Before
     * compaction activeCells is null and nothing is merged.
     */
    private void mergeTiles()
    {
        if (this.activeCells == null)
            return;

        int[] stack = new int[this.activeCells.length];

        for (int cell : activeCells)
        {
            if (cellTerritory(cell) == TILE)
            {
                int gid = getNextId();
                int top = 0;

                stack[top++] = cell;
                cellGroups[cell] = gid;
                groupCounts[gid]++;

                // flood over the contiguous cells that are neither wall nor sea
                for (int ptr = 0; ptr < top; ptr++)
                {
                    int test = stack[ptr];

                    for (int ncell : topology.neighbours()[test])
                    {
                        if (cellGroups[ncell] != gid &&
                                cellTerritory(ncell) != WALL &&
                                cellTerritory(ncell) != SEA)
                        {
                            if (cellGroups[ncell] != 0)
                                groupCounts[cellGroups[ncell]]--;

                            stack[top++] = ncell;
                            cellGroups[ncell] = gid;
                            groupCounts[gid]++;
                        }
                    }
                }

            }
        }
    }

    /**
     * Equal scores set winner to -1.
     */
    private void calcWinner()
    {
        int[] scores = calcScores();

        if (scores[1] > scores[2])
            winner = 1;
        else if (scores[2] > scores[1])
            winner = 2;
        else
            winner = -1;
    }

    /**
     * Decides the terrain of a cell that a whole stack leaves. A bare tile resets the clock and
     * counts neighbour group ids, adding one when a nonzero id differs from the last one counted.
     * None gives a new one-cell territory group, one joins that group, and two or more make a wall
     * with no group id: neighbour ids 4, 4, 0, 7 count 2 and give a wall. A piece leaving sea
     * throws with a dump of the state.
     */
    private int evolveTerritory(int cell)
    {
        int old = cellTerritory(cell);

        switch (old)
        {
            case SEA:
                throw new UnsupportedOperationException("" +
                        "Piece moved from the sea (" + cell + ")\n" +
                        stateDebug());
            case TILE:
                // TILE becomes TERRITORY, or WALL when it borders more than one group
                int count = 0;
                int last = 0;
                this.clock = 0;

                for (int ncell : topology.neighbours()[cell])
                {
                    int newGroup = cellGroups[ncell];

                    if (newGroup > 0 && newGroup != last)
                    {
                        count++;
                        last = newGroup;
                    }
                }

                if (count == 0)
                {
                    int next = getNextId();
                    cellGroups[cell] = next;
                    groupCounts[next] = 1;
                    return TERRITORY;
                }
                else if (count == 1)
                {
                    cellGroups[cell] = last;
                    groupCounts[last]++;
                    return TERRITORY;
                }
                else
                {
                    return WALL;
                }
            default:
                return old;
        }
    }

    /**
     * Finds the first entry equal to cell, overwrites it with the last entry and shrinks the row,
     * so order is not kept and other pieces' indices may change. The cell must be listed, or the
     * search runs off the array.
     */
    private void removePieceLocation(int owner, int cell)
    {
        int idx = 0;

        while (pieceLocations[owner][idx] != cell)
            idx++;

        pieceLocations[owner][idx] = pieceLocations[owner][pieceLocations[owner].length - 1];
        pieceLocations[owner] = Arrays.copyOf(pieceLocations[owner], pieceLocations[owner].length - 1);
    }

    /**
     * Appends the cell, growing the row by one.
     */
    private void addPieceLocation(int owner, int cell)
    {
        pieceLocations[owner] = Arrays.copyOf(pieceLocations[owner], pieceLocations[owner].length + 1);
        pieceLocations[owner][pieceLocations[owner].length - 1] = cell;
    }

    @Override
    public List<Skin> skins()
    {
        List<Skin> skins = super.skins();
        skins.add(new ManSkin());
        skins.add(new TerrainSkin());

        return skins;
    }

    /**
     * While moving, both scores are shown, computed on a copy; in debug mode a clock above ten is
     * also reported.
     */
    @Override
    public String stateDescription()
    {
        if (winner != 0)
            return super.stateDescription() + (winReason != null ? "\n" + winReason : "");

        StringBuilder sb = new StringBuilder();
        sb.append(getOwnerName());

        switch (turnType)
        {
            case ADD_MODULE:
                sb.append(" to place a module");
                break;
            case ADD_PIECE:
                sb.append(" to add a piece");
                break;
            case ADD_OR_SWAP:
                sb.append(" to add a piece or swap");
                break;
            case MOVE_OR_PASS:
                int[] scores = calcScoresWithoutSideEffects();
                sb.append(" to move\n")
                        .append(getPlayerName(1)).append(":").append(scores[1])
                        .append(", ").append(getPlayerName(2)).append(":").append(scores[2]);
        }

        if (debug)
        {
            if (clock > 10)
                sb.append("\nMoves without any action: ").append(clock);
        }

        return sb.toString();
    }

    /**
     * Runs calcScores on a copy so mergeTiles and its new ids leave this state untouched.
     */
    private int[] calcScoresWithoutSideEffects()
    {
        Storisende copy = new Storisende(this);
        return copy.calcScores();
    }

    /**
     * Cells are drawn from the highest id down, terrain first, then the owner's stack capped at
     * ManSkin.MAX_HEIGHT, with the true height written in gold when it is taller. In debug each
     * cell also shows its live group id and size, and in red its group size after a fresh merge.
     * During module placement each legal module cell is marked with a star.
     */
    @Override
    public List<DrawableItem> drawables(Object resolver)
    {
        List<DrawableItem> results = super.drawables(resolver);
        Drawer drawer = (Drawer) resolver;
        Storisende copy = new Storisende(this);
        // The merged copy serves only the red debug overlay.
        copy.calcScores();

        for (int cell = board.length - 1; cell >= 0; cell--)
        {
            if (board[cell] != 0)
            {
                int terrain = cellTerritory(cell);
                int owner = cellOwner(cell);
                int height = cellHeight(cell);

                // draw the terrain from the art set
                results.add(new DrawableItem(cell, TerrainSkin.key(terrain)));

                if (owner != 0)
                {
                    results.add(new DrawableItem(cell, ManSkin.key(owner, Math.min(ManSkin.MAX_HEIGHT, height))));

                    if (height > ManSkin.MAX_HEIGHT)
                        drawText(results, drawer, Integer.toString(height), cell, Colours.GOLD.getColour());
                }

                if (debug && cellGroups != null)
                    drawText(results, drawer, cellGroups[cell] + ":" + groupCounts[cellGroups[cell]],
                            cell, Colours.GOLD.getColour());

                if (debug && copy.cellGroups != null && copy.cellGroups[cell] > 0)
                    drawText(results, drawer, copy.groupCounts[copy.cellGroups[cell]] + "", cell, Colours.RED.getColour());
            }
        }

        if (turnType == TurnType.ADD_MODULE)
        {
            for (ActionInstance ai : generateActions())
            {
                int to = ai.toCell(this);
                drawText(results, drawer, "*", to, Colours.BLACK.getColour());
            }

            return results;
        }

        return results;
    }

    /**
     * Counts occupied cells per owner, not pieces: a stack of height 3 counts as one.
     */
    @Override
    public int[] getOwnedPieceCounts()
    {
        int[] count = new int[numPlayers + 1];

        for (int cell = board.length - 1; cell >= 0; cell--)
        {
            if (board[cell] != 0)
            {
                int owner = cellOwner(cell);

                if (owner != 0)
                    count[owner]++;
            }
        }

        return count;
    }

    /**
     * Each text is rendered once per drawer, stored under the text itself as key and centred on
     * the cell; later calls reuse the stored image.
     */
    void drawText(List<DrawableItem> result, Drawer drawer, String key, int cell, Color colour)
    {
        if (!drawer.containsKey(key))
        {
            BufferedImage bi = FontUtilities.createTextImage(key, 1.0, colour, drawer.cellSize(), drawer.cellSize());
            drawer.add(key, new ImageSet(-bi.getWidth() / 2, -bi.getHeight() / 2, ImageSet.PIECE_LAYER, bi));
        }

        result.add(new DrawableItem(cell, key));
    }

    /**
     * One key per packed cell value (1024 of them, heights up to 63) and cell; chashes covers pass
     * counts up to playerDim + 1, and clockHash bounds the clock to 1023.
     */
    @Override
    public void initHashes(int pieceDim, int boardDim, int playerDim)
    {
        Random r = HashGenerator.classRng(getClass());
        hashes = HashGenerator.hashArray2D(r, 1024, boardDim);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        chashes = HashGenerator.hashArray1D(r, playerDim + 2);
        immutables.tileCountHash = HashGenerator.hashArray1D(r, MAX_TILES + 1);
        immutables.turnTypeHash = HashGenerator.hashArray1D(r, TurnType.values().length + 1);
        immutables.repHash = HashGenerator.hashArray1D(r, MAX_REPETITIONS + 1);
        immutables.clockHash = HashGenerator.hashArray1D(r, 1024);
        // zero repetitions leave the hash unchanged
        immutables.repHash[0] = 0;

    }

    @Override
    public Drawer getDrawer(int width, int height, EnumSet<DisplayFlag> flags)
    {
        gameDrawer = new StorisendeDrawer(this, width, height, flags);
        return gameDrawer;
    }

    @Override
    public Controller getController(int width, int height)
    {
        gameController = new StorisendeController(this, width, height);
        return gameController;
    }

    /**
     * After MAX_CLOCK actions without placement, capture or tile change, search sees only the last
     * action, which while moving is the voluntary pass, steering a stalled game toward two passes;
     * otherwise actions come in random order.
     */
    @Override
    public int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits)
    {
        if (clock >= MAX_CLOCK)
            return new int[]{numActions() - 1};

        return FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions());
    }

    /**
     * Sums phase-weighted features per player. Outside the endgame, groups are estimated by
     * majority on current labels: each stack adds +1 for player 1 or −1 for player 2, so two
     * player-1 stacks against one player-2 stack give player 1 the group; the endgame uses exact
     * scores from a copy. Stacks then add for their count, height, standing on a wall, being two
     * high on a tile and first presence in a territory group, plus coverage, defence and
     * height-scaled attack for every cell they reach.
     */
    @Override
    public int[] calcHeuristics()
    {
        int[] scores = new int[numPlayers + 1];
        boolean[][] boardCoverage = new boolean[numPlayers + 1][board.length];
        boolean[][] groupCoverage = new boolean[numPlayers + 1][nextId + 1];

        // This local shadows the field; calcPhase may also move the field from OPENING to MIDGAME.
        int phase = calcPhase();
        int[] points;

        if (phase != ENDGAME)
        {
            // simple version of the existing score simulator
            int[] claims = new int[nextId + 1];
            points = new int[numPlayers + 1];

            for (int who = 1; who <= 2; who++)
            {
                for (int cell : pieceLocations[who])
                {
                    if (who == 1)
                        claims[cellGroups[cell]]++;
                    else
                        claims[cellGroups[cell]]--;
                }
            }

            for (int g = 0; g < claims.length; g++)
            {
                if (claims[g] > 0)
                    points[1] += groupCounts[g];
                else if (claims[g] < 0)
                    points[2] += groupCounts[g];
            }
        }
        else
        {
            points = calcScoresWithoutSideEffects();
        }

        for (int who = 1; who <= numPlayers; who++)
        {
            scores[who] += pieceLocations[who].length * immutables.pieceWt[phase];

            // give points directly for the territory held
            scores[who] += points[who] * immutables.pointsWt[phase];

            for (int cell : pieceLocations[who])
            {
                int height = cellHeight(cell);
                int type = cellTerritory(cell);

                scores[who] += height * immutables.heightWt[phase];

                if (type == WALL)
                    scores[who] += immutables.onWallWt[phase];

                if (type == TILE && height == 2)
                    scores[who] += immutables.breederWt[phase];

                if (type == TERRITORY && !groupCoverage[who][cellGroups[cell]])
                {
                    scores[who] += immutables.groupWt[phase];
                    groupCoverage[who][cellGroups[cell]] = true;
                }

                // soft coverage: reward the cells each piece could reach
                for (int[] ray : topology.radials()[cell])
                {
                    for (int r = 0; r < height && r < ray.length; r++)
                    {
                        int under = cellTerritory(ray[r]);
                        int owner = cellOwner(ray[r]);
                        int rcell = ray[r];

                        // the rcell is reachable if it's territory or a tile,
                        // or a wall when @cell is on a wall too
                        if (under == TERRITORY || under == TILE ||
                                (under == WALL && type == WALL))
                        {
                            if (!boardCoverage[who][rcell])
                            {
                                // this is the true coverage: we actually cover it
                                boardCoverage[who][rcell] = true;
                                scores[who] += immutables.coverageWt[phase];
                            }

                            if (cellOwner(rcell) == who)
                                scores[who] += immutables.defenseWt[phase];
                            else if (cellOwner(rcell) == (who ^ 3))
                                scores[who] += cellHeight(rcell) * immutables.attackWt[phase];
                        }

                        // Same rule as move generation: a wall ends the ray unless the stack
                        // stands on a wall or owns the wall cell.
                        if (under == WALL)
                        {
                            // stop at territory walls
                            if (type != WALL && owner != who)
                                break;
                        }
                    }
                }
            }
        }

        return scores;
    }

    /**
     * OPENING becomes MIDGAME for good once player 1 has more than two stacks and player 2 at
     * least two. ENDGAME is returned while the midgame clock exceeds 10 but never stored, so the
     * next reset of the clock returns the estimate to midgame.
     */
    private int calcPhase()
    {
        // both sides have placed several pieces
        if (phase == OPENING && pieceLocations[1].length > 2 && pieceLocations[2].length >= 2)
            return phase = MIDGAME;

        // after half of MAX_CLOCK without action, treat it as the endgame
        if (phase == MIDGAME && clock > MAX_CLOCK / 2)
            return ENDGAME;

        return phase;
    }

    @Override
    public void nullMove()
    {
        defaultNullMove();
    }

    @Override
    public boolean isStable()
    {
        return true;
    }

    @Override
    public boolean isHeuristic()
    {
        return true;
    }

    /**
     * Turns run ADD_MODULE (module boards only), ADD_PIECE, ADD_OR_SWAP, then MOVE_OR_PASS, with a
     * swap sending play back to ADD_PIECE; ordinals index turnTypeHash.
     */
    enum TurnType
    {
        ADD_MODULE, ADD_PIECE, ADD_OR_SWAP, MOVE_OR_PASS
    }
}

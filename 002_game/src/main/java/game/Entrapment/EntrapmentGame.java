/*
 * Holds two-player Entrapment state for a minimax search. Each side places three roamers; after
 * that, every turn is a move-only ply followed by a ply that moves a roamer or places or relocates
 * one of the mover's barriers. Cell state is packed into the ints of board, and pieces mirrors it
 * by mapping each player's roamer index to a cell or -1. generateActions builds the legal list,
 * while applyAction updates board, pieces and the XOR hash together, then calls checkForces to
 * remove trapped roamers and set the winner. advancePlayer steps the turn phases, and
 * calcHeuristics scores mobility, position and standing barriers.
 */
package game.Entrapment;

import aiai.core.action.ActionInstance;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.util.List;
import java.util.Random;

/**
 * Each cell packs its roamer index in bits 0-1 and its owner in bits 2-3,
 * followed by a 2-bit barrier owner per direction (N, E, S, W) from bit 4 upwards.
 */
public class EntrapmentGame extends BaseGame implements MinimaxGame
{
    /**
     * Holds one int per topology cell; barrier fields are kept in mirrored pairs, so an east
     * barrier on one cell is also the west barrier of its neighbour.
     */
    public int[] board;
    /**
     * Counts the barriers each player still has in hand, indexed by player; slot 0 is unused.
     */
    public int[] offBarriers;
    /**
     * Counts, per player, how many of its own barriers became neutral because its roamers crossed
     * them.
     */
    public int[] conversions;
    /**
     * Counts the roamers each player has still to place; while the mover's count is positive, only
     * placements are generated.
     */
    public int offRoamers[];
    /**
     * pieces[player][index] is that roamer's cell, or -1 when it is unplaced or removed; the index
     * matches the low two bits stored in that cell.
     */
    public int[][] pieces;
    /**
     * Is true on the first ply of a turn, when barrier actions are withheld.
     */
    public boolean isMoveOnlyTurn;
    private int pieceWt, posWt, moveWt, wallWt;

    /**
     * NEUTRAL doubles as an XOR mask: 1 ^ 3 = 2 and 2 ^ 3 = 1 give the opponent, and ORing any
     * owner with 3 yields 3. A direction ^ 2 gives the opposite side: N 0 with S 2, and E 1 with W
     * 3.
     */
    private static final int N = 0, E = 1, S = 2, W = 3, NEUTRAL = 3;

    public EntrapmentGame()
    {
    }

    /**
     * Copies every mutable array so a searched copy can change without touching this state;
     * pieces[0] stays null in the copy, and only players 1 and 2 are read here.
     */
    public EntrapmentGame(EntrapmentGame that)
    {
        super(that);
        board = that.board.clone();
        offRoamers = that.offRoamers.clone();
        offBarriers = that.offBarriers.clone();
        conversions = that.conversions.clone();
        pieces = new int[that.pieces.length][];
        pieces[1] = that.pieces[1].clone();
        pieces[2] = that.pieces[2].clone();
        isMoveOnlyTurn = that.isMoveOnlyTurn;
        pieceWt = that.pieceWt;
        posWt = that.posWt;
        moveWt = that.moveWt;
        wallWt = that.wallWt;
    }

    @Override
    public EntrapmentGame deepCopy()
    {
        return new EntrapmentGame(this);
    }

    @Override
    public void init(Object ai, Object gen) throws FactoryException
    {
        super.init(ai, gen);
        // Every cell starts at 0: no roamer, no owner and no barriers.
        board = new int[topology.cellCount()];
        offBarriers = new int[]
        { 0, 25, 25 };
        offRoamers = new int[]
        { 0, 3, 3 };
        conversions = new int[numPlayers + 1];
        pieces = new int[][]
        {
                new int[0], // unused
                { -1, -1, -1 }, // White
                { -1, -1, -1 } // Black
        };
        // Defaults apply when gen lacks the key.
        pieceWt = JSONUtilities.findInt(gen, "pieceWt", 100);
        posWt = JSONUtilities.findInt(gen, "posWt", 5);
        moveWt = JSONUtilities.findInt(gen, "moveWt", 1);
        wallWt = JSONUtilities.findInt(gen, "wallWt", 10);
    }

    @Override
    public List<ActionInstance> generateActions()
    {
        // The list is cached per position: once filled it is returned as is, and nullMove clears
        // it.
        if (actions.size() > 0)
        {
            return actions;
        }
        else if (offRoamers[mover] > 0)
        {
            // During placement, only cells whose whole word is 0 qualify, so a cell with a roamer
            // or a barrier on any side is skipped, and no other action is offered.
            for (int i = 0; i < board.length; i += 1)
            {
                if (board[i] == 0)
                {
                    actions.add(new AddRoamer(i));
                }
            }
            return actions;
        }

        // A forced roamer has no barrier-free step into an empty cell. If any roamer is forced,
        // only the forced ones and the own roamers beside them may move.
        for (int i = 0; i < pieces[mover].length; i += 1)
        {
            if (isForced(mover, i))
            {
                addMoves(i);
                addFreeingMoves(i);
            }
        }

        // If no roamer is forced, or the forced ones yielded nothing, every roamer's moves are
        // offered.
        if (actions.isEmpty())
        {
            for (int i = 0; i < pieces[mover].length; i += 1)
            {
                addMoves(i);
            }
        }

        // Barrier actions come only on the second ply of a turn. Each edge is named once, as the E
        // or N side of cell (x,y), so x and y stop one short on those axes.
        if (!isMoveOnlyTurn)
        {
            int ROWS = topology().dimensions()[1], COLS = topology().dimensions()[0];
            if (offBarriers[mover] > 0)
            {
                for (int y = 0; y < ROWS; y += 1)
                {
                    for (int x = 0; x < COLS; x += 1)
                    {
                        int e = topology().calcCellId(x, y); // constraints
                        if (x < COLS - 1 && getBarrier(board[e], E) == 0)
                        {
                            actions.add(new AddBarrier(e, E));
                        }
                        if (y < ROWS - 1 && getBarrier(board[e], N) == 0)
                        {
                            actions.add(new AddBarrier(e, N));
                        }
                    }
                }
            }
            else
            // no free barriers
            {
                // With no barriers in hand, each own barrier f may move to any empty edge e; for
                // example, 4 own barriers and 30 empty edges yield 120 actions.
                for (int y = 0; y < ROWS; y += 1)
                {
                    for (int x = 0; x < COLS; x += 1)
                    {
                        int f = topology().calcCellId(x, y); // free
                        if (x < COLS - 1 && getBarrier(board[f], E) == mover)
                        {
                            for (int y2 = 0; y2 < ROWS; y2 += 1)
                            {
                                for (int x2 = 0; x2 < COLS; x2 += 1)
                                {
                                    int e = topology().calcCellId(x2, y2); // constraints
                                    if (x2 < COLS - 1 && getBarrier(board[e], E) == 0)
                                    {
                                        actions.add(new MoveBarrier(f, E, e, E));
                                    }
                                    if (y2 < ROWS - 1 && getBarrier(board[e], N) == 0)
                                    {
                                        actions.add(new MoveBarrier(f, E, e, N));
                                    }
                                }
                            }
                        }
                        if (y < ROWS - 1 && getBarrier(board[f], N) == mover)
                        {
                            for (int y2 = 0; y2 < ROWS; y2 += 1)
                            {
                                for (int x2 = 0; x2 < COLS; x2 += 1)
                                {
                                    int e = topology().calcCellId(x2, y2); // constraints
                                    if (x2 < COLS - 1 && getBarrier(board[e], E) == 0)
                                    {
                                        actions.add(new MoveBarrier(f, N, e, E));
                                    }
                                    if (y2 < ROWS - 1 && getBarrier(board[e], N) == 0)
                                    {
                                        actions.add(new MoveBarrier(f, N, e, N));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return actions;
    }

    /**
     * Returns true when every direction is off-board, has a barrier of any owner on that side, or
     * leads to an occupied cell; a roamer at -1 is never forced.
     */
    private boolean isForced(int owner, int index)
    {
        int c = pieces[owner][index];
        if (c == -1)
        {
            return false;
        }
        for (int i = 0; i <= W; i += 1)
        {
            int dc = topology.adjacencies()[c][i], d = getBarrier(board[c], i);
            if (dc != -1 && d == 0 && getOwner(board[dc]) == 0)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * For a forced roamer, adds the moves of each own roamer beside it whose shared side has no
     * barrier or the mover's own barrier.
     */
    private void addFreeingMoves(int index)
    {
        int c = pieces[mover][index];
        if (c == -1)
        {
            return;
        }
        for (int i = 0; i <= W; i += 1)
        {
            int dc = topology.adjacencies()[c][i];
            if (dc != -1 && getOwner(board[dc]) == mover)
            {
                if (getBarrier(board[c], i) == 0 || getBarrier(board[c], i) == mover)
                {
                    addMoves(getIndex(board[dc]));
                }
            }
        }
    }

    /**
     * In each direction, a step to an empty neighbour is allowed across no barrier or the mover's
     * own. A two-cell move in line needs an empty landing cell, passable sides, and a middle cell
     * not held by the opponent, and it may cross at most one own barrier or own roamer. An own
     * barrier followed by an own roamer gives jumps 2, so no move; an empty middle with no
     * barriers gives 0, so the slide is added.
     */
    private void addMoves(int index)
    {
        int c = pieces[mover][index];
        if (c == -1)
        {
            return;
        }
        int dc;
        int d;

        for (int i = 0; i <= W; i += 1)
        {
            dc = topology.adjacencies()[c][i];
            d = getBarrier(board[c], i);
            int jumps = 0;
            if (dc != -1 && (d == 0 || d == mover) && getOwner(board[dc]) != (mover ^ NEUTRAL))
            {
                if (d == mover)
                {
                    jumps += 1;
                }
                if (getOwner(board[dc]) == 0)
                {
                    actions.add(new MoveRoamer(c, dc, index, i));
                }
                if (getOwner(board[dc]) == mover)
                {
                    jumps += 1;
                }

                int dc2 = topology.adjacencies()[dc][i];
                int d2 = getBarrier(board[dc], i);
                if (dc2 != -1 && (d2 == 0 || d2 == mover) && getOwner(board[dc2]) == 0)
                {
                    if (d2 == mover)
                    {
                        jumps += 1;
                    }
                    if (jumps <= 1)
                    {
                        actions.add(new MoveRoamer(c, dc2, index, i));
                    }
                }
            }
        }
    }

    /**
     * Reads the barrier owner of side d at bits 4+2d; for example, E (1) reads bits 6-7.
     */
    private static int getBarrier(int n, int d)
    {
        return (n >> ((d + d) + 4) & 3);
    }

    /**
     * Reads the roamer owner from bits 2-3.
     */
    private static int getOwner(int n)
    {
        return n >> 2 & 3;
    }

    /**
     * Reads the roamer index from bits 0-1.
     */
    private static int getIndex(int n)
    {
        return n & 3;
    }

    /**
     * ORs in the owner and index, so the cell's low four bits must already be zero. The hash is
     * XORed out and back in around the change, keyed by board[e] >> 2, which covers owner and
     * barriers but not the index.
     */
    private void setIndex(int e, int owner, int idx)
    {
        hash ^= hashes[board[e] >> 2][e];
        board[e] |= owner << 2;
        board[e] |= idx;
        hash ^= hashes[board[e] >> 2][e];
    }

    /**
     * ORs the owner into side idx, which is only correct when the side is empty or the owner is
     * NEUTRAL, since any value ORed with 3 is 3.
     */
    private void setBarrier(int e, int owner, int idx)
    {
        hash ^= hashes[board[e] >> 2][e];
        board[e] |= owner << ((idx + idx) + 4);
        hash ^= hashes[board[e] >> 2][e];
    }

    private void clearBarrier(int e, int idx)
    {
        hash ^= hashes[board[e] >> 2][e];
        board[e] &= ~(3 << ((idx + idx) + 4));
        hash ^= hashes[board[e] >> 2][e];
    }

    /**
     * Mask 0xff0 keeps the four barrier fields (bits 4-11) and drops the owner and index.
     */
    private void clearIndex(int e)
    {
        hash ^= hashes[board[e] >> 2][e];
        board[e] &= 0xff0;
        hash ^= hashes[board[e] >> 2][e];
    }

    @Override
    public void applyAction(ActionInstance ai)
    {
        if (ai instanceof MoveRoamer)
        {
            MoveRoamer mr = (MoveRoamer)ai;
            // The roamer index comes from the source cell's low bits.
            int idx = board[mr.getFrom()] & 3;
            clearIndex(mr.getFrom());
            setIndex(mr.getTo(), mover, idx);
            pieces[mover][idx] = mr.getTo();
            int c = mr.getFrom();

            // Walks from the source in the move's direction until it reaches the destination, one
            // or two steps. Each of the mover's barriers crossed becomes NEUTRAL on both sides but
            // is counted once in conversions.
            do
            {
                if (getBarrier(board[c], mr.dirn) == mover)
                {
                    conversions[mover] += 1;
                    setBarrier(c, NEUTRAL, mr.dirn);
                }
                c = topology.adjacencies()[c][mr.dirn];
                if (getBarrier(board[c], mr.dirn ^ 2) == mover)
                {
                    setBarrier(c, NEUTRAL, mr.dirn ^ 2);
                }
            }
            while (c != mr.getTo());
            // The destination and its neighbours, the cells next to the newly filled square, are
            // rechecked for trapped roamers.
            checkForces(mr.getTo());
            for (int ne: topology.neighbours()[mr.getTo()])
            {
                checkForces(ne);
            }
        }
        else if (ai instanceof AddBarrier)
        {
            AddBarrier ab = (AddBarrier)ai;
            int e = ab.cell();
            // The barrier is written on both cells that share the edge, once per side.
            setBarrier(e, mover, ab.barrierD);
            int d = topology.adjacencies()[e][ab.barrierD];
            setBarrier(d, mover, ab.barrierD ^ 2);
            offBarriers[mover] -= 1;
            // Both cells beside the new barrier are rechecked.
            checkForces(e);
            checkForces(d);
        }
        else if (ai instanceof AddRoamer)
        {
            // Takes the lowest roamer slot still at -1.
            int idx = 0;
            while (pieces[mover][idx] >= 0)
            {
                idx += 1;
            }
            int e = ((AddRoamer)ai).cell();
            // Uses the same packed write and hash update as setIndex.
            hash ^= hashes[board[e] >> 2][e];
            board[e] |= mover << 2;
            board[e] |= idx;
            hash ^= hashes[board[e] >> 2][e];
            pieces[mover][idx] = e;

            offRoamers[mover] -= 1;
        }
        else if (ai instanceof MoveBarrier)
        {
            MoveBarrier mb = (MoveBarrier)ai;
            // The old edge is cleared on both sides before the new edge is set on both sides.
            clearBarrier(mb.getFrom(), mb.fromD);
            int e = topology.adjacencies()[mb.getFrom()][mb.fromD];
            clearBarrier(e, mb.fromD ^ 2);
            setBarrier(mb.getTo(), mover, mb.toD);
            e = topology.adjacencies()[mb.getTo()][mb.toD];
            // A target edge with no neighbour in that direction prints the move and ends the
            // process.
            if (e < 0)
            {
                System.out.println(ai.notation(this) + " caused an error: " + mb.getFrom() + "," + mb.fromD + "," + mb.getTo() + "," + mb.toD);
                System.exit(1);
            }
            setBarrier(e, mover, mb.toD ^ 2);
            // Only the cells beside the new barrier are rechecked.
            checkForces(mb.getTo());
            checkForces(e);
        }
        advancePlayer();
    }

    /**
     * Returns true when the roamer has neither a step nor a two-cell move under the same rules as
     * addMoves; a roamer at -1 counts as not dead.
     */
    private boolean isDead(int owner, int index)
    {
        int c = pieces[owner][index];
        if (c == -1)
        {
            return false;
        }
        int dc;
        int d;
        for (int i = 0; i <= W; i += 1)
        {
            dc = topology.adjacencies()[c][i];
            d = getBarrier(board[c], i);
            if (dc == -1 || (d != 0 && d != owner) || getOwner(board[dc]) == (owner ^ NEUTRAL))
            {
                continue;
            }
            int jumps = 0;
            if (d == owner)
            {
                jumps += 1;
            }
            if (getOwner(board[dc]) == 0)
            {
                return false;
            }
            else if (getOwner(board[dc]) == owner)
            {
                jumps += 1;
            }

            int dc2 = topology.adjacencies()[dc][i];
            int d2 = getBarrier(board[dc], i);
            if (dc2 == -1 || (d2 != 0 && d2 != owner) || getOwner(board[dc2]) != 0)
            {
                continue;
            }
            if (d2 == owner)
            {
                jumps += 1;
            }
            if (jumps <= 1)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes the roamer on cell to when it is forced and either has no move at all or another of
     * its owner's roamers is also forced; a removal may end the game via checkWinner.
     */
    private void checkForces(int to)
    {
        int owner = getOwner(board[to]);
        if (owner == 0)
        {
            return;
        }
        int idx = getIndex(board[to]);
        if (isForced(owner, idx) && (isDead(owner, idx) || anotherForced(owner, idx)))
        {
            clearIndex(to);
            pieces[owner][idx] = -1;
            checkWinner(owner);
        }
    }

    /**
     * When the owner has no roamer left on the board, the opponent (owner ^ 3) wins.
     */
    private void checkWinner(int owner)
    {
        for (int i = 0; i < pieces[owner].length; i += 1)
        {
            if (pieces[owner][i] >= 0)
            {
                return;
            }
        }
        winner = owner ^ NEUTRAL;
    }

    private boolean anotherForced(int owner, int idx)
    {
        for (int i = 0; i < pieces[owner].length; i += 1)
        {
            if (i != idx && pieces[owner][i] >= 0 && isForced(owner, i))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * While histCount is at most 6, the turn passes every ply with no phase hashing, and the ply
     * at histCount 6 sets the move-only flag. After that each player keeps the turn for two plies:
     * the move-only ply clears the flag, and the full ply passes the turn and sets the flag again.
     * phashes[0] toggles with the flag, and the phashes[mover] pair swaps the side to move in the
     * hash.
     */
    @Override
    public void advancePlayer()
    {
        if (histCount <= 6)
        {
            lastPlayer = mover;
            mover = mover == numPlayers ? 1 : mover + 1;
            isMoveOnlyTurn = (histCount == 6);
        }
        else if (isMoveOnlyTurn)
        {
            isMoveOnlyTurn = false;
            hash ^= phashes[0];
        }
        else
        {
            hash ^= phashes[mover];
            lastPlayer = mover;
            mover = mover == numPlayers ? 1 : mover + 1;
            hash ^= phashes[mover];
            isMoveOnlyTurn = true;
            hash ^= phashes[0];
        }
    }

    @Override
    public String stateDescription()
    {
        if (winner != 0)
        {
            return super.stateDescription();
        }
        else if (offRoamers[mover] > 0)
        {
            return getPlayerName(mover) + " to place a roamer";
        }
        else
        {
            return getPlayerName(mover) + " to " + (isMoveOnlyTurn ? "move a roamer" : "move a roamer/place a barrier");
        }
    }

    @Override
    public List<Skin> skins()
    {
        List<Skin> skins = super.skins();
        skins.add(new EntrapmentPieceSkin());
        skins.add(new EntrapmentBarrierSkin());
        return skins;
    }

    @Override
    public List<DrawableItem> drawables(Object ai)
    {
        List<DrawableItem> items = super.drawables(ai);

        for (int s = 1; s <= 2; s += 1)
        {
            for (int i = 0; i < 3; i += 1)
            {
                if (pieces[s][i] >= 0)
                {
                    items.add(new DrawableItem(pieces[s][i], EntrapmentPieceSkin.key(s)));
                }
            }
        }

        // Writes a decoded dump of every non-empty cell to standard output on each call; the
        // letters -, W, B and N are indexed by owner value.
        System.out.println("======================== START ================================");
        for (int i = 0; i < board.length; i += 1)
        {
            if (board[i] != 0)
            {
                String res[] = new String[]
                { "-", "W", "B", "N" };
                System.out.println("Cell " + topology.cellToDescription(i) + ": " + Integer.toBinaryString(board[i]) + " : " + res[getOwner(board[i])] + "." + getIndex(board[i]) + " " + res[getBarrier(board[i], N)] + "N " + res[getBarrier(board[i], E)] + "E " + res[getBarrier(board[i], S)] + "S " + res[getBarrier(board[i], W)] + "W ");
            }
        }
        System.out.println("========================= END ==================================");

        int ROWS = topology.dimensions()[1];
        int COLS = topology.dimensions()[0];

        // barrier display cells follow the board cells
        int c = topology.cellCount();
        // Display slots are counted in the same order as EntrapmentBoard.getPositions, east edges
        // first and then north edges; c advances for every edge, drawn or not, so it stays
        // aligned.
        for (int y = 0; y < ROWS; y += 1)
        {
            for (int x = 0; x < COLS - 1; x += 1)
            {
                int e = topology.calcCellId(x, y);
                int owner = getBarrier(board[e], E);
                if (owner != 0)
                {
                    items.add(new DrawableItem(c, EntrapmentBarrierSkin.key(owner, E)));
                }
                c += 1;
            }
        }
        for (int y = 0; y < ROWS - 1; y += 1)
        {
            for (int x = 0; x < COLS; x += 1)
            {
                int e = topology.calcCellId(x, y);
                int owner = getBarrier(board[e], N);
                if (owner != 0)
                {
                    items.add(new DrawableItem(c, EntrapmentBarrierSkin.key(owner, N)));
                }
                c += 1;
            }
        }
        return items;
    }

    @Override
    public int[] getOwnedPieceCounts()
    {
        // Counts live roamers per player and adds each edge's barrier to its owner, counting
        // neutral barriers under index 0; each edge is read once, from its E or N side.
        int counts[] = new int[numPlayers + 1];

        for (int s = 1; s <= 2; s += 1)
        {
            for (int i = 0; i < 3; i += 1)
            {
                if (pieces[s][i] >= 0)
                {
                    counts[s] += 1;
                }
            }
        }

        int ROWS = topology.dimensions()[1];
        int COLS = topology.dimensions()[0];

        for (int y = 0; y < ROWS; y += 1)
        {
            for (int x = 0; x < COLS - 1; x += 1)
            {
                int e = topology.calcCellId(x, y);
                int owner = getBarrier(board[e], E);
                if (owner != 0)
                {
                    counts[owner == NEUTRAL ? 0 : owner] += 1;
                }
            }
        }
        for (int y = 0; y < ROWS - 1; y += 1)
        {
            for (int x = 0; x < COLS; x += 1)
            {
                int e = topology.calcCellId(x, y);
                int owner = getBarrier(board[e], N);
                if (owner != 0)
                {
                    counts[owner == NEUTRAL ? 0 : owner] += 1;
                }
            }
        }
                
        return counts;
    }

    @Override
    public void initHashes()
    {
        // 1025 hash rows cover every value of board[e] >> 2, which is 10 bits wide (owner plus
        // four 2-bit barrier fields) and so at most 1023.
        initHashes(1025, topology.cellCount(), 1 + numPlayers);
    }

    @Override
    public void initHashes(int pLen, int cLen, int sLen)
    {
        Random r = HashGenerator.classRng(getClass());
        hashes = HashGenerator.hashArray2D(r, pLen, cLen);
        phashes = HashGenerator.hashArray1D(r, sLen);
        chashes = HashGenerator.hashArray1D(r, sLen + 2);
    }

    /**
     * Each live roamer adds pieceWt, plus posWt per neighbouring cell, plus moveWt per available
     * move counted under addMoves' rules. With the default weights, a roamer with 3 neighbours and
     * 2 moves scores 100 + 15 + 2 = 117.
     */
    @Override
    public int[] calcHeuristics()
    {
        int utilities[] = new int[numPlayers + 1];
        for (int s = 1; s <= 2; s += 1)
        {
            for (int i = 0; i < pieces[s].length; i += 1)
            {
                int c = pieces[s][i];
                if (c < 0)
                {
                    continue;
                }
                utilities[s] += pieceWt; // initial score
                utilities[s] += topology.neighbours()[pieces[s][i]].length * posWt; // position score

                int mvs = 0;
                for (int d = 0; d <= W; d += 1)
                {
                    int dc = topology.adjacencies()[c][d], dir = getBarrier(board[c], d);
                    int jumps = 0;
                    if (dc == -1 || (dir != 0 && dir != s) || getOwner(board[dc]) == (s ^ NEUTRAL))
                    {
                        continue;
                    }
                    if (dir == s)
                    {
                        jumps += 1;
                    }
                    if (getOwner(board[dc]) == 0)
                    {
                        mvs += 1;
                    }
                    else if (getOwner(board[dc]) == s)
                    {
                        jumps += 1;
                    }

                    int dc2 = topology.adjacencies()[dc][d], dir2 = getBarrier(board[dc], d);
                    if (dc2 == -1 || (dir2 != 0 && dir2 != s) || getOwner(board[dc2]) != 0)
                    {
                        continue;
                    }
                    if (dir2 == s)
                    {
                        jumps += 1;
                    }
                    if (jumps <= 1)
                    {
                        mvs += 1;
                    }
                }
                utilities[s] += mvs * moveWt;
            }
            // 25 minus barriers in hand minus converted ones gives the own barriers still
            // standing, each worth wallWt; for example, 20 in hand and 1 converted give 4 * 10 =
            // 40.
            utilities[s] += (25 - conversions[s] - offBarriers[s]) * wallWt;
        }
        return utilities;
    }

    /**
     * Passes the ply without changing the board. advancePlayer reads histCount before it is
     * incremented, and the cached action list is then dropped.
     */
    @Override
    public void nullMove()
    {
        advancePlayer();
        histCount += 1;
        actions.clear();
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

}

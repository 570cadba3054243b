/*
 * Holds the state and rules of a two-player tile-placing game, played on a large internal grid and
 * shown through a smaller display grid. Each player owns one piece per FourPieces value, and a
 * move lays a piece over one or more cells. applyAction writes the piece's flag word into
 * boardStates, ORs it into the orthogonal neighbours' neighbourStates and widens the occupied
 * bounding box. generateActions reads those arrays through flagsForCell and testFit to list
 * placements that stay within bounds, touch an existing piece and share no colour or number bit
 * with neighbouring pieces; a player with no placement loses. After each move, the next player's
 * pieces that share a bit with the piece just played are embargoed for one turn.
 */
package game.st.four;

import aiai.core.action.ActionInstance;
import aiai.core.domain.GenericFactory;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.BitTwiddling;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class FourGame extends BaseGame
{
    public Topology displayTopology;

    /**
     * Flag word of the piece covering each internal cell, zero while the cell is empty.
     */
    protected int[] boardStates;
    /**
     * For each cell, the OR of the flag words of pieces in its orthogonally adjacent cells; zero
     * means no piece touches it.
     */
    protected int[] neighbourStates;
    /**
     * Flag word of the most recently played piece, which drawables uses to show that piece.
     */
    protected int lastPieceState;
    protected FourPiece pieces[];

    /**
     * Half-open bounding box of occupied cells, where each max is one past the last used column or
     * row. Starting with max equal to min marks the box as empty and puts the first move at (8,
     * 8).
     */
    private int xMin = 8;
    private int yMin = 8;
    private int xMax = xMin, yMax = yMin;


    /**
     * Indexed by player, then by piece group through Constants.I_DOT, I_LINE, I_EL and I_BOX,
     * giving positions in pieces. The numbers rely on init storing player 1's pieces first and
     * player 2's after them.
     */
    private static final int[][][] INDICES =
            new int[][][] {
                    {
                            // EMPTY
                            {}
                    },
                    {
                            // Player 1
                            {0, 1, 2, 3},             // Dot
                            {4, 5, 6, 7},             // H & V
                            {8, 9, 10, 11},           // Diagonal
                            {12, 13, 14, 15},          // Box
                    },
                    {
                            // Player 2
                            {16, 17, 18, 19},          // Dot
                            {20, 21, 22, 23},        // H & V
                            {24, 25, 26, 27},        // Diagonal
                            {28, 29, 30, 31},       // Box
                    }

            };


    public FourGame()
    {
    }

    public void init(Object resolver, Object json) throws FactoryException
    {
        // The same topology map is configured twice: first at display size for the orthogonal
        // display topology, then at the larger internal size for the all-directions topology the
        // rules use.
        Map<String, Object> topMap = (Map<String, Object>) JSONUtilities.searchValueForKey(json, "topology");
        topMap.put("rows", Constants.DISPLAY_HEIGHT);
        topMap.put("cols", Constants.DISPLAY_WIDTH);
        displayTopology = (Topology) GenericFactory.instance(resolver, topMap, "topology.SquareOrtho");

        // In memory topology is bigger than display topology
        topMap.put("rows", Constants.HEIGHT);
        topMap.put("cols", Constants.WIDTH);
        this.topology = (Topology) GenericFactory.instance(resolver, topMap, "topology.SquareAll");

        super.init(resolver, json);

        // These arrays are sized from topology.cellCount(), so they must come after topology is
        // assigned above.
        boardStates = new int[topology.cellCount()];
        neighbourStates = new int[topology.cellCount()];
        lastPieceState = 0;
        pieces = new FourPiece[32];

        int pieceIndex = 0;
        for (FourPieces pieceType : FourPieces.values())
        {
            FourPiece piece = new FourPiece(pieceType);
            piece.setOwner(1);
            pieces[pieceIndex++] = piece;
        }

        for (FourPieces pieceType : FourPieces.values())
        {
            FourPiece piece = new FourPiece(pieceType);
            piece.setOwner(2);
            pieces[pieceIndex++] = piece;
        }
        mover = 1;
    }


    public FourGame(FourGame target)
    {
        super(target);
        // Arrays and pieces are copied, so moves on the copy leave this game untouched;
        // displayTopology is shared.
        boardStates = Arrays.copyOf(target.boardStates, target.boardStates.length);
        neighbourStates = Arrays.copyOf(target.neighbourStates, target.neighbourStates.length);
        pieces = new FourPiece[32];
        for (int i = 0; i < pieces.length; i++)
        {
            pieces[i] = target.pieces[i].deepCopy();
        }
        this.lastPieceState = target.lastPieceState;
        this.displayTopology = target.displayTopology;
        this.xMin = target.xMin;
        this.yMin = target.yMin;
        this.xMax = target.xMax;
        this.yMax = target.yMax;
    }

    @Override
    public boolean isTerminal()
    {
        // Quick exit
        if (winner != 0)
        {
            return true;
        }
        // Generating moves is what detects a loss: with no legal placement, generateActions sets
        // winner. The list it builds is cached for later calls.
        generateActions();

        // If there were no moves, the other player has won
        if (winner != 0)
        {
            return true;
        }

        // No one won, actions generated, game continues
        return false;
    }

    @Override
    public String stateDescription()
    {
        if (isTerminal())
        {
            return super.stateDescription();
        }
        return "Player " + mover + " to move (" + (mover == 1 ? "bottom)" : "top)");
    }


    /**
     * This will translate one of our internal cells to a displayable cell
     *
     * @param cell   is the cell to be translated
     * @param player is the owner of the piece, or 0 for a piece on the board
     * @return the displayable Cell
     */
    public int getDisplayCell(int cell, int player)
    {
        // coords[0] is the column and coords[1] the row, as apply and flagsForCell compare them
        // with the x and y limits.
        int[] coords = topology.getCell(cell).gridPos;

        switch (player)
        {
            case 1:
                // Player 1 piece
                return displayTopology.calcCellId(coords[0] + 12, coords[1] + 1);

            case 2:
                // Player 2 piece
                return displayTopology.calcCellId(coords[0] + 12, coords[1] + 8);

            default:
                // Piece on the board
                return displayTopology.calcCellId(coords[0] - xMin + 2, coords[1] - yMin + 2);
        }
    }

    @Override
    public List<ActionInstance> generateActions()
    {
        // Hold onto these actions until the state changes
        if (actions.size() > 0) return actions;

        // Special case for first move - always place on the start cell
        if (this.historyCount() == 0)
        {
            // The first move ignores flags and offers each of the mover's pieces on the start
            // cell, in its current orientation.
            int startCell = topology.calcCellId(xMin, yMin);
            for (FourPiece piece : pieces)
            {
                if (piece.owner == mover)
                {
                    long phash = piece.hashValue(this, startCell, piece.orientation);
                    actions.add(new FourAction(phash, startCell, piece, piece.orientation));
                }
            }
            return actions;
        }

        // Usual case
        for (int x = Math.max(0, xMin - 2); x < Math.min(Constants.WIDTH, xMax + 2); x++)
        {
            for (int y = Math.max(0, yMin - 2); y < Math.min(Constants.HEIGHT, yMax + 2); y++)
            {
                int baseCell = y * Constants.WIDTH + x;
                int[] ncells = topology.adjacencies()[baseCell];

                // Disallow 'island' moves - at least one neighbour must touch a piece
                boolean isolated = true;
                // A coarse filter: the base cell is skipped unless one of its neighbours touches a
                // piece, since a multi-cell piece needs only one of its cells anchored. testFit
                // makes the exact check.
                for (int cell : topology.neighbours()[baseCell])
                {
                    isolated &= (neighbourStates[cell] == 0);
                }
                if (boardStates[baseCell] != 0 || isolated) continue;

                // Generate flags that determine valid piece placement
                int flags = flagsForCell(baseCell);

                // Flags for all eight neighbouring cells
                int[] nstates = new int[8];
                // Directions that leave the grid keep zero flags, so any orientation reaching
                // through them fails the legal test.
                for (int d : topology.validDirections()[baseCell])
                {
                    nstates[d] = flagsForCell(ncells[d]);
                }

                // DOT
                for (int p : INDICES[mover][Constants.I_DOT])
                {
                    FourPiece piece = pieces[p];
                    // An owner of zero marks a piece already on the board, which is how drawables
                    // treats it too.
                    if (!piece.isEmbargoed && piece.owner > 0 && testFit(piece.pieceDetails.flags(), flags))
                    {
                        // Piece is not embargoed and can be placed here
                        long phash = piece.hashValue(this, baseCell, FourPieceOrientation.DOT);
                        actions.add(new FourAction(phash, baseCell, piece, FourPieceOrientation.DOT));
                    }
                }

                // LINES
                for (int p : INDICES[mover][Constants.I_LINE])
                {
                    FourPiece piece = pieces[p];
                    // V covers the base cell and its north neighbour; H covers the base cell and
                    // its east neighbour.
                    if (!piece.isEmbargoed && piece.owner > 0 && testFit(piece.pieceDetails.flags(), flags & nstates[Constants.I_NORTH]))
                    {
                        long phash = piece.hashValue(this, baseCell, FourPieceOrientation.V);
                        actions.add(new FourAction(phash, baseCell, piece, FourPieceOrientation.V));
                    }
                    if (!piece.isEmbargoed && piece.owner > 0 && testFit(piece.pieceDetails.flags(), flags & nstates[Constants.I_EAST]))
                    {
                        long phash = piece.hashValue(this, baseCell, FourPieceOrientation.H);
                        actions.add(new FourAction(phash, baseCell, piece, FourPieceOrientation.H));
                    }
                }

                // DIAGONALS
                for (int p : INDICES[mover][Constants.I_EL])
                {
                    FourPiece piece = pieces[p];
                    // Each diagonal orientation covers the base cell and the two orthogonal
                    // neighbours its name points to, such as north and east for NE.
                    if (!piece.isEmbargoed && piece.owner > 0 && testFit(piece.pieceDetails.flags(), flags & nstates[Constants.I_NORTH] & nstates[Constants.I_EAST]))
                    {
                        long phash = piece.hashValue(this, baseCell, FourPieceOrientation.NE);
                        actions.add(new FourAction(phash, baseCell, piece, FourPieceOrientation.NE));
                    }
                    if (!piece.isEmbargoed && piece.owner > 0 && testFit(piece.pieceDetails.flags(), flags & nstates[Constants.I_SOUTH] & nstates[Constants.I_EAST]))
                    {
                        long phash = piece.hashValue(this, baseCell, FourPieceOrientation.SE);
                        actions.add(new FourAction(phash, baseCell, piece, FourPieceOrientation.SE));
                    }
                    if (!piece.isEmbargoed && piece.owner > 0 && testFit(piece.pieceDetails.flags(), flags & nstates[Constants.I_NORTH] & nstates[Constants.I_WEST]))
                    {
                        long phash = piece.hashValue(this, baseCell, FourPieceOrientation.NW);
                        actions.add(new FourAction(phash, baseCell, piece, FourPieceOrientation.NW));
                    }
                    if (!piece.isEmbargoed && piece.owner > 0 && testFit(piece.pieceDetails.flags(), flags & nstates[Constants.I_SOUTH] & nstates[Constants.I_WEST]))
                    {
                        long phash = piece.hashValue(this, baseCell, FourPieceOrientation.SW);
                        actions.add(new FourAction(phash, baseCell, piece, FourPieceOrientation.SW));
                    }
                }

                // BOX
                for (int p : INDICES[mover][Constants.I_BOX])
                {
                    FourPiece piece = pieces[p];
                    // The box covers the base cell and its north, north-east and east neighbours.
                    if (!piece.isEmbargoed && piece.owner > 0 && testFit(piece.pieceDetails.flags(), flags & nstates[Constants.I_NORTH] & nstates[Constants.I_NE] & nstates[Constants.I_EAST]))
                    {
                        long phash = piece.hashValue(this, baseCell, FourPieceOrientation.BOX);
                        actions.add(new FourAction(phash, baseCell, piece, FourPieceOrientation.BOX));
                    }
                }
            }
        }
        // No legal moves: the other player wins
        if (actions.size() == 0) winner = mover ^ 3;

        return actions;
    }

    @Override
    public FourGame deepCopy()
    {
        return new FourGame(this);
    }

    /* Embargo the next player's pieces that share any flag with the piece just played */
    public void disablePieces(int nextPlayer, int pieceFlags)
    {
        for (FourPiece piece : pieces)
        {
            // Every piece is reassigned, so the previous player's embargoes are cleared and an
            // embargo lasts one turn. A piece is embargoed if its flags share any bit with the
            // played piece.
            piece.isEmbargoed = (piece.owner == nextPlayer) && ((piece.pieceDetails.flags() & pieceFlags) != 0);
        }
    }

    public int nextCell(int baseCell, int direction)
    {
        // Returns -1 for a cell outside the internal grid instead of indexing past the adjacency
        // table.
        if (baseCell < 0 || baseCell >= Constants.WIDTH * Constants.HEIGHT) return -1;
        return topology.adjacencies()[baseCell][direction];
    }


    private int flagsForCell(int cell)
    {
        int[] coords = topology.getCell(cell).gridPos;

        // Extent of the occupied area if this cell were added
        int w = (Math.max(xMax, coords[0] + 1) - Math.min(xMin, coords[0]));
        int h = (Math.max(yMax, coords[1] + 1) - Math.min(yMin, coords[1]));


        // Zero when an extent reaches 10 or 11 cells, i.e. the play area would exceed 9 x 9
        int inBounds = BitTwiddling.oneIfZero(w & (w >> 2) & 2 | h & (h >> 2) & 2);

        // We must place the piece in an empty location
        int empty = BitTwiddling.oneIfZero(boardStates[cell]);

        // Does the cell have no neighbouring piece?
        int notAnchored = BitTwiddling.oneIfZero(neighbourStates[cell]);

        return (notAnchored << Constants.I_NOT_ANCHORED)
                | (inBounds << Constants.I_IN_BOUNDS)
                | (empty << Constants.I_EMPTY)
                | (0xff & ~neighbourStates[cell]);
    }

    private static String debugPiece(int piece)
    {
        // Builds short text for a flag word: three status characters, then an uppercase colour
        // letter if exactly one colour bit is set or lowercase letters if several are, then number
        // digits. Anything shorter than five characters becomes dashes.
        StringBuilder sb = new StringBuilder();
        sb.append(((piece & 0x800) != 0) ? "-" : "A");
        sb.append(((piece & 0x400) != 0) ? "E" : "-");
        sb.append(((piece & 0x200) != 0) ? "B" : "-");
        switch (piece & 0xf0)
        {
            case 0x10:
                sb.append("B");
                break;
            case 0x20:
                sb.append("G");
                break;
            case 0x40:
                sb.append("R");
                break;
            case 0x80:
                sb.append("Y");
                break;
            default:
                if ((piece & 0x10) != 0) sb.append("b");
                if ((piece & 0x20) != 0) sb.append("g");
                if ((piece & 0x80) != 0) sb.append("y");
                if ((piece & 0x40) != 0) sb.append("r");
        }

        switch (piece & 0x0f)
        {
            case 1:
                sb.append('1');
                break;
            case 2:
                sb.append('2');
                break;
            case 4:
                sb.append('3');
                break;
            case 8:
                sb.append('4');
                break;
            default:
                if ((piece & 1) != 0) sb.append("1");
                if ((piece & 2) != 0) sb.append("2");
                if ((piece & 4) != 0) sb.append("3");
                if ((piece & 8) != 0) sb.append("4");
                break;
        }

        if (sb.length() < 5)
        {
            sb.setLength(0);
            sb.append("-----");
        }
        return sb.toString();
    }


    private static boolean testFit(int pieceFlags, int boardFlags)
    {
        // Cell must be in bounds and empty
        if ((Constants.F_LEGAL & boardFlags) == Constants.F_LEGAL)
        {
            // Cell must touch an existing piece
            if ((Constants.F_NOT_ANCHORED & boardFlags) == 0)
            {
                // Colour and number bits are inverted: a set bit means not yet used by a neighbour
                return (pieceFlags & boardFlags) == pieceFlags;
            }
        }
        return false;
    }

    @Override
    public void applyAction(ActionInstance ai)
    {
        FourAction act = (FourAction) ai;
        int pieceFlags = act.piece.pieceDetails.flags();
        int keyCell = act.getTo();
        // The key cell and each cell the orientation reaches get the piece's flags, which also
        // widens the bounding box.
        apply(keyCell, pieceFlags);
        int[] ncells = topology.adjacencies()[keyCell];
        for (int d : act.dirn.directions)
        {
            apply(ncells[d], pieceFlags);
        }
        // Disable next moves that use the same piece
        int nextPlayer = peekNextPlayer();
        disablePieces(nextPlayer, pieceFlags);

        // Store the flags for display purposes
        lastPieceState = pieceFlags;

        act.piece.pinToBoard(this, keyCell, act.dirn);
        advancePlayer();
    }


    private void apply(int cell, int pieceFlags)
    {
        int[] coords = topology.getCell(cell).gridPos;

        // New lower limit ?
        xMin = Math.min(xMin, coords[0]);
        yMin = Math.min(yMin, coords[1]);

        // New upper limit ? Must add one to piece dimensions
        xMax = Math.max(xMax, coords[0] + 1);
        yMax = Math.max(yMax, coords[1] + 1);

        boardStates[cell] = pieceFlags;
        int adj[] = topology.adjacencies()[cell];
        // Only the orthogonal neighbours are marked, and negative adjacency entries are skipped;
        // the placed cell's own neighbour state is left unchanged.
        for (int d : Constants.ORTH_DIRNS) if (adj[d] >= 0) neighbourStates[adj[d]] |= pieceFlags;
    }


    @Override
    public Topology topology()
    {
        // Callers of topology() get the display grid, while the rules work on internalTopology.
        return displayTopology;
    }

    public Topology internalTopology()
    {
        return topology;
    }


    @Override
    public List<Skin> skins()
    {
        List<Skin> skins = super.skins();
        skins.add(new BoxSkin());
        skins.add(new ElSkin());
        skins.add(new DotSkin());
        skins.add(new LineSkin());
        return skins;
    }

    @Override
    public List<DrawableItem> drawables(Object resolver)
    {
        List<DrawableItem> results = super.drawables(resolver);
        String lastPieceKey = null;
        for (FourPiece piece : pieces)
        {
            // Add board pieces
            int displayCell = getDisplayCell(piece.owner > 0 ? piece.pieceDetails.startLocation : piece.cell, piece.owner);
            results.add(new DrawableItem(displayCell, piece.pieceDetails.imageKey(piece.orientation, piece.isEmbargoed)));
            // The last piece is found by its flag word; if several pieces match, the last one in
            // array order wins.
            if (piece.pieceDetails.flags() == lastPieceState)
            {
                lastPieceKey = piece.originalImageKey();
            }
        }
        // Add a drawable that shows the last piece to be played
        if (lastPieceKey != null)
        {
            // Shown at the fixed display cell (5, 12), and only when some piece matches
            // lastPieceState.
            results.add(new DrawableItem(displayTopology.calcCellId(5, 12), lastPieceKey));
        }
        return results;
    }


    @Override
    public int[] getOwnedPieceCounts()
    {
        int[] counts = new int[3];
        // Only slot 0 is filled, with histCount; both player slots stay 0.
        counts[0] = histCount;
        return counts;
    }

    @Override
    public String getPlayerName(int playerId)
    {
        return playerId == 1 ? "Player 1" : "Player 2";
    }

    @Override
    public void initHashes()
    {
        // Sized by the internal grid's cell count, not the display grid's, and by the player count
        // plus one.
        super.initHashes(16, topology.cellCount(), numPlayers + 1);
    }

    @Override
    public void nullMove()
    {
        super.defaultNullMove();
    }

}

package game.cornerbase;

import aiai.core.action.ActionInstance;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import game.BaseGame;
import game.cornerbase.actions.AddPiece;
import game.cornerbase.actions.CornerbaseAction;
import game.cornerbase.actions.DiagonalMove;
import game.cornerbase.actions.DiscardPieceAction;
import game.cornerbase.actions.DrawPieceAction;
import game.cornerbase.actions.HackParent;
import game.cornerbase.actions.JumpMove;
import game.cornerbase.actions.MimeParent;
import game.cornerbase.actions.PullMove;
import game.cornerbase.actions.PushMove;
import game.cornerbase.actions.StandardMove;
import game.cornerbase.actions.Suicide;
import game.cornerbase.actions.SwapMove;
import game.cornerbase.actions.ThrowMove;

import world.piece.skin.BasePieceSkin;

/**
 * Two players, each with one piece of every type, on a square board (SquareAll). Player 1's base
 * is the first corner cell (a1), player 2's the last (the opposite corner). A piece is on the
 * board (location = its cell), in its owner's reserve (OFF) or in its owner's hand (HAND).
 *
 * A turn is one action of the mover: draw a reserve piece into the hand, discard a hand piece to
 * the reserve, add a hand piece on an empty landing cell (the cells orthogonally next to the own
 * base), or act with a piece on the board: a step to an orthogonally adjacent empty cell, the
 * power of its type, or removing itself to the reserve. The piece that acted (the root of a hack
 * or mime chain, or the added piece) may not act on its owner's next turn. After a move or an
 * add, enemy pieces whose orthogonal neighbours all hold the mover's pieces go to their reserve;
 * a piece standing on the enemy base wins.
 */
public class CornerbaseGame extends BaseGame {
    /**
     * The piece types, in the order of the pieces of each player (pieceMapping). Each name starts
     * with its own letter, which notations use for the piece.
     */
    public enum PieceType {
        /** Steps diagonally to an empty cell */
        Diagonal,
        /** Jumps over an orthogonally adjacent piece to the empty cell beyond */
        Jumper,
        /** Pushes an orthogonally adjacent piece one cell on, to an empty cell or off the board */
        Pusher,
        /** Pulls the piece two cells away in line to the empty cell between them */
        Lure,
        /** Swaps places with an orthogonally adjacent piece */
        Swapper,
        /** Throws an orthogonally adjacent piece over itself to the empty cell on its other side */
        Thrower,
        /** Makes an orthogonally adjacent piece (of either side) use its power */
        Hacker,
        /** Uses the power of an orthogonally adjacent piece */
        Mime
    }

    /** Location of a piece in its owner's reserve (off the board). */
    public static final int OFF = 25;
    /** Location of a piece drawn into its owner's hand. */
    public static final int HAND = 26;
    static final int NUM_LOCATIONS = 27;

    static final int[] ORTHOGONAL = new int[] { 1, 3, 5, 7 };
    static final int[] DIAGONAL = new int[] { 0, 2, 4, 6 };

    /** Piece type of each piece index (the same for both players). */
    public PieceType[] pieceMapping = PieceType.values();
    /** [owner][piece index]: a cell, OFF or HAND */
    public int[][] pieceLocations;
    /** [owner][piece index][location] Zobrist keys */
    public long[][][] pieceStateHashes;
    /** [owner][last acting piece index + 1] Zobrist keys */
    long[][] lastUsedHashes;
    /** Adds made so far in the game. */
    public int numAdds;
    /** [owner] the piece that acted on the owner's last turn, or -1 */
    int[] lastUsed;

    public CornerbaseGame() {
    }

    public CornerbaseGame(CornerbaseGame that) {
        super(that);
        pieceMapping = that.pieceMapping;
        pieceStateHashes = that.pieceStateHashes;
        lastUsedHashes = that.lastUsedHashes;
        pieceLocations = new int[that.pieceLocations.length][];
        for (int p = 0; p < pieceLocations.length; p++)
            pieceLocations[p] = that.pieceLocations[p].clone();
        lastUsed = that.lastUsed.clone();
        numAdds = that.numAdds;
    }

    @Override
    public CornerbaseGame deepCopy() {
        return new CornerbaseGame(this);
    }

    @Override
    public void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);
        pieceLocations = new int[numPlayers + 1][pieceMapping.length];
        lastUsed = new int[numPlayers + 1];
        numAdds = 0;
        hash = phashes[mover];
        for (int p = 1; p <= numPlayers; p++) {
            lastUsed[p] = -1;
            hash ^= lastUsedHashes[p][0];
            for (int i = 0; i < pieceMapping.length; i++) {
                pieceLocations[p][i] = OFF;
                hash ^= pieceStateHashes[p][i][OFF];
            }
        }
    }

    @Override
    public void initHashes(int pieceDim, int boardDim, int playerDim) {
        // One generator for all the tables, so that no key repeats another.
        Random r = HashGenerator.classRng(this.getClass());
        hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        chashes = HashGenerator.hashArray1D(r, playerDim + 2);
        pieceStateHashes = HashGenerator.hashArray3D(r, playerDim, pieceMapping.length, NUM_LOCATIONS);
        lastUsedHashes = HashGenerator.hashArray2D(r, playerDim, pieceMapping.length + 1);
    }

    // ---- the board

    /**
     * @return the base corner cell of player who
     */
    public int baseCell(int who) {
        return who == 1 ? 0 : topology.cellCount() - 1;
    }

    /**
     * @return the cells on which player who adds pieces: those orthogonally next to its base
     */
    public int[] landingCells(int who) {
        int base = baseCell(who);
        int count = 0;
        int[] cells = new int[ORTHOGONAL.length];
        for (int d : ORTHOGONAL) {
            int n = topology.adjacencies()[base][d];
            if (n >= 0)
                cells[count++] = n;
        }
        return Arrays.copyOf(cells, count);
    }

    /**
     * @return the owner of the piece on cell, or 0 if it is empty
     */
    public int cellOwner(int cell) {
        for (int p = 1; p < pieceLocations.length; p++)
            for (int i = 0; i < pieceLocations[p].length; i++)
                if (pieceLocations[p][i] == cell)
                    return p;
        return 0;
    }

    /**
     * @return the piece index of the piece on cell, or -1 if it is empty
     */
    public int pieceIndex(int cell) {
        for (int p = 1; p < pieceLocations.length; p++)
            for (int i = 0; i < pieceLocations[p].length; i++)
                if (pieceLocations[p][i] == cell)
                    return i;
        return -1;
    }

    /**
     * @return the piece's notation: the first letter of its type and its cell, e.g. "Pc3"
     */
    public String pd(int owner, int pidx) {
        return pieceMapping[pidx].name().substring(0, 1) + topology.cellToDescription(pieceLocations[owner][pidx]);
    }

    /**
     * @return the display cell (after the board cells, in the left area of CornerbaseBoard) of
     *         the mover's piece pidx while off the board: two columns of four rows below the top
     *         cell of that area
     */
    public int offboardDisplayCell(int pidx) {
        return topology.cellCount() + 1 + 3 * (pidx / 2) + pidx % 2;
    }

    // ---- the rules the actions call

    /**
     * Sends to their reserve the enemy pieces (of the mover) whose orthogonal neighbours on the
     * board all hold pieces of the mover.
     */
    public void killSurroundedEnemies() {
        int[][] adj = topology.adjacencies();
        for (int p = 1; p < pieceLocations.length; p++) {
            if (p == mover)
                continue;
            for (int i = 0; i < pieceLocations[p].length; i++) {
                int cell = pieceLocations[p][i];
                if (cell >= OFF)
                    continue;
                boolean surrounded = true;
                for (int d : ORTHOGONAL) {
                    int n = adj[cell][d];
                    if (n >= 0 && cellOwner(n) != mover) {
                        surrounded = false;
                        break;
                    }
                }
                if (surrounded) {
                    hash ^= pieceStateHashes[p][i][cell];
                    pieceLocations[p][i] = OFF;
                    hash ^= pieceStateHashes[p][i][OFF];
                }
            }
        }
    }

    /**
     * A piece standing on the other player's base wins for its owner; the mover first.
     */
    public void checkWin() {
        int enemy = peekNextPlayer();
        if (cellOwner(baseCell(enemy)) == mover)
            winner = mover;
        else if (cellOwner(baseCell(mover)) == enemy)
            winner = enemy;
    }

    /**
     * Ends the mover's turn.
     *
     * @param pidx the mover's piece that acted (it may not act on the mover's next turn), or -1
     */
    public void advanceTurn(int pidx) {
        hash ^= lastUsedHashes[mover][lastUsed[mover] + 1];
        lastUsed[mover] = pidx;
        hash ^= lastUsedHashes[mover][lastUsed[mover] + 1];
        hash ^= phashes[mover];
        advancePlayer();
        hash ^= phashes[mover];
    }

    // ---- move generation

    @Override
    public List<ActionInstance> generateActions() {
        if (!actions.isEmpty() || winner != 0)
            return actions;
        int[][] adj = topology.adjacencies();
        for (int pidx = 0; pidx < pieceMapping.length; pidx++) {
            int loc = pieceLocations[mover][pidx];
            if (loc == OFF) {
                actions.add(new DrawPieceAction(mover, pidx));
            }
            else if (loc == HAND) {
                for (int cell : landingCells(mover))
                    if (cellOwner(cell) == 0)
                        actions.add(new AddPiece(mover, pidx, cell));
                actions.add(new DiscardPieceAction(mover, pidx));
            }
            else if (pidx != lastUsed[mover]) {
                for (int d : ORTHOGONAL) {
                    int n = adj[loc][d];
                    if (n >= 0 && cellOwner(n) == 0)
                        actions.add(new StandardMove(mover, pidx, loc, n));
                }
                boolean[][] chain = new boolean[pieceLocations.length][pieceMapping.length];
                chain[mover][pidx] = true;
                addPowers(pieceMapping[pidx], mover, pidx, loc, null, chain);
                actions.add(new Suicide(mover, pidx, loc));
            }
        }
        return actions;
    }

    /**
     * Adds the actions of the power of type, used by piece (owner, pidx) standing on cell.
     *
     * @param parent the hack or mime link that makes the piece use the power, or null
     * @param chain the pieces already linked in the chain (a hacker hacks none of them)
     */
    void addPowers(PieceType type, int owner, int pidx, int cell, CornerbaseAction parent, boolean[][] chain) {
        int[][] adj = topology.adjacencies();
        switch (type) {
            case Diagonal:
                for (int d : DIAGONAL) {
                    int n = adj[cell][d];
                    if (n >= 0 && cellOwner(n) == 0)
                        actions.add(new DiagonalMove(owner, pidx, cell, n, parent));
                }
                break;
            case Jumper:
                for (int d : ORTHOGONAL) {
                    int n = adj[cell][d];
                    if (n < 0 || cellOwner(n) == 0)
                        continue;
                    int t = adj[n][d];
                    if (t >= 0 && cellOwner(t) == 0)
                        actions.add(new JumpMove(owner, pidx, cell, t, parent));
                }
                break;
            case Pusher:
                for (int d : ORTHOGONAL) {
                    int v = adj[cell][d];
                    if (v < 0 || cellOwner(v) == 0)
                        continue;
                    int t = adj[v][d];
                    if (t < 0 || cellOwner(t) == 0)
                        actions.add(new PushMove(owner, pidx, v, t, parent));
                }
                break;
            case Lure:
                for (int d : ORTHOGONAL) {
                    int n = adj[cell][d];
                    if (n < 0 || cellOwner(n) != 0)
                        continue;
                    int v = adj[n][d];
                    if (v >= 0 && cellOwner(v) != 0)
                        actions.add(new PullMove(owner, pidx, v, n, parent));
                }
                break;
            case Swapper:
                for (int d : ORTHOGONAL) {
                    int n = adj[cell][d];
                    if (n >= 0 && cellOwner(n) != 0)
                        actions.add(new SwapMove(owner, pidx, cell, n, parent));
                }
                break;
            case Thrower:
                for (int d : ORTHOGONAL) {
                    int v = adj[cell][d];
                    int t = adj[cell][(d + 4) % 8];
                    if (v >= 0 && cellOwner(v) != 0 && t >= 0 && cellOwner(t) == 0)
                        actions.add(new ThrowMove(owner, pidx, v, t, parent));
                }
                break;
            case Hacker:
                for (int d : ORTHOGONAL) {
                    int n = adj[cell][d];
                    if (n < 0 || cellOwner(n) == 0)
                        continue;
                    int howner = cellOwner(n);
                    int hidx = pieceIndex(n);
                    if (chain[howner][hidx])
                        continue;
                    chain[howner][hidx] = true;
                    addPowers(pieceMapping[hidx], howner, hidx, n, new HackParent(owner, pidx, parent), chain);
                    chain[howner][hidx] = false;
                }
                break;
            case Mime:
                for (int d : ORTHOGONAL) {
                    int n = adj[cell][d];
                    if (n < 0 || cellOwner(n) == 0)
                        continue;
                    PieceType copied = pieceMapping[pieceIndex(n)];
                    if (copied != PieceType.Mime)
                        addPowers(copied, owner, pidx, cell, new MimeParent(owner, pidx, n, parent), chain);
                }
                break;
        }
    }

    @Override
    public void applyAction(ActionInstance action) {
        ((CornerbaseAction) action).applyMe(this);
    }

    @Override
    public void nullMove() {
        defaultNullMove();
    }

    @Override
    public String getPlayerName(int playerId) {
        return playerId == 1 ? "Red" : "Black";
    }

    @Override
    public int[] getOwnedPieceCounts() {
        int[] counts = new int[numPlayers + 1];
        for (int p = 1; p < pieceLocations.length; p++)
            for (int loc : pieceLocations[p])
                if (loc < OFF)
                    counts[p]++;
        return counts;
    }

    // ---- drawing

    @Override
    public List<Skin> skins() {
        List<Skin> skins = super.skins();
        skins.add(new CornerbaseDecorators());
        skins.add(new PieceImages());
        return skins;
    }

    /**
     * Each base carries its owner's target and its landing cells their owner's landing marks,
     * under the pieces; the mover's pieces off the board are shown in the left area (those in
     * hand full size, those in reserve small).
     */
    @Override
    public List<DrawableItem> drawables(Object resolver) {
        List<DrawableItem> results = super.drawables(resolver);
        for (int p = 1; p <= numPlayers; p++) {
            results.add(new DrawableItem(baseCell(p), CornerbaseDecorators.key(p, CornerbaseDecorators.TARGET)));
            for (int cell : landingCells(p))
                results.add(new DrawableItem(cell, CornerbaseDecorators.key(p, CornerbaseDecorators.LANDING)));
        }
        for (int p = 1; p <= numPlayers; p++)
            for (int i = 0; i < pieceMapping.length; i++)
                if (pieceLocations[p][i] < OFF)
                    results.add(new DrawableItem(pieceLocations[p][i], PieceImages.key(p, pieceMapping[i], false)));
        for (int i = 0; i < pieceMapping.length; i++)
            if (pieceLocations[mover][i] >= OFF)
                results.add(new DrawableItem(offboardDisplayCell(i), PieceImages.key(mover, pieceMapping[i], pieceLocations[mover][i] == OFF)));
        return results;
    }

    /**
     * The piece images: a disc in the owner's colour (red or black, as the decorators) with the
     * first letter of its type; smaller for a piece in reserve.
     */
    public static class PieceImages extends BasePieceSkin {
        static final Color[] COLOURS = new Color[] { null, new Color(200, 30, 30), new Color(30, 30, 30) };

        static String key(int who, PieceType type, boolean reserve) {
            return PieceImages.class.getSimpleName() + "#" + who + "#" + type.name() + (reserve ? "x" : "");
        }

        @Override
        public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
            int size = Math.min(width, height);
            for (int who = 1; who < COLOURS.length; who++)
                for (PieceType type : PieceType.values()) {
                    put(imageSets, key(who, type, false), draw(who, type, size, 75));
                    put(imageSets, key(who, type, true), draw(who, type, size, 50));
                }
            return size;
        }

        private static BufferedImage draw(int who, PieceType type, int size, int pct) {
            BufferedImage img = newImage(size, size);
            Graphics2D g = graphics(img);
            int d = size * pct / 100;
            int o = (size - d) / 2;
            g.setColor(COLOURS[who]);
            g.fillOval(o, o, d, d);
            g.setColor(Color.WHITE);
            g.setStroke(new BasicStroke(Math.max(1, size / 30f)));
            g.drawOval(o, o, d, d);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(6, d / 2)));
            FontMetrics fm = g.getFontMetrics();
            String s = type.name().substring(0, 1);
            g.drawString(s, (size - fm.stringWidth(s)) / 2, (size - fm.getHeight()) / 2 + fm.getAscent());
            g.dispose();
            return img;
        }
    }
}

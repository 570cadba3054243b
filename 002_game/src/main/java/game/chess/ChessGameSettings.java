/*
 * Parses one game configuration from a JSON-like object into immutable fields that every engine
 * and deep copy shares. It reads the name, seed, topology, board skin, piece types, player count
 * and move limits, each with a default except the pieces, which are required. It then fills hash
 * tables sized from the piece count, cell count and player count.
 */
package game.chess;

import aiai.core.domain.GenericFactory;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastRandom;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.board.BoardSkin;
import aiai.core.world.topology.Topology;

import game.chess.piece.ChessPiece;
import game.chess.piece.PieceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Standard Chess Settings
 */
final class ChessGameSettings {

    /**
     * Sized pieces.size() by topology.cellCount(), one random value per piece type on each cell.
     */
    final long[][] hashes; //piece type x cell

    /**
     * numPlayers + 1 entries, so index 0 through numPlayers can be used directly.
     */
    final long[] phashes;
    final long[] chashes;

    final int numPlayers;

    final String name;

    final int maxMovesInPlayout;
    final int maxMoves;

    final long seed;

    final Topology topology;
    final BoardSkin skin;

    final List<ChessPiece> pieces;

    final boolean debug;

    final Object config;

    ChessGameSettings(final Object config) throws FactoryException {
        super();

        this.config = config;
        this.name = JSONUtilities.findString(config, "detail.name", "Chess");

        // Passing -1 marks the current seed as unset, so the config is always consulted first.
        this.seed = getOrCreateSeed(config, -1L);

        Object top = JSONUtilities.searchValueForKey(config, "topology");
        this.topology = (Topology) GenericFactory.instance(this, top, "topology.SquareAll");
        Object sk = JSONUtilities.searchValueForKey(config, "skin");
        this.skin = (BoardSkin) GenericFactory.instance(this, sk, "skin.RectangleBoard");

        // world.piece may hold a list of piece descriptions or a single one; a missing entry stops
        // construction.
        Object pieceDescriptions = JSONUtilities.objectFromPath(config, "world.piece");
        if (pieceDescriptions == null) {
            throw new UnsupportedOperationException("expected at least one piece type!");
        }
        pieces = new ArrayList<>();
        if (pieceDescriptions instanceof List) {
            List<Object> temp = (List<Object>) pieceDescriptions;
            for (Object o : temp) {
System.out.println("-- adding piece");
                pieces.add(PieceFactory.pieceFromJson(o));
            }
        } else {
System.out.println("-- adding piece");
            pieces.add(PieceFactory.pieceFromJson(pieceDescriptions));
        }

        this.numPlayers = JSONUtilities.findInt(config, "numPlayers", 2);

        this.debug = JSONUtilities.findBoolean(config, "debug", false);
        this.maxMovesInPlayout = JSONUtilities.findInt(config, "playoutMoveLimit", -1);
        this.maxMoves = JSONUtilities.findInt(config, "gameMoveLimit", -1);

        Random r = HashGenerator.classRng(this.getClass());
        // All three tables draw from the same generator in this order, so reordering these lines
        // changes every hash value produced.
        hashes = HashGenerator.hashArray2D(r, pieces.size(), topology.cellCount());
        phashes = HashGenerator.hashArray1D(r, numPlayers + 1);
        chashes = HashGenerator.hashArray1D(r, (numPlayers + 1) * 2);
    }


    /**
     * Treats 0 and -1 as unset: it tries currentSeed, then the randomSeed key, then a fresh
     * FastRandom seed.
     */
    private static long getOrCreateSeed(final Object config, final long currentSeed) {
        long seed = currentSeed;
        if (seed == 0 || seed == -1) {
            seed = JSONUtilities.findLong(config, "randomSeed", -1L);
        }
        if (seed == 0 || seed == -1) {
            seed = FastRandom.seed();
        }
        return seed;
    }
}

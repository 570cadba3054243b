/*
 * Exposes a piece's drawing skin, move generator, and royal and castling flags.
 */
package game.chess.piece;

import aiai.core.world.piece.PieceSkin;

import game.chess.generator.Generator;

public interface ChessPiece {
    PieceSkin skin();
    Generator generator();

    boolean isRoyal();
    boolean canCastle();
}

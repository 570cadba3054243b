/*
 * Parsing a piece from JSON always throws UnsupportedOperationException.
 */
package game.chess.piece;

public final class PieceFactory {

    public final static ChessPiece pieceFromJson(Object json) {
        throw new UnsupportedOperationException("Piece not recognised!");
    }
}

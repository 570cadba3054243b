/*
 * Base for chess pieces that act as their own skin and their own move generator, drawing one fixed
 * glyph, with a fallback character, for every player.
 */
package game.chess.piece;

import aiai.core.world.piece.PieceSkin;

import game.chess.generator.Generator;

import world.piece.skin.GlyphPieceSkin;

public abstract class BasePiece extends GlyphPieceSkin implements Generator, ChessPiece {
    final int glyph;
    final char fallback;

    BasePiece(int glyph, char fallback) {
        super();
        this.glyph = glyph;
        this.fallback = fallback;
    }

    @Override
    public PieceSkin skin() {
        return this;
    }

    @Override
    public Generator generator() {
        return this;
    }

    /**
     * Pieces are neither royal nor able to castle unless a subclass overrides these.
     */
    @Override
    public boolean isRoyal() {
        return false;
    }

    @Override
    public boolean canCastle() {
        return false;
    }

    @Override
    protected int glyph(int who) {
        return glyph;
    }

    @Override
    protected char glyphFallback(int who) {
        return fallback;
    }
}

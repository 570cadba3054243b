/*
 * Draws every player's piece with one fixed glyph code, which is also cast to a char as the
 * fallback.
 */
package game.chess;

import world.piece.skin.GlyphPieceSkin;

public class ChessPieceSkin extends GlyphPieceSkin {

    private final int glyph;

    public ChessPieceSkin(final int glyph) {
        this.glyph = glyph;
    }
    @Override
    protected int glyph(int who) {return glyph;}
    @Override
    protected char glyphFallback(int who) {return (char) glyph;}
}

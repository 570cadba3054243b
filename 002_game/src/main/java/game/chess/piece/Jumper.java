/*
 * Generates leaper moves from a precomputed per-player table of destination cells, turning each
 * legal destination into a Translate if it is empty or a Capture if an enemy holds it.
 */
package game.chess.piece;

import aiai.core.action.ActionInstance;

import game.chess.ChessEngine;
import game.chess.actions.Capture;
import game.chess.actions.Translate;

import java.util.List;

public abstract class Jumper extends BasePiece {

    Jumper() {
        super('\u2658', 'N');

    }

    /**
     * Indexed by cell, giving the destination cells reachable from that cell for player who.
     */
    protected abstract int[][] jumpMap(int who);

    @Override
    public void generate(List<ActionInstance> actions, ChessEngine game, int piece, boolean noisy) {
        int cell = game.cellForPiece(piece);
        int to;
        for (int dest : jumpMap(game.getOwner())[cell]) {
            to = dest;
            boolean isLegal = game.isLegal(cell, to);
            if (isLegal) {
                // Destinations held by the mover's own pieces add nothing.
                if (game.isEmpty(to)) {
                    actions.add(new Translate(cell, to));
                } else if (game.isEnemy(to)) {
                    actions.add(new Capture(cell, to));
                }
            }
        }
    }

    @Override
    public int query(ChessEngine game, int piece, boolean qCaptures, boolean ignoreEnemy) {
        return 0;
    }
}

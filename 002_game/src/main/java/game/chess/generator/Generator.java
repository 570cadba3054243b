/*
 * Contract for per-piece move generation: generate appends a piece's actions to a caller-supplied
 * list.
 */
package game.chess.generator;

import aiai.core.action.ActionInstance;

import game.chess.ChessEngine;

import java.util.List;

public interface Generator {
    void generate(List<ActionInstance> actions, ChessEngine game, int piece, boolean noisy);
    int query(ChessEngine game, int piece, boolean qCaptures, boolean ignoreEnemy);
}

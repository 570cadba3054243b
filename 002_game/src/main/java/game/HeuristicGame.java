package game;

import aiai.core.domain.game.MinimaxGame;

/**
 * Base of games with a heuristic evaluation, searchable by the minimax family. Positions count
 * as stable (quiet), and a null move is a plain pass, unless a subclass says otherwise.
 */
public abstract class HeuristicGame extends BaseGame implements MinimaxGame {
    public HeuristicGame() {
    }

    public HeuristicGame(HeuristicGame other) {
        super(other);
    }

    @Override
    public boolean isStable() {
        return true;
    }

    /**
     * Passes: the turn goes to the next player with no change to the board.
     */
    @Override
    public void nullMove() {
        defaultNullMove();
    }

    @Override
    public abstract HeuristicGame deepCopy();
}

package game.NaviaDratp2.actions;

import game.NaviaDratp2.NaviaDratpGame;

/**
 * An action of Navia Dratp: it applies itself to the game (the game then ends the turn).
 */
public interface NaviaDratpAction {
    /**
     * Changes the game state for this action, paying whatever it costs; the caller hands the
     * turn on afterwards.
     */
    void apply(NaviaDratpGame game);

    /**
     * @return the acting piece (not every action has a single one)
     */
    int getPieceIndex();
}

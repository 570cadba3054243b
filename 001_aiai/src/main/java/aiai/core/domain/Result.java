package aiai.core.domain;

/**
 * Outcome of a game or of a search, seen from one player.
 */
public enum Result {
    TERMINAL_WIN("Win"),
    TERMINAL_DRAW("Draw"),
    TERMINAL_LOSS("Loss"),
    WIN_IN_N("Win in n"),
    DRAW_IN_N("Draw in n"),
    LOSS_IN_N("Loss in n"),
    RESIGNED("Resigned"),
    OPPONENT_RESIGNED("Opponent resigned"),
    CLAIMED("Claimed");

    private final String description;

    Result(String description) {
        this.description = description;
    }

    public String description() {
        return description;
    }
}

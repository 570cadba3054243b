package aiai.core.domain;

/**
 * Kind of the current turn. RANDOM is a chance turn, whose action is picked by weight from
 * Domain.randomActionWeights(). The last four are the phases of a Storisende turn.
 */
public enum TurnType {
    CHOICE,
    RANDOM,
    ADD_PIECE,
    ADD_MODULE,
    ADD_OR_SWAP,
    MOVE_OR_PASS
}

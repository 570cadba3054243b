package game.NaviaDratp2.actions;

/**
 * What kind of turn an action is: a move (entering from the keep, stepping, charging, Line Over),
 * a dratp (a power that costs the piece its life), an invoke (a power that dratps the piece) or a
 * pass.
 */
public enum NDActionType {
    MOVE,
    DRATP,
    INVOKE,
    PASS
}

package game.st.crosshairs;

/**
 * The turns a plane can make on a move. twist[d] is the heading a plane facing direction d has
 * after the turn, for the six hex directions numbered clockwise (NE=0 ... NW=5).
 */
public enum Rotations
{
    AHEAD(0),
    LEFT_1(-1),
    RIGHT_1(1),
    UTURN(3),
    ;

    private static final int NUM_DIRECTIONS = 6;

    /** The heading after the turn, indexed by the heading before it. */
    public final int[] twist;

    private Rotations(int steps)
    {
        twist = new int[NUM_DIRECTIONS];
        for (int d = 0; d < NUM_DIRECTIONS; ++d)
            twist[d] = ((d + steps) % NUM_DIRECTIONS + NUM_DIRECTIONS) % NUM_DIRECTIONS;
    }
}

package game.st.crosshairs;

/** A Plane is a game piece, with an owner, height, direction and
 *  a location (on the board or off it).
 */
public class Plane
{
    // Stores the piece attributes
    public int owner;               // stored as 1..numPlayers
    public int height;              // Height of that plane
    public int direction;           // Direction of that plane
    public int location;            // Cell where that plane is
    public boolean isAce;           // True if this plane is an ace

    /**
     * hashIndex uses 12 values per height and 2 per direction. 84 = 7*12, so results are distinct
     * only for heights 0..6 and directions 0..5.
     */
    static final int MAX_PIECE_VAL = 84;

    Plane(int who) 
    { 
        owner = who;
        height = 0;
        direction = 0;
        // A negative location means the plane is off the board.
        location = -1;
        isAce = false;
    }

    Plane copy()
    {
        Plane p = new Plane(this.owner);
        p.height = this.height;
        p.direction = this.direction;
        p.location = this.location;
        p.isAce = this.isAce;
        return p;
    }

    /** Maps the plane's owner, height, direction and ace flag onto an integer,
     *  with MAX_PIECE_VAL values per owner. */
    int hashIndex()
    {
        // Example: owner 2, height 3, direction 4, ace gives 84+36+8+1 = 129.
        return (owner-1)*MAX_PIECE_VAL + 12*height + 2*direction + (isAce ? 1 : 0);
    }

    String imageKey()
    {
        // isAce is not part of the key, so aces share their image.
        return PlaneSkin.key(owner, height, direction);
    }
}

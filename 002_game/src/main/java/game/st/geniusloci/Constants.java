/*
 * Holds constants shared across the package: the direction count and two rotation tables, and for
 * each of the five gods an index, a bit flag and a display name.
 */
package game.st.geniusloci;

public final class Constants
{
    private Constants() {}

    static final int      NUM_DIRECTIONS   = 6; 
    /**
     * Half of NUM_DIRECTIONS, so 3.
     */
    static final int      DIRECTION_OFFSET = NUM_DIRECTIONS/2;

    /**
     * CW[d] is (d+1) mod 6 and WS[d] is (d-1) mod 6, so the two tables undo each other: CW[5] is 0
     * and WS[0] is 5.
     */
    static final int[]    CW = {1,2,3,4,5,0};
    static final int[]    WS = {5,0,1,2,3,4};
    
    static final int      INDEX_SCYLLA       = 0;
    static final int      INDEX_CHARYBDIS    = INDEX_SCYLLA+1;
    static final int      INDEX_SALTATOR     = INDEX_SCYLLA+2;
    static final int      INDEX_TRACTOR      = INDEX_SCYLLA+3;
    static final int      INDEX_PULSOR       = INDEX_SCYLLA+4;

    /**
     * Shifting by 2 keeps bits 0 and 1 free for the man values 1 and 2 stored in the same board
     * array, so the flags come out as 4, 8, 16, 32 and 64 and never share bits with a man.
     */
    static final int      GODS_OFFSET        = 2;
    static final int      FLAG_SCYLLA        = (1 << (INDEX_SCYLLA+GODS_OFFSET));
    static final int      FLAG_CHARYBDIS     = (1 << (INDEX_CHARYBDIS+GODS_OFFSET));
    static final int      FLAG_SALTATOR      = (1 << (INDEX_SALTATOR+GODS_OFFSET));
    static final int      FLAG_TRACTOR       = (1 << (INDEX_TRACTOR+GODS_OFFSET));
    static final int      FLAG_PULSOR        = (1 << (INDEX_PULSOR+GODS_OFFSET));

    static final String   NAME_SCYLLA        = "Scylla";
    static final String   NAME_CHARYBDIS     = "Charybdis";
    static final String   NAME_SALTATOR      = "Saltator";
    static final String   NAME_TRACTOR       = "Tractor";
    static final String   NAME_PULSOR        = "Pulsor";
}

package game.st.crosshairs;

/**
 * Bit flags for the achievements, one bit each.
 *
 */
public final class AchievementFlags
{
    /**
     * Each value is a distinct power of two, so flags can be OR-ed into one int mask.
     */
    public static final int F_ACE = 1;

    public static final int F_UNDERDOG = 2;

    public static final int F_DFTC = 4;

    public static final int F_MASSACRE = 8;

    public static final int F_STALLING_TACTICS = 16;

    public static final int F_CASUAL_KILL = 32;

    public static final int F_AMBUSH = 64;

    public static final int F_BELLY_RIPPER = 128;

    private AchievementFlags()
    {
        // Nothing to do
    }
}

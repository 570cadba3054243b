/*
 * Gives each achievement a point value and a single-bit flag from AchievementFlags. fromFlag turns
 * one flag back into its constant.
 */
package game.st.crosshairs;

/**
 * Defines the achievements with their points and flag.
 */
public enum Achievements
{
    ACE(1, AchievementFlags.F_ACE),
    UNDERDOG(2, AchievementFlags.F_UNDERDOG),
    DEATH_FROM_THE_CLOUDS(1, AchievementFlags.F_DFTC),
    MASSACRE(3, AchievementFlags.F_MASSACRE),
    STALLING_TACTICS(1, AchievementFlags.F_STALLING_TACTICS),
    CASUAL_KILL(1, AchievementFlags.F_CASUAL_KILL),
    AMBUSH(2, AchievementFlags.F_AMBUSH),
    BELLY_RIPPER(1, AchievementFlags.F_BELLY_RIPPER);

    /**
     * Points for the achievement. The constants use values from 1 to 3, with MASSACRE the highest
     * at 3.
     */
    final int points;
    final int flag;

    Achievements(int pts, int flg)
    {
        points = pts;
        flag = flg;
    }

    /**
     * Compares the whole int against single flags, so a combined mask such as 3 (F_ACE |
     * F_UNDERDOG), or 0, falls to default and returns null. Callers holding a bitmask must pass
     * one bit at a time.
     */
    static Achievements fromFlag(int flag)
    {
        switch (flag)
        {
            case AchievementFlags.F_ACE:
                return ACE;
            case AchievementFlags.F_UNDERDOG:
                return UNDERDOG;
            case AchievementFlags.F_DFTC:
                return DEATH_FROM_THE_CLOUDS;
            case AchievementFlags.F_MASSACRE:
                return MASSACRE;
            case AchievementFlags.F_STALLING_TACTICS:
                return STALLING_TACTICS;
            case AchievementFlags.F_CASUAL_KILL:
                return CASUAL_KILL;
            case AchievementFlags.F_AMBUSH:
                return AMBUSH;
            case AchievementFlags.F_BELLY_RIPPER:
                return BELLY_RIPPER;
            default:
                return null;
        }
    }

}

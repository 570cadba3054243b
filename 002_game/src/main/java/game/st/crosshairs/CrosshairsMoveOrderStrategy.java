/*
 * Move-ordering strategies, each flagged as random or not and as keeping every move (isAll) or a
 * subset.
 */
package game.st.crosshairs;

public enum CrosshairsMoveOrderStrategy {
    RANDOM(true, true),
    PRIORITY(false, true),
    LOWEST_PLANE(false, false),
    RANDOM_SUBSET(true, false),
    STRIPED_SUBSET(false, false);

    final boolean isRandom, isAll;
    CrosshairsMoveOrderStrategy(boolean isRandom, boolean isAll)
    {
        this.isRandom = isRandom;
        this.isAll = isAll;
    }
}

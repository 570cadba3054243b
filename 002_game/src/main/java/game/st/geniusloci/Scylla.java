/*
 * Supplies the base, "x" and "a" image files that GodsCommon loads for this god.
 */
package game.st.geniusloci;

public class Scylla extends GodsCommon
{
    @Override
    protected String[] filenames()
    {
        return new String[]{"GeniusLoci/clock.png", "GeniusLoci/clock_x.png", "GeniusLoci/clock_a.png"};
    }
}

/*
 * Supplies the base, "x" and "a" image files that GodsCommon loads for this god.
 */
package game.st.geniusloci;

public class Tractor extends GodsCommon
{
    @Override
    protected String[] filenames()
    {
        return new String[]{"GeniusLoci/atractor.png", "GeniusLoci/atractor_x.png", "GeniusLoci/atractor_a.png"};
    }
}

/*
 * Supplies the base, "x" and "a" image files that GodsCommon loads for this god.
 */
package game.st.geniusloci;

public class Pulsor extends GodsCommon
{
    @Override
    protected String[] filenames()
    {
        return new String[]{"GeniusLoci/repulsor.png", "GeniusLoci/repulsor_x.png", "GeniusLoci/repulsor_a.png"};
    }
}

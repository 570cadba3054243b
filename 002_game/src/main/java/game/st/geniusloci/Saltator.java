/*
 * Supplies the base, "x" and "a" image files that GodsCommon loads for this god.
 */
package game.st.geniusloci;

public class Saltator extends GodsCommon
{
    @Override
    protected String[] filenames()
    {
        return new String[]{"GeniusLoci/jump.png", "GeniusLoci/jump_x.png", "GeniusLoci/jump_a.png"};
    }
}

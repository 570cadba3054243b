/*
 * Gives the Charybdis piece its three image paths (plain, x and a variants) through the filenames
 * override of GodsCommon.
 */
package game.st.geniusloci;

public class  Charybdis extends GodsCommon
{
    @Override
    protected String[] filenames()
    {
        return new String[] {"GeniusLoci/anticlock.png", "GeniusLoci/anticlock_x.png", "GeniusLoci/anticlock_a.png"};
    }    
}

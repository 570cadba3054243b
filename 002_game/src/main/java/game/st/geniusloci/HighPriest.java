/*
 * Chooses the high priest image for a player index: 1 and 2 map to the two files, 0 gives null.
 */
package game.st.geniusloci;

import world.piece.skin.FilePieceSkin;

public class HighPriest extends FilePieceSkin
{
    final String[] filenames = new String[]{null, "GeniusLoci/priest_w.png", "GeniusLoci/priest_b.png"};

    protected String filename(int who)
    {
        // Any index at or past the array length yields null instead of throwing.
        if(who >=filenames.length) {
            return null;
        }
        else {
            return filenames[who];
        }
    }
}

/*
 * Test helpers for choosing definition files and drawing positions. They offer a loose path
 * comparison, a filter that rejects files by name and by boolean flags in their loaded
 * configuration, and a drawing of a position to an image.
 */
package aiai.analysis.utility;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Map;

public class TestUtilities
{
    private TestUtilities()
    {
        // Nothing to do
    }

    /**
     * Configuration keys that exclude a file in isValid when set to true.
     */
    private static final String[] INVALID_TAGS = {"variant", "experimental", "bugged", "abstract",
            "slowPerformance", "placeholder"};

    public static boolean isProbablySameFile(String filename1, String filename2)
    {
        // Different paths to the same file (relative or absolute, either separator style) are
        // treated as the same if one ends with the other, ignoring case. Not foolproof.

        String fixed1 = filename1.toLowerCase().replace('\\', '*').replace('/', '*');
        // Example: "Dir/Game.txt" and "C:\base\dir\game.txt" become "dir*game.txt" and
        // "c:*base*dir*game.txt"; the second ends with the first, so they match.
        String fixed2 = filename2.toLowerCase().replace('\\', '*').replace('/', '*');
        if (!fixed1.endsWith(fixed2) && !fixed2.endsWith(fixed1))
        {
            return false;
        }
        return true;
    }

    public static boolean isValid(String filename)
    {
        // Name checks are case-sensitive and run before loading, so files rejected here are never
        // instantiated.
        if (filename.contains("Bugged"))
        {
            System.out.println("Rejected " + filename + ": " + "bugged");
            return false;
        }

        if (filename.contains("Experimental"))
        {
            System.out.println("Rejected " + filename + ": " + "experimental");
            return false;
        }

        if (filename.contains("Embargoed"))
        {
            System.out.println("Rejected " + filename + ": " + "embargoed");
            return false;
        }

        Map<String, Object> json;
        try
        {
            // A file that fails to load is rejected with a message instead of the exception
            // reaching the caller.
            json = DomainWrapper.defaultForTesting(filename).domConfig();
        }
        catch (FactoryException | IOException e)
        {
            System.out.println("Rejected " + filename + ": " + "Can't instantiate");
            return false;
        }

        for (String badKey : INVALID_TAGS)
        {
            // A key absent from the configuration counts as false, so only flags explicitly set to
            // true reject a file.
            if (JSONUtilities.findBoolean(json, badKey, false))
            {
                System.out.println("Rejected " + filename + ": " + badKey);
                return false;
            }
        }

        System.out.println("Accepted " + filename);
        return true;
    }

    /**
     * Draws the wrapper's current position uncluttered into a new w by h ARGB image.
     */
    public static BufferedImage domainStateImage(DomainWrapper dw, int w, int h)
    {
        Domain dom = dw.domain();
        Drawer drawer = dom.getDrawer(w, h, DisplayFlag.uncluttered());
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        drawer.render(image.createGraphics(), dom, DisplayFlag.uncluttered());
        return image;
    }
}

/*
 * Compares two game positions and writes an HTML report of where they differ. The two equality
 * tests check owner, action count and move set, and the recommended-move set, ignoring order.
 * reportDifferences renders both positions as PNGs into a fresh timestamped folder and lists every
 * move and recommended move of each side, coloured against the other side. It writes the page
 * beside the images and returns its path. appendMoves and appendRec each fill one table cell and
 * are called twice with the domains swapped.
 */
package aiai.analysis.utility;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.FileUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

public final class DomainUtils
{
    /**
     * True when both have the same owner and action count and every notation of dom2's actions is
     * among dom1's notations; move order is ignored. Each notation is taken in its own domain's
     * context.
     */
    public static boolean domainsHaveEqualMoveLists(Domain dom1, Domain dom2)
    {
        if (dom1.getOwner() != dom2.getOwner())
        {
            return false;
        }

        if (dom1.numActions() != dom2.numActions())
        {
            return false;
        }

        Set<String> moves = new HashSet<>();
        for (ActionInstance ai : dom1.generateActions())
        {
            moves.add(ai.notation(dom1));
        }

        for (ActionInstance ai : dom2.generateActions())
        {
            if (!moves.contains(ai.notation(dom2)))
            {
                return false;
            }
        }

        return true;
    }

    public static boolean domainsHaveEqualRecommendationLists(Domain dom1, Domain dom2)
    {
        // Both lists are requested for the current owner with -1 for the other three arguments.
        int[] r1 = dom1.recommendedMoveOrder(dom1.getOwner(), -1, -1, -1);
        int[] r2 = dom2.recommendedMoveOrder(dom2.getOwner(), -1, -1, -1);

        if (r1.length != r2.length)
        {
            return false;
        }

        // Recommendations are compared as sets of move indices, ignoring order. The flag array is
        // sized by the larger action count, so each recommended index is taken to be below it.
        boolean[] recommendations = new boolean[Math.max(dom1.numActions(), dom2.numActions())];
        for (int move : r1)
        {
            recommendations[move] = true;
        }

        for (int move : r2)
        {
            if (!recommendations[move])
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Each call makes a new folder under analysis/diff of the application location, named by the
     * current time in milliseconds, so reports don't overwrite each other. The file name is the
     * domain class plus its initial-state description, passed through sanitiseFileName.
     */
    private static File getLogFile(Domain dom)
    {
        String baseFolder = FileUtils.getAppLocation();
        File base = new File(baseFolder);

        File folder = new File(base, "analysis/diff/" + System.currentTimeMillis());
        if (!folder.exists())
        {
            folder.mkdirs();
        }

        StringBuilder name = new StringBuilder();
        name.append(dom.getClass().getSimpleName()).append("_")
                .append(dom.getInitialStateDescription()).append(".html");

        return new File(folder, FileUtils.sanitiseFileName(name.toString()));
    }

    public static String reportDifferences(Domain initialState, Domain dom1, Domain dom2) throws Exception
    {
        // The images go in the same folder as the page because the page refers to them by bare
        // file name.
        File f = getLogFile(dom1);
        File folder = f.getParentFile();

        List<String> lines = new ArrayList<>();

        lines.add("<html>");
        lines.add("<head></head>");
        lines.add("<body>");
        lines.add("<h1>" + dom1.getClass().getSimpleName() + " "
                + dom1.getInitialStateDescription() + " difference report</h1>");

        lines.add("<p>");
        lines.add("<table rules=\"all\">");

        lines.add("<tr><th/><th>Domain 1</th><th>Domain 2</th></tr>");

        // Each side is drawn uncluttered at 640 by 400 pixels.
        BufferedImage img1 = new BufferedImage(640, 400, BufferedImage.TYPE_INT_ARGB);
        dom1.getDrawer(640, 400, DisplayFlag.uncluttered()).render(img1.createGraphics(), dom1,
                DisplayFlag.uncluttered());
        File dom1imgFile = new File(folder, "dom1.png");
        ImageIO.write(img1, "png", dom1imgFile);

        BufferedImage img2 = new BufferedImage(640, 400, BufferedImage.TYPE_INT_ARGB);
        dom2.getDrawer(640, 400, DisplayFlag.uncluttered()).render(img2.createGraphics(), dom2,
                DisplayFlag.uncluttered());
        File dom2imgFile = new File(folder, "dom2.png");
        ImageIO.write(img2, "png", dom2imgFile);

        lines.add("<tr><th>Position</th><td><img src=\"dom1.png\"></td><td><img src=\"dom2.png\"></td></tr>\n");

        StringBuilder moves = new StringBuilder();
        moves.append("<tr><th>Moves</th>");
        moves.append("<td>");
        // Each column is coloured against the other domain, so one difference shows from both
        // sides.
        appendMoves(moves, dom1, dom2);
        moves.append("</td><td>");
        appendMoves(moves, dom2, dom1);
        moves.append("</td></tr>\n");
        lines.add(moves.toString());

        StringBuilder rec = new StringBuilder();
        rec.append("<tr><th>Recommended</th>");
        rec.append("<td>");
        appendRec(rec, dom1, dom2);
        rec.append("</td><td>");
        appendRec(rec, dom2, dom1);
        rec.append("</td></tr>\n");
        lines.add(rec.toString());

        lines.add("</table>\n");

        lines.add("</p>\n");
        lines.add("</body>\n");
        lines.add("</html>\n");
        Files.write(f.toPath(), lines);
        return f.toString();
    }

    /**
     * Lists dom's recommended moves in rank order as 1-based action number, description and
     * relative action hash in hex. Black means ref recommends the same action index at the same
     * rank. Olive means ref recommends a move with the same description at some rank. Red means no
     * recommended move of ref has that description.
     */
    private static void appendRec(StringBuilder rec, Domain dom, Domain ref)
    {
        int[] refRecs = ref.recommendedMoveOrder(ref.getOwner(), -1, -1, -1);
        Set<String> refMoves = new HashSet<>();
        for (int m : refRecs)
        {
            refMoves.add(ref.actionDescription(m));
        }

        int[] domRecs = dom.recommendedMoveOrder(dom.getOwner(), -1, -1, -1);
        for (int midx = 0; midx < domRecs.length; midx++)
        {
            if (midx > 0)
            {
                rec.append("<br/>\n");
            }

            int m = domRecs[midx];
            String label = dom.actionDescription(m);

            if (midx < refRecs.length && m == refRecs[midx])
            {
                rec.append("<span style=\"color:black\">").append(m + 1).append(". ").append(label)
                        .append(", hash:").append(Long.toHexString(dom.relativeActionHash(m)))
                        .append("</span>");
            }
            else if (refMoves.contains(label))
            {
                rec.append("<span style=\"color:olive\">").append(m + 1).append(". ").append(label)
                        .append(", hash:").append(Long.toHexString(dom.relativeActionHash(m)))
                        .append("</span>");
            }
            else
            {
                rec.append("<span style=\"color:red\">").append(m + 1).append(". ").append(label)
                        .append(", hash:").append(Long.toHexString(dom.relativeActionHash(m)))
                        .append("</span>");
            }
        }
    }

    /**
     * Lists every action of dom as 1-based number, description and relative action hash in hex.
     * Black means ref's action at the same index has the same description, olive means the
     * description exists elsewhere in ref, and red means ref has no such action. Example: dom
     * a,b,c against ref b,a gives olive, olive, red, since index 2 is past ref's count and c is
     * absent.
     */
    private static void appendMoves(StringBuilder moves, Domain dom, Domain ref)
    {
        Set<String> refMoves = new HashSet<>();
        for (int m = 0; m < ref.numActions(); m++)
        {
            refMoves.add(ref.actionDescription(m));
        }

        for (int m = 0; m < dom.numActions(); m++)
        {
            if (m > 0)
            {
                moves.append("<br/>\n");
            }

            String label = dom.actionDescription(m);

            if (m < ref.numActions() && label.equals(ref.actionDescription(m)))
            {
                moves.append("<span style=\"color:black\">").append(m + 1).append(". ")
                        .append(label).append(", hash:")
                        .append(Long.toHexString(dom.relativeActionHash(m))).append("</span>");
            }
            else if (refMoves.contains(label))
            {
                moves.append("<span style=\"color:olive\">").append(m + 1).append(". ")
                        .append(label).append(", hash:")
                        .append(Long.toHexString(dom.relativeActionHash(m))).append("</span>");
            }
            else
            {
                moves.append("<span style=\"color:red\">").append(m + 1).append(". ").append(label)
                        .append(", hash:").append(Long.toHexString(dom.relativeActionHash(m)))
                        .append("</span>");
            }
        }
    }
}

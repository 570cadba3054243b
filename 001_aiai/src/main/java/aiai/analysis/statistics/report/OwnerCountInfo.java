/*
 * Replays the last logged game and draws a stacked bar chart of how many pieces each owner holds
 * before every move and after the last one, saved as a PNG beside the report. doCalculations
 * rebuilds the game from its seed and records getOwnedPieceCounts per state. It trims the array to
 * the states filled and hands it to saveHistogram, which renders with simpleHistogram and writes
 * the file. The file path is kept in config under the histogram key so paragraph can link it
 * relative to the report; an IOException leaves that key unchanged.
 */
package aiai.analysis.statistics.report;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.logging.Fields;
import aiai.core.utility.FileUtils;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONParserException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class OwnerCountInfo extends BaseGameStat
{
    private static final String HISTOGRAM                    = "histogram";

    public OwnerCountInfo(final DomainWrapper dw, final GameReport parent) throws IOException, JSONParserException
    {
        super(dw, parent);
    }

    @Override
    protected void doCalculations(final WorkerListener listener)
    {
        final int maxGameLength = DomainUtils.maxGameLength(dw.initialState(), 1000);
        
        // One row per state: a game of n moves fills n rows before moves plus one for the final
        // state.
        final int owned[][] = new int[maxGameLength + 1][];
        
        // Index 0 colours owner 0 and indexes 1 to numAgents colour the players, matching the
        // owner index of the piece-count rows.
        final Color playerColours[] = new Color[dw.domain().numAgents() + 1];
        
        playerColours[0] = Colours.TURDLY.getColour();

        for (int who = 1; who <= dw.domain().numAgents(); ++who)
            playerColours[who] = Colours.inferPlayerColour(who, dw.domain().getPlayerName(who)).getColour();

        final List<Map<Fields, Object>> loglines = parent.getLoglines();

        // Only the most recent game is charted; an empty log makes get(-1) throw
        // IndexOutOfBoundsException.
        final Map<Fields, Object> gameInfo = loglines.get(loglines.size() - 1);
        
        final int history[] = (int[]) gameInfo.get(Fields.Moves);
        
        int midx;
        
        //  Try and play the last game again, and collect the counts
        final Domain dom = dw.newInstance(((Number)gameInfo.get(Fields.Seed)).longValue());
        
        for (midx = 0; midx < history.length; ++midx)
        {
            // Counts are taken before each move, so row i is the position that move i was played
            // from.
            owned[midx]     = dom.getOwnedPieceCounts();
            
            dom.applyNthAction(history[midx]);
            
        }
        
        //  Final state
        owned[midx++] = dom.getOwnedPieceCounts();

        try
        {
            // copyOf drops the null rows left when the game is shorter than the length the array
            // was sized for.
            final File histogram = saveHistogram(playerColours, Arrays.copyOf(owned, midx));
            
            config.put(HISTOGRAM, histogram.toString());
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * <p>Create a simple stacked histogram that is rooted at the bottom</p>
     * 
     * @param w - Desired width
     * @param h - Desired height
     * 
     * @param playerColours - Colours to assign to each player
     * @param counts        - First index is the move number - second index is the owner
     * 
     * @return The histogram image
     */
    private static BufferedImage simpleHistogram(final int w, final int h, final Color[] playerColours, final int[][] counts)
    {
        // Margin m is 1% of the width. With w=1200 and 31 columns: m=12, colWidth=(1200-24)/31=37,
        // width=1147, plot height=300-24=276.
        final int m = w / 100;
        final int colWidth = (w - m - m) / counts.length;
        final int width = colWidth * counts.length;
        final int height = h - m - m;
        
        // The image width is rebuilt from whole columns, so leftover pixels from the integer
        // division are dropped rather than stretched.
        final BufferedImage bi = new BufferedImage(width + m + m, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bi.createGraphics();
        g2d.setColor(Colours.SILVER.getColour());
        g2d.fillRect(0, 0, bi.getWidth(), bi.getHeight());
        
        // Starting at 1 keeps the divisions below valid when every count is zero.
        int max = 1;
        
        for (int midx = 0; midx < counts.length; ++midx)
        {
            int sum = 0;
            // Every row is read with the owner count of row 0, so all rows are expected to have
            // the same length.
            for (int who = 0; who < counts[0].length; ++who)
                sum += counts[midx][who];
            max = Math.max(max, sum);
        }
        
        // Axis labels: "0" is drawn at the baseline and the largest column total at the top
        // margin.
        final BufferedImage zero = ImageProcessing.trim(FontUtilities.createTextImage("0", 0.7, Color.BLACK, 2 * m, 2 * m));
        
        final BufferedImage top = ImageProcessing.trim(FontUtilities.createTextImage(Long.toString(Math.round(max)), 0.7, Color.BLACK, 2 * m, 2 * m));
        
        g2d.drawImage(zero, 0, h - m - zero.getHeight() / 2, null);
        
        g2d.drawImage(top, 0, m - top.getHeight() / 2, null);
        
        g2d.setStroke(new BasicStroke(4));
        
        for (int midx = 0; midx < counts.length; ++midx)
        {
            int x1 = m + colWidth * midx;
            int x2 = m + colWidth * (midx + 1) - 1;
            
            int sum = 0;
            for (int who = 0; who < counts[0].length; ++who)
            {
                // y1 is the top of the stack so far and y2 the top after adding this owner. With
                // height 276 and max 20, a running sum of 5 gives y=300-12-69=219.
                int y1 = h - m - (height * sum) / max;
                
                sum += counts[midx][who];
                
                int y2 = h - m - (height * sum) / max;

                g2d.setColor(playerColours[who]);
                
                // Filled from y2 down to y1, so each owner's block sits on the previous owners'
                // blocks, with owner 0 at the bottom.
                g2d.fillRect(x1, y2, x2 - x1, y1 - y2);
                
                // Prints every rectangle to standard output.
                System.out.println("counts[" + midx + "][" + who + "]=" + counts[midx][who] + " (" + x1 + "," + y1 + ")->(" + x2 + "," + y2 + ")");
            }
        }
        
        g2d.dispose();
        
        return bi;
    }


    private File saveHistogram(final Color playerColours[], final int[][] counts) throws IOException
    {
        // The chart is rendered at 1200 by 300 pixels.
        final BufferedImage bi = simpleHistogram(300 * 4, 300, playerColours, counts);
        
        final File folder = reportFile.getParentFile();
        
        if (! folder.exists())
            folder.mkdirs();
        
    
        // The filename comes from the domain name alone, so each run overwrites the previous chart
        // for that game.
        final File imgFile = new File(folder, FileUtils.sanitiseFileName(dw.domain().name()) + "_owner_counts.png");
        
        ImageIO.write(bi, "png", imgFile);

        return imgFile;
    }

    @Override
    protected boolean updateRequired()
    {
        return true;
    }

    @Override
    protected List<String> results()
    {
        final List<String> results = new ArrayList<>();
                
        return results;    
    }

    @Override
    protected List<String> headers()
    {
        final List<String> headers = new ArrayList<>();
        
        return headers;
    }
    

    @Override
    public Map<String, Object> params()
    {
        return new HashMap<>();
    }

    @Override
    public void setParams(final Map<String, Object> params)
    {
        // Nothing to set
    }
    
    @Override
    public void htmlTableOfContents(final StringBuilder sb)
    {
        sb.append("<li><a href=\"#" + this.getClass().getSimpleName() + "\">"+ "Change in Material Per Turn" + "</a></li>");
    }

    @Override
    public void paragraph(final StringBuilder report)
    {
        if (config.containsKey(HISTOGRAM))
        {
            report.append("<div class=\"section\">");
            
            // The stored path is absolute; relativizing it against the parent report's folder
            // gives an img src that works from the HTML file.
            Path pathBase = Paths.get(parent.reportFile.getParent());
            Path pathAbsolute = Paths.get(config.get(HISTOGRAM).toString());
            Path pathRelative = pathBase.relativize(pathAbsolute);        
            
            report.append("<h2 id=\"" + this.getClass().getSimpleName() + "\">" + "Change in Material Per Turn" + "</h2>");
            report.append("<img src=\"" + (pathRelative.toString()) + "\">");
            
            report.append("<p>This chart is based on a single playout, and gives a feel for the change in material over the course of a game.</p>");
            
            report.append("</div>");
        }
    }

    @Override
    public boolean isGameConsumer()
    {
        return true;
    }
}

/*
 * Replays the latest logged game from its seed and records, per turn, the number of legal actions
 * and a colour for the player to move, then saves these branching factors as a PNG bar chart.
 * doCalculations writes the image path into the shared config under the turn-histogram key.
 * paragraph reads that path back and links it relative to the parent report's folder.
 * updateRequired asks for recalculation when the stored record count is missing or smaller than
 * the current number of loglines.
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

public final class ActionsPerTurnInfo extends BaseGameStat
{
  private static final String RECORD_COUNT = "recordCount";
  private static final String TURN_HISTOGRAM = "turnHistogram";

  public ActionsPerTurnInfo(final DomainWrapper dw, final GameReport parent) throws IOException, JSONParserException
  {
    super(dw, parent);
  }

  @Override
  public void htmlTableOfContents(final StringBuilder sb)
  {
    sb.append("<li><a href=\"#").append(getClass().getSimpleName()).append("_histogram\">Actions/turn</a></li>");
  }

  @Override
  public void paragraph(final StringBuilder report)
  {
    final Path pathBase;
    final Path pathAbsolute;
    final Path pathRelative;

    report.append("<div class=\"section\">");

    report.append("<h2 id=\"").append(getClass().getSimpleName()).append("_histogram\">Actions/turn</h2>");

    // The path is absent when the first replay failed, and empty when the image was not saved.
    final Object histogramPath = config.get(TURN_HISTOGRAM);
    // Without a usable path the heading and footnote are still written, just with no image.
    if ( histogramPath != null && ! histogramPath.toString().isEmpty() )
    {
      pathBase = Paths.get(parent.reportFile.getParent());
      pathAbsolute = Paths.get(histogramPath.toString());
      pathRelative = pathBase.relativize(pathAbsolute);
      report.append("<img src=\"").append(pathRelative.toString()).append("\">");
    }

    report.append("<p class=\"footnote\">Table: branching factor per turn.</p>");
    report.append("</div>");
  }


  /**
   * @return True if the current config is not fit for purpose, and the data therein requires update.
   */
  @Override
  protected boolean updateRequired()
  {
    if ( ! config.containsKey(RECORD_COUNT) ) return true;
    // For example, a stored count of 10 with 12 loglines now present returns true.
    final int oldCount = ((Number)config.get(RECORD_COUNT)).intValue();
    if ( oldCount < parent.getLoglines().size())  return true;

    return false;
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
  public void setParams(final Map<String, Object> params)
  {
    // Ignore
  }

  @Override
  public Map<String, Object> params()
  {
    return new HashMap<>();
  }

  /**
   * Perform the calculation, and save the result to the config object.
   * This is called prior to formatting operations.
   */
  @Override
  protected void doCalculations(final WorkerListener listener)
  {
    final int maxGameLength = DomainUtils.maxGameLength(dw.initialState(),1000);
    final int[] movesPerTurn = new int[maxGameLength];
    final Color[] playerColour = new Color[maxGameLength];
    final Map<Fields, Object> gameInfo = parent.getLoglines().get(parent.getLoglines().size()-1);

    try
    {
      // The cast requires a Long; any other type throws ClassCastException, which the catch below
      // handles along with every other failure.
      final long seed = (Long)gameInfo.get(Fields.Seed);
      final int[] history = (int[])gameInfo.get(Fields.Moves);
      final Domain dom = dw.newInstance(seed);

      listener.startWork(history.length);
      listener.reportProgress("Actions per turn analysis");

      for (final int mv : history) 
      {
        // Both arrays are indexed by historyCount before the move is applied, so entry i holds the
        // branching factor and owner colour at turn i.
        final int numActions = dom.numActions();
        movesPerTurn[dom.historyCount()] += numActions;
        playerColour[dom.historyCount()] = Colours.inferPlayerColour(dom.getOwner(), dom.getOwnerName()).getColour();
        dom.applyNthAction(mv);
        listener.startWork(dom.historyCount());
      }

      // Setting an empty value first clears any path loaded from an earlier JSON file, so a failed
      // save leaves no stale link.
      config.put(TURN_HISTOGRAM, "");
      // Copies trim both arrays to the turns actually played, which is also the number of columns
      // drawn.
      File histogram = saveHistogram(Arrays.copyOf(movesPerTurn, dom.historyCount()),
              Arrays.copyOf(playerColour, dom.historyCount()));
      config.put(TURN_HISTOGRAM, histogram.getAbsolutePath());
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * For w=1200, h=300 and 40 values: m=12, colWidth=29, width=1160; a value of 15 with max 30
   * gives colHeight 276*15/30=138 and a top at y=150.
   */
  private static BufferedImage simpleHistogram(final int w, final int h, final int[] values, final Color[] colours )
  {
    final int m = w /100;
    final int colWidth = (w-m-m)/values.length;
    final int width = colWidth * values.length;
    int max = 1;

    for ( int midx=0; midx<values.length; midx++)
    {
      max = Math.max( max, values[midx]);
    }

    final BufferedImage bi = new BufferedImage(width+m+m, h, BufferedImage.TYPE_INT_ARGB);
    final Graphics2D g2d = bi.createGraphics();
    g2d.setColor(Colours.SILVER.getColour());
    g2d.fillRect(0, 0, bi.getWidth(), bi.getHeight());

    final BufferedImage zero = ImageProcessing.trim(FontUtilities.createTextImage("0", 0.7, Color.BLACK, m * 2, m*2));
    // The top label gets a box of 4m rather than 2m, leaving room for multi-digit maxima.
    final BufferedImage top = ImageProcessing.trim(FontUtilities.createTextImage(""+max, 0.7, Color.BLACK, m * 4, m*2));
    g2d.drawImage( zero, 0, h-m-zero.getHeight()/2, null);
    g2d.drawImage( top, 0, m-top.getHeight()/2, null);

    for ( int midx=0; midx<values.length; midx++)
    {
      // Draw one outlined column per turn
      final int x = m + colWidth * midx;
      final int colHeight = (h-m-m) * values[midx]/max;
      final int y = Math.round(bi.getHeight() - m - colHeight);
      g2d.setColor(colours[midx]);
      g2d.fillRect(x, y, colWidth, colHeight);
      g2d.setColor(Colours.BLACK.getColour());
      // The outline is drawn after the fill so it stays visible over the player colour.
      g2d.drawRect(x, y, colWidth, colHeight);
    }

    g2d.dispose();

    return bi;
  }

  /**
   * Writes into the same folder as this stat's JSON file, with a "branches_" prefix before the
   * sanitised domain name.
   */
  private File saveHistogram(final int[] branches, final Color[] colours) throws IOException 
  {
    final BufferedImage bi = simpleHistogram( 1200, 300, branches, colours );
    final File folder = reportFile.getParentFile();
    if ( ! folder.exists() )  folder.mkdirs();
    final File imgFile = new File(folder,
            "branches_" + FileUtils.sanitiseFileName(dw.domain().name()) + ".png");
    // Save the image to a file and return it
    ImageIO.write(bi, "png", imgFile);
    return imgFile;
  }

  @Override
  public boolean isGameConsumer()
  {
    return true;
  }
}

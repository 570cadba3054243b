/*
 * Replays the most recent logged game from its seed, counts at each turn how many legal actions
 * fall into each display category, and draws those counts as a stacked bar chart saved as a PNG
 * beside this stat's JSON file. doCalculations fills six per-turn count arrays and hands them to
 * simpleHistogram. It stores the image path in the shared config map under the histogram key, and
 * paragraph writes the HTML section only when that key is present. updateRequired always returns
 * true, so the base class calculate reruns the replay on every call.
 */
package aiai.analysis.statistics.report;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class ActionInstanceAnalysis extends BaseGameStat
{
  private static final String HISTOGRAM = "histogram";
  /**
   * Indexed by the position of each stat array in the simpleHistogram call (adds, removes,
   * translates, passes, swaps, other), so it needs at least as many entries as arrays passed.
   */
  private static final Color[] COLOURS = {Colours.BLUE.getColour(), Colours.RED.getColour(),
          Colours.BLACK.getColour(), Colours.WHITE.getColour(),
          Colours.PURPLE.getColour(), Colours.TURDLY.getColour()};


  public ActionInstanceAnalysis(final DomainWrapper dw, final GameReport parent) throws IOException, JSONParserException
  {
    super(dw, parent);
  }

  @Override
  protected void doCalculations(final WorkerListener listener)
  {
    // Each count array has one slot per turn index, sized by DomainUtils.maxGameLength of the
    // initial state with 1000 passed as its second argument.
    final int maxGameLength = DomainUtils.maxGameLength(dw.initialState(),1000);
    int[] adds = new int[maxGameLength];
    int[] removes = new int[maxGameLength];
    int[] translates = new int[maxGameLength];
    int[] passes = new int[maxGameLength];
    int[] swaps = new int[maxGameLength];
    int[] other = new int[maxGameLength];

    // Slot 0 is filled separately because players are numbered from 1 up to numAgents.
    final Color[] playerColours = new Color[dw.domain().numAgents()+1];
    playerColours[0] = Colours.TURDLY.getColour();
    for ( int who=1; who<=dw.domain().numAgents(); who++)
    {
      playerColours[who] = Colours.inferPlayerColour(who, dw.domain().getPlayerName(who)).getColour();
    }

    final List<Map<Fields, Object>> loglines = parent.getLoglines();
    // Only the last logline is analysed: Moves holds the recorded action indices, and Seed
    // recreates the same domain instance so that those indices select the same actions on replay.
    final Map<Fields, Object> gameInfo = loglines.get(loglines.size()-1);
    final int[] history = (int[])gameInfo.get(Fields.Moves);
    final Domain dom = dw.newInstance( ((Number)gameInfo.get(Fields.Seed)).longValue());

    // Actions are generated before the recorded move is applied, so each turn's counts describe
    // the options available at that position; midx advances only after the move.
    for ( int midx=0; midx<history.length; )
    {
      final List<? extends ActionInstance> actions = dom.generateActions();

      for ( final ActionInstance ai : actions )
      {
        final ActionDisplayType adt = ai.displayType();
        // Each generated action is counted exactly once; any display type other than the five
        // listed goes into other.
        switch ( adt )
        {
          case ADD -> adds[midx]++;
          case REMOVE -> removes[midx]++;
          case TRANSLATE -> translates[midx]++;
          case SWAP_SIDES -> swaps[midx]++;
          case PASS -> passes[midx]++;
          default -> other[midx]++;
        }
      }

      dom.applyNthAction(history[midx]);
      midx++;
    }

    try
    {
      // dom.historyCount() after the replay is the column count, so only that many leading entries
      // of each array are drawn.
      final BufferedImage bi = simpleHistogram( 1200, 300, dom.historyCount(), adds, removes, translates, passes, swaps, other );
      final File folder = reportFile.getParentFile();
      if ( ! folder.exists() )  folder.mkdirs();
      final File imgFile = new File(folder,
              FileUtils.sanitiseFileName(dw.domain().name()) + "_owner_counts.png");
      // Save the image to a file and register it in the report
      ImageIO.write(bi, "png", imgFile);
      // The absolute path persists because the base class serialises config to JSON after
      // doCalculations returns.
      config.put(HISTOGRAM, imgFile.toString());
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

  }


  /**
   * Margin m is w/100; for w=1200, h=300 and count=50: m=12, colWidth=(1200-24)/50=23, width=1150,
   * a 1174-pixel-wide image with a 276-pixel plot height.
   */
  private static BufferedImage simpleHistogram(final int w, final int h, final int count, final int[]... stats )
  {
    final int m = w /100;
    final int colWidth = (w-m-m)/count;
    final int width = colWidth * count;
    final int height = h-m-m;
    final BufferedImage bi = new BufferedImage(width+m+m, h, BufferedImage.TYPE_INT_ARGB);
    final Graphics2D g2d = bi.createGraphics();
    g2d.setColor(Colours.SILVER.getColour());
    g2d.fillRect(0, 0, bi.getWidth(), bi.getHeight());

    // Starting at 1 keeps the later divisions by max defined when every column total is zero.
    int max = 1;
    for ( int midx=0; midx<count; midx++)
    {
      int sum = 0;
      for ( int i=0; i<stats.length; i++)
      {
        sum += stats[i][midx];
      }
      max = Math.max(max, sum);
    }

    // Axis labels for 0 and the tallest total are drawn at the left margin, vertically centred on
    // the bottom and top plot edges.
    final BufferedImage zero = ImageProcessing.trim(FontUtilities.createTextImage("0", 0.7, Color.BLACK, m * 2, m*2));
    final BufferedImage top = ImageProcessing.trim(FontUtilities.createTextImage(""+max, 0.7, Color.BLACK, m * 2, m*2));
    g2d.drawImage( zero, 0, h-m-zero.getHeight()/2, null);
    g2d.drawImage( top, 0, m-top.getHeight()/2, null);
    g2d.setStroke(new BasicStroke(4.0f));

    for ( int midx=0; midx<count; midx++)
    {
      final int x1 = m + colWidth * midx; // Inclusive
      final int x2 = m + colWidth * (midx+1)-1; // Exclusive
      int sum = 0;

      for ( int sidx=0; sidx<stats.length; sidx++)
      {
        // Segments stack upward: with height 276, max 20, and stats 5 then 3, the first spans y
        // 219 to 288, and the second spans y 178 to 219 (276*8/20 rounds down to 110).
        int y1 = h - m - height * sum / max;
        sum += stats[sidx][midx];
        final int y2 = h - m - height * sum / max;
        g2d.setColor(COLOURS[sidx]);
        // The width x2-x1 is colWidth-1, leaving a one-pixel gap between columns.
        g2d.fillRect(x1, y2, x2-x1, y1-y2);
      }
    }

    g2d.dispose();

    return bi;
  }

  @Override
  public Map<String,Object> params()
  {
    return new HashMap<>();
  }

  @Override
  public void setParams( final Map<String, Object> params)
  {
    // Ignore
  }

  @Override
  public void htmlTableOfContents(final StringBuilder sb)
  {
    sb.append("<li><a href=\"#").append(getClass().getSimpleName()).append("\">Action Types per Turn</a></li>");
  }

  @Override
  public void paragraph(final StringBuilder report)
  {
    if ( config.containsKey(HISTOGRAM) )
    {
      final Path pathBase;
      final Path pathAbsolute;
      final Path pathRelative;

      report.append("<div class=\"section\">");

      // The image path is made relative to the parent report's folder so the img link resolves
      // from the HTML file.
      pathBase = Paths.get(parent.reportFile.getParent());
      pathAbsolute = Paths.get(config.get(HISTOGRAM).toString());
      pathRelative = pathBase.relativize(pathAbsolute);

      report.append("<h2 id=\"").append(getClass().getSimpleName()).append("\">Action Types per Turn</h2>");
      report.append("<img src=\"").append(pathRelative.toString()).append("\">");

      report.append("<p>This chart is based on a single playout, and gives a feel for the types of moves available ");
      report.append("over the course of a game.</p>");
      report.append("<p>Red: removal, Black: move, Blue: Add, Grey: pass, ");
      report.append("Purple: swap sides, Brown: other.</p>");
      report.append("</div>");
    }
  }


  @Override
  protected boolean updateRequired()
  {
    return true;
  }

  @Override
  protected List<String> results()
  {
    // With an empty list, the base class emits a single empty table cell and a lone comma in CSV.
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
  public boolean isGameConsumer()
  {
    return true;
  }
}

package aiai.analysis.statistics.report;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONParserException;
import aiai.core.utility.json.JSONUtilities;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Base class for game statistics.
 * Calculated values are kept in the config structure, which is loaded from and saved to
 * a JSON file per domain.
 */
public abstract class BaseGameStat implements GameStat
{
  private static final String COMMA = ",";
  private static final String CELL_END = "</td>";
  private static final String CELL_START = "<td>";

  final File reportFile;
  final Map<String,Object> config;
  final DomainWrapper dw;
  final GameReport parent;

  public BaseGameStat(final DomainWrapper dw, final GameReport parent) throws IOException, JSONParserException
  {
    this.dw = dw;
    this.parent = parent;
    final String baseFolder = FileUtils.getAppLocation();
    final File base = new File(baseFolder);
    // One folder per subclass and one JSON file per domain inside it, so each statistic keeps its
    // own results.
    final File folder = new File(base, "analysis/reports/stats/"+getClass().getSimpleName());
    if ( ! folder.exists() )
      folder.mkdirs();
    reportFile = new File(folder, FileUtils.sanitiseFileName(dw.domain().name()) + ".json");
    System.out.println("File: " + reportFile);
    // Reusing the saved config lets updateRequired() decide whether the stored results still hold.
    if ( reportFile.exists() )
    {
      final String mglDefinitionString = FileUtils.loadResFile(reportFile.toString());
      config = JSONUtilities.stringToMap(mglDefinitionString);
    }
    else
    {
      config = new HashMap<>();
    }
  }

  @Override
  public void calculate( final WorkerListener listener, boolean forceUpdate)
  {
    // If the config does not exist - with the results we need -
    // or if an update is required, do the calculations.
    // Serialise the result back to the file.
    boolean update = forceUpdate;
    // A missing file always forces a calculation.
    update |= !reportFile.exists();
    update |= updateRequired();
    if ( update )
    {
      doCalculations(listener);
      // The whole config is written even if doCalculations caught an error and stored nothing new.
      final String result = JSONUtilities.objectToString(config);
      try (final PrintWriter out = new PrintWriter(reportFile)) {
        out.print(result);
        out.flush();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    else
    {
      System.out.println(getClass().getSimpleName() + " for " + dw.domain().name() + " does not need updated stats");
    }
  }

  /**
   * Perform the calculation, and save the result to the config object.
   * This is called prior to formatting operations.
   */
  protected abstract void doCalculations( final WorkerListener listener);

  /**
   * @return True if the current config is not fit for purpose, and the data therein requires update.
   */
  protected abstract boolean updateRequired();

  protected abstract List<String> results();

  protected abstract List<String> headers();

  @Override
  public void tableCells(final StringBuilder report)
  {
    report.append(CELL_START);
    // E.g. results "a","b" give "<td>a</td><td>b</td>". An empty list still gives one empty cell.
    report.append(results().stream().collect(Collectors.joining(CELL_END+CELL_START)));
    report.append(CELL_END);
  }

  @Override
  public void tableHeaders(final StringBuilder report)
  {
    report.append(CELL_START);
    report.append(headers().stream().collect(Collectors.joining(CELL_END+CELL_START)));
    report.append(CELL_END);
  }

  @Override
  public void csvCells(final StringBuilder report)
  {
    report.append(results().stream().collect(Collectors.joining(COMMA)));
    // The trailing comma lets the next statistic's cells follow directly on the same row.
    report.append(COMMA);
  }

  @Override
  public void csvHeaders(final StringBuilder report)
  {
    report.append(headers().stream().collect(Collectors.joining(COMMA)));
    // Ends with a comma like csvCells, so the headers line up with the cells.
    report.append(COMMA);
  }
}

/*
 * Builds an HTML table of every valid game whose configuration has a bgg_url, ordered by rating.
 * For each file it loads a default test DomainWrapper and computes its GeekInfo section. The
 * column headers come from the first game that gets that far, and each rating from the first CSV
 * cell of that section. Rows are sorted, ranked from 1, written with the shared style sheet and
 * opened in the desktop browser. A game that throws is printed and skipped; a stop request ends
 * the scan early, but the rows gathered so far are still written.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.analysis.statistics.report.GameReport;
import aiai.analysis.statistics.report.GeekInfo;
import aiai.analysis.utility.Formatting;
import aiai.analysis.utility.TestUtilities;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.awt.Desktop;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ranks the games that have a BoardGameGeek entry by their BGG rating (the GeekInfo report
 * section, fetched once per game and then kept), writes the table to
 * analysis/reports/BGGRankedGames.html and opens it.
 */
public class BGGRankedGamesOption extends BackgroundReportTask
{
    @Override
    public String displayName()
    {
        return "BGG Ranked Games...";
    }

    @Override
    public char mnemonic()
    {
        return 0;
    }

    @Override
    public OptionAccessType accessLevel()
    {
        return OptionAccessType.GAME_DEV;
    }

    /**
     * Pairs the sort key with the finished HTML cells, so sorting needs no reparsing.
     */
    private static final class Row
    {
        final double rating;
        final String html;

        Row(double rating, String html)
        {
            this.rating = rating;
            this.html = html;
        }
    }

    @Override
    public String doTheWork(SwingWorkerListener listener) throws Exception
    {
        List<String> files = FileUtils.findMatchingFiles("mgl", "mgl");
        List<Row> rows = new ArrayList<>();
        // Stays null until a game reaches the headers step; if none does, the header row holds
        // only Rank and Game.
        String headers = null;
        listener.startWork(files.size());
        int progress = 0;
        for (String file : files)
        {
            // Every file counts toward progress, skipped ones included, so the reported values run
            // from 0 to files.size()-1.
            listener.reportProgress(progress++);
            if (listener.isStopRequested()) break;
            if (!TestUtilities.isValid(file)) continue;
            try
            {
                DomainWrapper dw = DomainWrapper.defaultForTesting(file);
                String bggUrl = JSONUtilities.findString(dw.domConfig(), "bgg_url", "");
                // Games without a BGG link are left out of the table.
                if (bggUrl.isEmpty()) continue;
                listener.reportProgress(dw.domain().name());
                GeekInfo stat = new GeekInfo(dw, new GameReport(dw));
                stat.calculate(listener, false);
                if (headers == null)
                {
                    StringBuilder sb = new StringBuilder();
                    stat.tableHeaders(sb);
                    headers = sb.toString();
                }
                StringBuilder csv = new StringBuilder();
                stat.csvCells(csv);
                double rating;
                try
                {
                    // The rating is the first comma-separated cell: "7.4,1234" gives 7.4, while an
                    // empty or text cell throws and becomes NaN.
                    rating = Double.parseDouble(csv.toString().split(",")[0]);
                }
                catch (NumberFormatException e)
                {
                    rating = Double.NaN;
                }
                StringBuilder row = new StringBuilder();
                // The game name links to its BGG page and sits in a th cell under the Game header.
                row.append("<th><a href=\"").append(bggUrl).append("\">").append(dw.domain().name()).append("</a></th>");
                stat.tableCells(row);
                rows.add(new Row(rating, row.toString()));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        listener.endWork("");

        // Best rated first; games without a rating last.
        rows.sort((a, b) -> Double.compare(Double.isNaN(b.rating) ? -1 : b.rating, Double.isNaN(a.rating) ? -1 : a.rating));
        // Rows are already sorted here: NaN ratings were compared as -1, so unrated games come
        // after every game rated above -1, for example 7.2, then 6.8, then an unrated one.
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html lang=\"en\"><html><header><meta charset=\"UTF-8\"><title>BGG Ranked Games</title>");
        sb.append(Formatting.styleSheet());
        sb.append("</header><body><h1>Games Ranked by BoardGameGeek Rating</h1>");
        sb.append("<table class=\"wide_report\"><tr><th>Rank</th><th>Game</th>").append(headers == null ? "" : headers).append("</tr>");
        // Rank is the position after sorting, starting at 1, so tied ratings still get consecutive
        // ranks.
        int rank = 1;
        for (Row row : rows)
            sb.append("<tr><td>").append(rank++).append("</td>").append(row.html).append("</tr>");
        sb.append("</table></body></html>");

        File folder = new File(FileUtils.getAppLocation(), "analysis/reports/");
        // mkdirs() also creates any missing parent folders.
        if (!folder.exists()) folder.mkdirs();
        File reportFile = new File(folder, "BGGRankedGames.html");
        // Files.write with a list of lines uses UTF-8, matching the meta charset, and replaces any
        // earlier report.
        Files.write(reportFile.toPath(), Collections.singletonList(sb.toString()));
        Desktop.getDesktop().browse(reportFile.toURI());
        return "";
    }
}

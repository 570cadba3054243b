/*
 * Collects the Kolmogorov complexity estimate of each valid game file into a single HTML table.
 * Each game is loaded with testing defaults, and its KolmogorovComplexityInfo is calculated
 * against a fresh GameReport. The first game that calculates successfully also supplies the column
 * headers, and every successful game adds one row of cells. The page is assembled after the loop,
 * then written and opened in the desktop browser.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.analysis.statistics.report.GameReport;
import aiai.analysis.statistics.report.KolmogorovComplexityInfo;
import aiai.analysis.utility.Formatting;
import aiai.analysis.utility.TestUtilities;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.awt.Desktop;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * Estimates the Kolmogorov complexity of every game (the KolmogorovComplexityInfo report
 * section), writes them as one table to analysis/reports/KolmogorovComplexity.html and opens it.
 */
public class KComplexityStatsOption extends BackgroundReportTask
{
    @Override
    public String displayName()
    {
        return "Kolmogorov Complexity (all games)...";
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

    @Override
    public String doTheWork(SwingWorkerListener listener) throws Exception
    {
        List<String> files = FileUtils.findMatchingFiles("mgl", "mgl");
        StringBuilder rows = new StringBuilder();
        // Stays null until some game gets through calculate; if none does, the table has only the
        // Game header.
        String headers = null;
        listener.startWork(files.size());
        int progress = 0;
        for (String file : files)
        {
            // Progress advances before the stop and validity checks, so skipped files still count.
            listener.reportProgress(progress++);
            if (listener.isStopRequested()) break;
            if (!TestUtilities.isValid(file)) continue;
            try
            {
                // A failure while loading or calculating this game is printed, and that game gets
                // no row.
                DomainWrapper dw = DomainWrapper.defaultForTesting(file);
                KolmogorovComplexityInfo stat = new KolmogorovComplexityInfo(dw, new GameReport(dw));
                stat.calculate(listener, true);
                if (headers == null)
                {
                    StringBuilder sb = new StringBuilder();
                    stat.tableHeaders(sb);
                    headers = sb.toString();
                }
                // Each row starts with the game's name, followed by the cells that tableCells
                // writes for this game.
                rows.append("<tr><th>").append(dw.domain().name()).append("</th>");
                stat.tableCells(rows);
                rows.append("</tr>");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        listener.endWork("");

        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html lang=\"en\"><html><header><meta charset=\"UTF-8\"><title>Kolmogorov Complexity</title>");
        sb.append(Formatting.styleSheet());
        sb.append("</header><body><h1>Kolmogorov Complexity Estimates</h1>");
        sb.append("<table class=\"wide_report\"><tr><th>Game</th>").append(headers == null ? "" : headers).append("</tr>");
        sb.append(rows).append("</table></body></html>");

        File folder = new File(FileUtils.getAppLocation(), "analysis/reports/");
        if (!folder.exists()) folder.mkdirs();
        File reportFile = new File(folder, "KolmogorovComplexity.html");
        // The page is written as one line, replacing any earlier KolmogorovComplexity.html.
        Files.write(reportFile.toPath(), Collections.singletonList(sb.toString()));
        Desktop.getDesktop().browse(reportFile.toURI());
        return "";
    }
}

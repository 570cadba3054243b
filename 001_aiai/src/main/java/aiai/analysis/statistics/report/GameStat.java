/*
 * Defines what GameReport calls on every section: calculate prepares results, the paragraph,
 * table, CSV and contents methods append to a shared builder, and params and setParams expose
 * settings.
 */
package aiai.analysis.statistics.report;

import aiai.core.utility.WorkerListener;

import java.io.FileNotFoundException;
import java.util.Map;

/**
 * An object that analyses a game and contributes its sections to a report.
 */
@SuppressWarnings("WeakerAccess")
public interface GameStat
{
    void paragraph(StringBuilder report);

    void tableCells(StringBuilder report);

    void tableHeaders(StringBuilder report);

    void csvCells(StringBuilder report);

    void csvHeaders(StringBuilder report);

    void calculate(WorkerListener listener, boolean forceUpdate) throws FileNotFoundException;

    Map<String, Object> params();

    void setParams(Map<String, Object> params);

    void htmlTableOfContents(StringBuilder sb);

    /**
     * When true, GameReport calculates the section only after trying to bring the game log up to
     * its minimum size.
     */
    boolean isGameConsumer();
}

package aiai.analysis.utility;

/**
 * Shared presentation for the HTML analysis reports. (Not to be confused with search.util.Formatting,
 * which formats search values.)
 */
public final class Formatting
{
    private Formatting()
    {
    }

    /**
     * @return A style element for the report head, covering the classes the report sections use:
     *         description, section (also the table of contents), compact_report, wide_report and footnote.
     */
    public static String styleSheet()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("<style>");
        sb.append("body { font-family: Arial, Helvetica, sans-serif; font-size: 11pt; margin: 1em 2em; }");
        sb.append("h1 { font-size: 18pt; }");
        sb.append("h2 { font-size: 14pt; border-bottom: 1px solid #999999; }");
        sb.append(".description { font-style: italic; }");
        sb.append(".section { margin-bottom: 2em; }");
        sb.append("table.compact_report, table.wide_report { border-collapse: collapse; }");
        sb.append("table.wide_report { width: 100%; }");
        sb.append("table.compact_report th, table.compact_report td, table.wide_report th, table.wide_report td ");
        sb.append("{ border: 1px solid #bbbbbb; padding: 2px 6px; text-align: left; vertical-align: top; }");
        sb.append("th { background-color: #eeeeee; }");
        sb.append(".footnote { font-size: 9pt; color: #555555; }");
        sb.append("dt { font-weight: bold; }");
        sb.append("</style>");
        return sb.toString();
    }
}

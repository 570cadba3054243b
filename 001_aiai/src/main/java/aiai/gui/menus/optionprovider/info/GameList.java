/*
 * Menu task that scans the app's mgl folder in the background and returns an HTML report with one
 * row per game file. For each file it parses the JSON definition and reads name, author and
 * bgg_url from its "detail" section, falling back to the file name when no name is given. Progress
 * is reported to the listener once per file, and a stop request ends the scan early, returning the
 * rows gathered so far.
 */
package aiai.gui.menus.optionprovider.info;

import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.utility.SwingWorkerListener;

import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;

/**
 * Lists the games in the app's mgl folder: name, author, file and BoardGameGeek link, from
 * each definition's "detail".
 */
public class GameList extends BackgroundReportTask {
    @Override
    public String displayName() {
        return "Game List...";
    }

    @Override
    public char mnemonic() {
        return NO_MNEMONIC;
    }

    @Override
    public KeyStroke accelerator() {
        return null;
    }

    @Override
    protected String doTheWork(SwingWorkerListener listener) throws Exception {
        List<String> files = FileUtils.findMatchingFiles("mgl", "mgl");
        // The upper bound is the file count, so the reportProgress(done) calls below run from 1 up
        // to that count.
        listener.startWork(files.size());
        StringBuilder sb = new StringBuilder("<html><body><p>").append(files.size()).append(" game files</p><table>")
                .append("<tr><th align=\"left\">Game</th><th align=\"left\">Author</th><th align=\"left\">File</th></tr>");
        int done = 0;
        for (String file : files) {
            if (listener.isStopRequested())
                break;
            // The default name is the part after the last '/'; with no slash, lastIndexOf gives -1
            // and the whole string is kept, e.g. "mgl/chess.mgl" gives "chess.mgl".
            String name = file.substring(file.lastIndexOf('/') + 1);
            String author = "";
            String bgg = "";
            try {
                Map<String, Object> mgl = JSONUtilities.stringToMap(FileUtils.loadResFile(file));
                Object detail = JSONUtilities.valueForKey(mgl, "detail");
                name = JSONUtilities.findString(detail, "name", name);
                author = JSONUtilities.findString(detail, "author", "");
                bgg = JSONUtilities.findString(detail, "bgg_url", "");
            }
            catch (Exception e) {
                // A file that fails to load or parse still gets a row: it keeps the file-name
                // default and shows the error in the author column.
                author = "(unreadable: " + e.getMessage() + ")";
            }
            sb.append("<tr><td>").append(bgg.isEmpty() ? Accelerators.escape(name) : "<a href=\"" + bgg + "\">" + Accelerators.escape(name) + "</a>")
                    .append("</td><td>").append(Accelerators.escape(author))
                    .append("</td><td>").append(Accelerators.escape(FileUtils.relativeFilename(file))).append("</td></tr>");
            listener.reportProgress(++done);
        }
        // done counts the rows actually written, so after a stop it is less than the file count.
        listener.endWork("Listed " + done + " games");
        return sb.append("</table></body></html>").toString();
    }
}

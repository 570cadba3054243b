/*
 * Builds an opening book from the current game's recorded games. doTheWork first checks that a
 * game log exists and that the game's config does not turn off "useGuctHashing" (it defaults to
 * on). It then calls processGames, which replays each logged game into the shared OpeningTable and
 * exports the table to the game's openings file. If either check fails, the user sees a message
 * box and gets an empty report, and the table is left alone. Progress runs on a 0–300 scale: 100
 * once the log is read, 100–200 across the games, and 300 after export.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.logging.Fields;
import aiai.core.logging.GameLogger;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.awt.Component;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import search.book.openings.OpeningTable;

public class GenerateOpeningsOption extends BackgroundReportTask
{
    @Override
    public String displayName()
    {
        return "Generate Openings...";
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
    protected String doTheWork(SwingWorkerListener listener) throws Exception
    {
        DomainWrapper dw = Context.getDomainWrapper();
              
        File logFile = GameLogger.getLogFile(dw.domain());
        
        if (!logFile.exists())
        {
            JOptionPane.showMessageDialog((Component) Context.get("mainWindow"), "No game records exist - please create some!");
            return "";
        }
        
        if (!JSONUtilities.findBoolean(dw.domConfig(), "useGuctHashing", true))
        {
            JOptionPane.showMessageDialog((Component) Context.get("mainWindow"), "Hashing disabled for this game, no openings available.");
            return "";
        }

        OpeningTable table = Context.getOpenings();
                
        return processGames(listener, table, dw);
    }

    public String processGames(SwingWorkerListener listener, OpeningTable table, DomainWrapper wrapper) throws Exception {
        // This is the depth handed to the table for each game; it is 10 when the config has no
        // "openingDepth".
        int openingDepth = JSONUtilities.findInt(wrapper.domConfig(), "openingDepth", 10);

        int count = 0;
        listener.startWork(300);

        List<Map<Fields, Object>> loglines = GameLogger.readDefaultLog(wrapper);

        {
            listener.reportProgress(100);
            boolean hasRandomStart = DomainUtils.hasRandomSetup(wrapper);
            for (Map<Fields, Object> gameInfo : loglines) {
                try {
                    long seed = (long)gameInfo.get(Fields.Seed);
                    // With a random setup, the start position is rebuilt from the game's logged
                    // seed. Otherwise each game starts from its own deep copy of the fixed initial
                    // state.
                    Domain newDom = hasRandomStart ? wrapper.newInstance(seed) : wrapper.initialState().deepCopy();

                    int[] moves = (int[]) gameInfo.get(Fields.Moves);
                    int[] result = (int[]) gameInfo.get(Fields.Result);

                    table.addPossiblyIncompleteGame(newDom, moves, result, openingDepth);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This uses count before the increment below. With 50 games, the 25th reports 100
                // + 100*24/50 = 148 and the last reports 198. An empty log never enters the loop,
                // so no division by zero occurs.
                listener.reportProgress(100 + 100 * count / loglines.size());
                System.out.println("Processed game " + (count++));
            }
        }
        
        listener.reportProgress(200);
        
        table.exportEntries(wrapper.getOpeningsFile().toString());
        
        listener.reportProgress(300);
        
        listener.endWork("" + loglines.size() + " lines parsed successfully");
        return "Successfully parsed " + count + "games, file: " + wrapper.getOpeningsFile().toString();
    }
}

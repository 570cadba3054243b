package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import search.AlphaBeta;

import springutils.GuiGlobals;

/**
 * Checks that another implementation (.mgl file) of the current game generates the same moves:
 * random games are played on both side by side, and at every position the two lists of moves
 * (by notation) must match. The AI variant also checks that fixed-depth alpha-beta picks the same
 * move in both, or another move of the same value (games with heuristics only).
 */
public class CompareImplementationsOption extends BackgroundReportTask
{
    private static final String NUM_GAMES = "numGames";
    private static final String SEARCH_DEPTH = "searchDepth";

    private final boolean compareAI;

    /**
     * @param compareAI Whether the AI's choice is compared too
     */
    public CompareImplementationsOption(boolean compareAI)
    {
        this.compareAI = compareAI;
    }

    @Override
    public String displayName()
    {
        return compareAI ? "Compare Implementations (AI moves)..." : "Compare Implementations (move lists)...";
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
        DomainWrapper dw = Context.getDomainWrapper();
        JFileChooser chooser = new JFileChooser(new File(FileUtils.getAppLocation(), "mgl"));
        chooser.setDialogTitle("Other implementation of " + dw.domain().name());
        chooser.setFileFilter(new FileNameExtensionFilter("Game definitions (*.mgl)", "mgl"));
        if (chooser.showOpenDialog(GuiGlobals.getDefaultDialogParent()) != JFileChooser.APPROVE_OPTION)
            return null;
        Map<String, Object> params = new HashMap<>();
        params.put(NUM_GAMES, 20);
        if (compareAI) params.put(SEARCH_DEPTH, 3);
        GenericMglEditorDialog settings = new GenericMglEditorDialog(displayName(), params);
        settings.setVisible(true);
        if (settings.isCancelled)
            return null;
        DomainWrapper other = DomainWrapper.defaultForTesting(chooser.getSelectedFile().getPath());
        return compare(dw.initialState(), other.initialState(), JSONUtilities.findInt(params, NUM_GAMES, 20),
                compareAI ? JSONUtilities.findInt(params, SEARCH_DEPTH, 3) : 0, listener);
    }

    /**
     * Plays random games on both implementations side by side.
     *
     * @param a First implementation, initial state
     * @param b Second implementation, initial state
     * @param numGames Games to play
     * @param abDepth Depth of the alpha-beta whose choice is compared; 0 to compare move lists only
     * @return A report: the first difference found, or that none was found
     */
    static String compare(Domain a, Domain b, int numGames, int abDepth, WorkerListener listener)
    {
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        boolean useAI = abDepth > 0 && a.isHeuristic() && b.isHeuristic();
        AlphaBeta abA = new AlphaBeta(), abB = new AlphaBeta();
        if (useAI)
        {
            abA.init(CommonOptionProvider.fixedABDefaults(abDepth));
            abB.init(CommonOptionProvider.fixedABDefaults(abDepth));
        }
        listener.startWork(numGames);
        int positions = 0;
        for (int game = 0; game < numGames && !listener.isStopRequested(); game++)
        {
            Domain da = a.deepCopy(), db = b.deepCopy();
            List<String> played = new ArrayList<>();
            while (true)
            {
                if (da.isTerminal() != db.isTerminal())
                    return difference(game, played, "one implementation's game is over, the other's is not", "", "");
                if (da.isTerminal())
                    break;
                List<String> ma = moves(da), mb = moves(db);
                if (!ma.equals(mb))
                    return difference(game, played, "different moves", ma.toString(), mb.toString());
                positions++;
                if (useAI)
                {
                    try
                    {
                        String ca = abA.search(null, da.deepCopy(), null);
                        String cb = abB.search(null, db.deepCopy(), null);
                        // Another move of the same value is a tie broken another way.
                        if (!ca.equals(cb) && !String.valueOf(abA.stats().get("searchScore")).equals(String.valueOf(abB.stats().get("searchScore"))))
                            return difference(game, played, "alpha-beta chooses differently", ca, cb);
                    }
                    catch (Exception e)
                    {
                        return difference(game, played, "search failed: " + e, "", "");
                    }
                }
                String move = da.actionDescription(rnd.nextInt(da.numActions()));
                DomainUtils.applyAction(da, move);
                DomainUtils.applyAction(db, move);
                played.add(move);
            }
            listener.reportProgress(game + 1);
        }
        listener.endWork("");
        return "<p>No difference found in " + numGames + " games (" + positions + " positions).</p>";
    }

    private static List<String> moves(Domain d)
    {
        List<String> moves = new ArrayList<>();
        for (int n = 0; n < d.numActions(); n++)
            moves.add(d.actionDescription(n));
        Collections.sort(moves);
        return moves;
    }

    private static String difference(int game, List<String> played, String what, String first, String second)
    {
        return "<p>Game " + (game + 1) + ", after " + played + ": " + what + ".</p>"
                + "<table><tr><th>Current game</th><td>" + first + "</td></tr><tr><th>Other implementation</th><td>" + second
                + "</td></tr></table>";
    }
}

package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.util.Map;

/**
 * Tunes the game's heuristic weights one at a time, keeping a doubled or halved weight whenever
 * it beats the current weights.
 */
public class TuneHeuristicOption extends BackgroundReportTask
{
    private static final String PASSES = "passes";

    @Override
    public String displayName()
    {
        return "Tune Heuristics...";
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
        Map<String, Object> params = HeuristicTuning.params();
        params.put(PASSES, 2);
        GenericMglEditorDialog settings = new GenericMglEditorDialog("Heuristic Tuner Parameters", params);
        settings.setVisible(true);
        if (settings.isCancelled)
            return null;
        return HeuristicTuning.tune(Context.getDomainWrapper(), params, JSONUtilities.findInt(params, PASSES, 2), vsOriginal(), listener);
    }

    /** @return true to measure every candidate against the game's original weights, false against the best so far */
    protected boolean vsOriginal()
    {
        return false;
    }
}

/*
 * Lets the user choose AIs to rank against each other on the current game. It builds an editable
 * settings map holding search time, iteration limit, number of rounds and random opening moves,
 * plus one switch per concrete search class, all starting off. It shows this map in a dialog and
 * then hands it to AiRankings.allPlayAllAis. Cancelling returns null, and no ranking runs.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
import aiai.analysis.AiRankings;
import aiai.core.domain.DomainWrapper;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.KeyStroke;

import search.Search;
import search.SearchUtils;

public class RecommendAiOption extends BackgroundReportTask
{
    @Override
    public String displayName()
    {
        return "Recommend AI for current game...";
    }

    @Override
    public char mnemonic()
    {
        return 'R';
    }

    @Override
    public KeyStroke accelerator()
    {
        // The shortcut is derived from the 'R' mnemonic.
        return CommonOptionProvider.osAccelerator2(mnemonic());
    }

    @Override
    public OptionAccessType accessLevel()
    {
        return OptionAccessType.AI_DEV;
    }

    private static final String MAX_SEARCH_SECS = "maxSearchSecs";
    private static final String MAX_ITERATIONS = "maxIterations";
    private static final String NUM_ROUNDS = "NumberOfRounds";
    private static final String RANDOM_MOVES_AT_START = "randomMovesAtStart";

    @Override
    public String doTheWork(SwingWorkerListener listener) throws Exception
    {
        DomainWrapper dw = Context.getDomainWrapper();

        Map<String, Object> mgl = new HashMap<>();
        mgl.put(MAX_SEARCH_SECS, 1.0);
        // The iteration limit is set to -1 here, alongside one second of search per move.
        mgl.put(MAX_ITERATIONS, -1);
        mgl.put(NUM_ROUNDS, 1);
        mgl.put(RANDOM_MOVES_AT_START, 4);

        // Any simple class name listed here would be left out of the dialog. The set is empty, so
        // every concrete search is offered.
        Set<String> forbidden = new HashSet<>(Arrays.asList(new String[]{  }));
        List<Class<? extends Search>> searchClasses = SearchUtils.listAllSearches();
        for (Class<? extends Search> s : searchClasses)
        {
            // Abstract classes are skipped because they cannot be instantiated.
            if (!Modifier.isAbstract(s.getModifiers()) && !forbidden.contains(s.getSimpleName()))
            {
                // Each entry is keyed by canonical class name, so every search appears as its own
                // switch and starts off.
                mgl.put(s.getCanonicalName(), Boolean.FALSE);
            }
        }

        GenericMglEditorDialog settings = new GenericMglEditorDialog("Choose AIs", mgl);
        settings.setVisible(true);

        if (settings.isCancelled)
        {
            return null;
        }

        return AiRankings.allPlayAllAis(dw, listener, mgl);
    }
}

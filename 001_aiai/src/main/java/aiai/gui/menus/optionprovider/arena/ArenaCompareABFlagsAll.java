/*
 * Adds a menu entry that compares a bare alpha-beta baseline against a set of variants in an arena
 * view. After the user confirms the arena settings, it assembles a control AlphaBeta with every
 * listed flag off, a default AlphaBeta, MobileAlphaBeta and Negamax. It then adds one
 * FullAlphaBeta per flag row with only that row's flags on. The work runs as a background action,
 * and the returned report is empty whether the run finishes, is cancelled or throws.
 */
package aiai.gui.menus.optionprovider.arena;

import aiai.Context;
import aiai.analysis.arena.ArenaView;
import aiai.analysis.arena.SearchRef;
import aiai.core.domain.DomainWrapper;
import aiai.gui.utility.Workers;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import search.AlphaBeta;
import search.FullAlphaBeta;
import search.MobileAlphaBeta;
import search.Negamax;

public class ArenaCompareABFlagsAll extends ArenaOptionProvider
{
    /**
     * Each row holds the parameter key to switch on, the label shown for that search, and an
     * optional second key switched on alongside it (or null). "fullOrdering" appears twice: one
     * row gives a search with it alone, and the other gives a search with useAbsoluteScoreOrdering
     * as well.
     */
    public static final String [][] ALL_BOOLEAN_FLAGS = new String[][]{
            { "useGameOrder", "Move order from game?", null },
            { "useQuintessence", "Quintessence?", null },
            { "useNullMove", "Null moves?", null },
            { "useCountermoves", "Best response (position)?", null },
            { "failFast", "Fail fast (best move)?", null },
            { "useKillers", "Killer moves?", null },
            { "overkill", "Fail fast (killers)?", "useKillers" },
            { "useMoveCounters", "Best response (last move)?", null },
            { "useHistory", "Butterflies?", null },
            { "useHistoryOrder", "Order moves by butterflies?", "useHistory" },
            { "useAllPv", "Prioritise all PV moves?", null },
            { "prePVpass", "Pre-search with PV?", null },
            { "useWindowing", "Perform narrow search before main search?", null },
            { "useLMR", "Late move reduction?", null },
            { "useBounds", "Use bounds from sibling searches?", null },
            { "useScout", "Shallow search to refine heuristics?", null },
            { "useIID", "Internal iterative deepening?", null },
            { "useETC", "Enhanced Transposition Cutoffs?", null },
            { "fullOrdering", "Order moves by heuristics?", null },
            { "useAbsoluteScoreOrdering", "Order moves by absolute score?", null },
            { "fullOrdering", "Order moves by heuristics+absolute?", "useAbsoluteScoreOrdering" }
    };

    @Override
    public String displayName()
    {
        return "Graph αβ ALL options";
    }
    
    @Override
    public char mnemonic()
    {
        return 0;
    }
    
    @Override
    public ActionListener toListener()
    {
        return toListener(displayName(), new Workers.BackgroundAction()
        {
            @Override
            public String doAction(PropertyChangeListener listener)
            {
                String result = "";
                try 
                {
                    DomainWrapper dw = Context.getDomainWrapper();
                    // These are the starting values offered in the settings dialog: one second per
                    // move, depth -1, quiet output, and early exit both on score and on time.
                    Map<String, Object> extras = new HashMap<>();
                    extras.put("maxSearchSecs", 1.0);
                    extras.put("quietMode", Boolean.TRUE);
                    extras.put("searchDepth", -1);
                    extras.put("exitEarlyOnScore", Boolean.TRUE);
                    extras.put("exitEarlyOnTime", Boolean.TRUE);

                    Map<String, Object> params = requestArenaViewParams(extras);
                    // Null means the dialog was dismissed, so nothing is run.
                    if (params == null)
                    {
                        return result;
                    }

                    // Only these five keys are copied back from the user's choices and applied to
                    // every search. The full params map goes to ArenaView separately.
                    extras.put("maxSearchSecs", params.get("maxSearchSecs"));
                    extras.put("quietMode", params.get("quietMode"));
                    extras.put("searchDepth", params.get("searchDepth"));
                    extras.put("exitEarlyOnScore", params.get("exitEarlyOnScore"));
                    extras.put("exitEarlyOnTime", params.get("exitEarlyOnTime"));

                    List<SearchRef> searches = new ArrayList<>();

                    Map<String, Object> controlParams = new AlphaBeta().defaults();
                    controlParams.putAll(extras);
                    // The control turns off every listed flag after the shared settings are
                    // applied, making it the bare search that the variants are measured against.
                    for (String[] f : ArenaCompareABFlagsAll.ALL_BOOLEAN_FLAGS)
                    {
                        controlParams.put(f[0], Boolean.FALSE);
                    }
                    searches.add(new SearchRef(AlphaBeta.class.getName(), controlParams, "Control AB"));

                    Map<String, Object> defaultParams = new AlphaBeta().defaults();
                    defaultParams.putAll(extras);
                    // This search is left at its class defaults to show how the stock
                    // configuration performs.
                    searches.add(new SearchRef(AlphaBeta.class.getName(), defaultParams, "Default AB"));

                    Map<String, Object> mobileParams = new MobileAlphaBeta().defaults();
                    mobileParams.putAll(extras);
                    searches.add(new SearchRef(MobileAlphaBeta.class.getName(), mobileParams, "Mobile AB"));

                    Map<String, Object> negamaxParams = new Negamax().defaults();
                    negamaxParams.putAll(extras);
                    searches.add(new SearchRef(Negamax.class.getName(), negamaxParams, "Negamax"));

                    for (String[] flag : ArenaCompareABFlagsAll.ALL_BOOLEAN_FLAGS)
                    {
                        // A fresh defaults map per row keeps one variant's switches from carrying
                        // into the next.
                        Map<String, Object> fullParams = new FullAlphaBeta().defaults();
                        fullParams.putAll(extras);
                        // Clearing every flag first means each variant has only its own row's keys
                        // on. With 21 rows, 25 searches reach the arena in all.
                        for (String[] f : ArenaCompareABFlagsAll.ALL_BOOLEAN_FLAGS)
                        {
                            fullParams.put(f[0], Boolean.FALSE);
                        }
                        fullParams.put(flag[0], Boolean.TRUE);
                        if (flag[2] != null) fullParams.put(flag[2], Boolean.TRUE);

                        searches.add(new SearchRef(FullAlphaBeta.class.getName(), fullParams, flag[1]));
                    }

                    ArenaView av = new ArenaView(params, searches, new String [] {"."}, dw);
                    av.showTests();

                }
                catch (Exception e1) 
                {
                    // Exceptions are only printed; the action still returns the empty result.
                    e1.printStackTrace();
                }
                return result;
            }
        });
    }
}

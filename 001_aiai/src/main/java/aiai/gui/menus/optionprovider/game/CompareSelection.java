/*
 * Builds a timed arena in which GUCT plays against itself once per node selection method, so the
 * methods can be compared on the game now loaded. The user supplies the arena parameters first.
 * Each method then becomes a SearchRef whose configuration is GUCT's defaults with only the method
 * changed. An ArenaView runs and shows the tests, all inside a background action.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.analysis.arena.ArenaView;
import aiai.analysis.arena.SearchRef;
import aiai.core.domain.DomainWrapper;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.menus.optionprovider.arena.ArenaOptionProvider;
import aiai.gui.utility.Workers;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import search.GUCT;

/**
 * Arena comparing GUCT's node selection methods on the current game: one team per method, the
 * first method being the reference.
 */
public class CompareSelection extends ArenaOptionProvider
{
    @Override
    public String displayName()
    {
        return "Graph GUCT Node Selection Methods...";
    }

    @Override
    public char mnemonic()
    {
        return 0;
    }

    @Override
    public OptionAccessType accessLevel()
    {
        return OptionAccessType.AI_DEV;
    }

    @Override
    public ActionListener toListener()
    {
        return toListener(displayName(), new Workers.BackgroundAction()
        {
            @Override
            public String doAction(PropertyChangeListener listener)
            {
                try
                {
                    DomainWrapper dw = Context.getDomainWrapper();
                    // When no parameters are returned, the action ends here with an empty result
                    // and no arena is built.
                    Map<String, Object> params = requestTimedArenaViewParams();
                    if (params == null)
                        return "";

                    List<SearchRef> searches = new ArrayList<>();
                    // values() gives the methods in declaration order, so the first declared
                    // method becomes the first team. Each method gets its own fresh defaults map,
                    // so the value put below never reaches another team's configuration.
                    for (GUCT.NodeSelectionMethod method : GUCT.NodeSelectionMethod.values())
                    {
                        Map<String, Object> config = new GUCT().defaults();
                        config.put("nodeSelectionMethod", method.toString());
                        // The method's name serves as both the configuration value and the team
                        // label.
                        searches.add(new SearchRef(GUCT.class.getName(), timed(config, params), method.toString()));
                    }
                    ArenaView av = new ArenaView(params, searches, new String[]{ "." }, dw);
                    av.showTests();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return "";
            }
        });
    }
}

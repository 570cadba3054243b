/*
 * Compares the searches configured by two or more mgl files, each paired with its own game, in an
 * arena view. A dialog collects the files, thread count, think time and depth. For each file, the
 * code loads a test domain wrapper, picks that file's search and parameters, and overrides time,
 * depth and quiet mode. The dialog and setup run inside the action listener, while the arena
 * itself runs in a background worker.
 */
package aiai.gui.menus.optionprovider.arena;

import aiai.analysis.arena.ArenaView;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.gui.dialogue.MglArenaComparison;
import aiai.gui.utility.Workers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.JOptionPane;

import search.AlphaBeta;
import search.GUCT;
import search.Search;
import search.SearchUtils;

import springutils.GuiGlobals;

public class ArenaCompareImplementations2 extends ArenaOptionProvider
{
    @Override
    public String displayName()
    {
        return "Graph (??.mgl vs ??.mgl)";
    }

    @Override
    public char mnemonic()
    {
        return 0;
    }

    @Override
    public ActionListener toListener()
    {
        return new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    MglArenaComparison params = new MglArenaComparison();
                    params.setVisible(true);

                    if (params.isCancelled)
                    {
                        return;
                    }

                    // With fewer than two files there is nothing to compare, so the user is told
                    // and nothing starts.
                    if (params.selectedFiles.size() < 2)
                    {
                        JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Must have at least two files to compare");
                        return;
                    }

                    Map<String, Object> arenaParams = ArenaView.parameters();
                    // Uses the arena defaults, with only the thread count taken from the dialog.
                    arenaParams.put("numThreads", params.numThreads);

                    String [] searchNames = new String[params.selectedFiles.size()];
                    Map [] searchParams = new Map[searchNames.length];

                    String [] domNames = new String[searchNames.length];
                    DomainWrapper [] dws = new DomainWrapper[searchNames.length];

                    for (int i=0; i<searchNames.length; i++)
                    {
                        domNames[i] = FileUtils.relativeFilename(params.selectedFiles.get(i));
                        dws[i] = DomainWrapper.defaultForTesting(domNames[i]);

                        // The search is chosen as follows: the file's recommended search if it
                        // names one, otherwise AlphaBeta for a domain with a heuristic and GUCT
                        // for one without.
                        String sName = dws[i].recommendSearch();
                        if (sName == null || sName.isEmpty())
                        {
                            sName = dws[i].domain().isHeuristic() ? AlphaBeta.class.getCanonicalName() : GUCT.class.getCanonicalName();
                        }
                        System.out.println("Creating instance of " + sName);
                        // The instance supplies the resolved canonical class name and, when
                        // needed, default parameters.
                        Search s = SearchUtils.namedSearch(sName);
                        searchNames[i] = s.getClass().getCanonicalName();
                        // The file's own search config is used when present; the defaults are only
                        // a fallback when it returns null.
                        searchParams[i] = (Map) dws[i].searchConfig();
                        if (searchParams[i] == null)
                        {
                            searchParams[i] = s.defaults();
                        }
                        // These three settings are set the same way for every file, so the
                        // searches differ only in their own configuration and game.
                        searchParams[i].put("maxSearchSecs", params.thinkTime);
                        searchParams[i].put("searchDepth", params.depth);
                        searchParams[i].put("quietMode", Boolean.TRUE);
                    }

                    // The worker title uses the first two names, giving for example "a.mgl vs
                    // b.mgl vs ..." when three or more files are chosen.
                    Workers.BackgroundWorker worker = Workers.getWorker(domNames[0] + " vs " + domNames[1] + (domNames.length > 2 ? " vs ..." : ""));
                    worker.setBackgroundAction(new Workers.BackgroundAction()
                    {
                        @Override
                        public String doAction(PropertyChangeListener listener)
                        {
                            String result = "";
                            try 
                            {
                                ArenaView av = new ArenaView(arenaParams, searchNames, searchParams, searchNames, domNames, dws);
                                av.showTests();

                            }
                            catch (Exception e1) 
                            {
                                // Background errors are printed, and the worker still returns an
                                // empty result.
                                e1.printStackTrace();
                            }
                            return result;
                        }
                    });
                    worker.execute();
                }
                catch (Throwable t)
                {
                    // Any failure during the dialog or setup, including an Error, is printed
                    // rather than propagated from the listener.
                    t.printStackTrace();
                }
            }
        };
    }
}

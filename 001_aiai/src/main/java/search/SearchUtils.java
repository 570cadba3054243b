/*
 * Lists the known Search classes and creates and configures instances of them. namedSearch turns a
 * name into a new instance by scanning listAllSearches. setParams lays time, depth and iteration
 * limits over the search's own defaults and then calls init. listABSearches returns the simple
 * names of searches whose searchTypes include HEURISTIC, leaving out Hybrid.
 */
package search;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import search.meta.DrunkenAI;
import search.meta.TutorialSearchWrapper;
import search.parallel.ParallelAB;
import search.test.Random;

/**
 * Utilities for managing searches
 */
public class SearchUtils {
    /**
     * -1 marks no limit; Negamax, for example, treats a depth or time of zero or less as
     * unlimited.
     */
    public final static Integer DEPTH_UNLIMITED = -1;
    public final static Integer ITERATIONS_UNLIMITED = -1;
    public final static Double TIME_UNLIMITED = -1.0;

    /**
     * @return the list of all searches known to the system, e.g. to run tournaments
     */
    public static List<Class<? extends Search>> listAllSearches()
	{
        // The order matters, because namedSearch returns the first class that matches.
        List<Class<? extends Search>> searches = new ArrayList<>();
	    searches.add(Hybrid.class);
		searches.add(ParallelAB.class);
		searches.add(AlphaBeta.class);
		searches.add(Negamax.class);
		searches.add(GUCT.class);
		searches.add(MTDf.class);
		searches.add(TutorialSearchWrapper.class);
		searches.add(DrunkenAI.class);
		searches.add(MC.class);
		searches.add(UCB.class);
		searches.add(UCT.class);
		searches.add(FullAlphaBeta.class);
		searches.add(MobileAlphaBeta.class);
		searches.add(BanditCaching.class);
		searches.add(LGM.class);
		searches.add(Minimax.class);
		searches.add(TDUCT.class);
		searches.add(GRAVE.class);
		searches.add(Random.class);
        return searches;
    }

    public static Search setParams(Search s, Double time, Integer depth, Integer its) {
        // Only non-null arguments override a default; maxIterations is added even when the
        // search's defaults lack that key.
        Map<String,Object> defaults = s.defaults();
        if (time!=null) {
        	defaults.put("maxSearchSecs",time);
        }
        if (depth!=null) {
            defaults.put("searchDepth",depth);
        }
        if (its!=null) {
            defaults.put("maxIterations",its);
        }
        s.init(defaults);
        return s;
    }

    public static Search setParams(String sName, Double time, Integer depth, Integer its) {

       Search s =  namedSearch(sName);
       return s==null ? null : setParams(s,time,depth,its);
    }

    public static Search namedSearch(String sName) {
        if (sName!=null && !sName.isEmpty()) {
            try {

                // Example: sName = "GUCT"
                for (Class<? extends Search> s:listAllSearches()) {
                    // newInstance needs an accessible no-argument constructor; failures are caught
                    // below.
                    if (s.getSimpleName().equals(sName)) return s.newInstance();

                    // canonical name is the full package embedded too
                    // e.g. search.GUCT
                    if (s.getCanonicalName().equals(sName)) return s.newInstance();
                }
                
                // The fallback matches a case-insensitive suffix of the canonical name. "uct"
                // picks GUCT, because search.guct ends in "uct" and comes before UCT in the list.
                for (Class<? extends Search> s:listAllSearches()) {
                    if (s.getCanonicalName().toLowerCase().endsWith(sName.toLowerCase())) return s.newInstance();
                }

            } catch (Exception e) {
                // After an error the stack trace is printed and the method falls through to return
                // null.
                e.printStackTrace();
            }
        }
        System.out.println("Can't create instance of " + sName);
        return null;
    }

    /**
     * @return a list of all searches that players know how to handle
     */
    public static String[] listABSearches()
    {
        List<String> results = new ArrayList<>();
        for (Class<? extends Search> cs:listAllSearches()) {
            try {
                // Each class is instantiated only to read its searchTypes.
                Search srch = cs.newInstance();

                // don't include hybrid when comparing AB searches

                if (srch.searchTypes().contains(SearchTypes.HEURISTIC) &&
                		!(srch instanceof Hybrid)) {
                    results.add(srch.getClass().getSimpleName());
                }
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return results.toArray(new String[0]);
    }
}

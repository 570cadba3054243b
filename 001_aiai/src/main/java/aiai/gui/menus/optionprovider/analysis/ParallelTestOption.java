/*
 * Measures how parallel alpha-beta compares with single-threaded alpha-beta over a played-out
 * game, and reports the results as an HTML table. At each position, for up to 80 moves from a copy
 * of the initial state, it runs AlphaBeta as the control and then ParallelAB with every thread
 * count from 1 to the number of available processors. Each run records iterations, depth and root
 * score. The control's chosen action is then applied, so every search sees the same line of play.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.text.NumberFormat;
import java.util.Map;

import search.AlphaBeta;
import search.parallel.ParallelAB;

public class ParallelTestOption extends BackgroundReportTask
{
    @Override
    public String displayName()
    {
        return "||el efficiency test...";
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
        Domain dom = dw.initialState().deepCopy();
        AlphaBeta ab = new AlphaBeta();
        ParallelAB ps = new ParallelAB();
        
        Map<String, Object> params = ps.defaults();
        
        int processors = Runtime.getRuntime().availableProcessors();
        
        int maxProcessors = processors;
        
        // There is one row per move; column 0 holds the control's iterations and column p holds
        // the iterations with p threads.
        int [][] results = new int [80][processors+1];
        StringBuilder sb = new StringBuilder();
        sb.append("<TABLE>\n");
        sb.append("<TR>");
        sb.append("<TH>Control (AB)</TH>");
        for (int p=1; p<=maxProcessors; p++)
        {
            sb.append("<TH>");
            sb.append("||el " + p + (p==1 ? "thread</TH>" : "threads</TH>"));
        }
        sb.append("</TR>\n");
        // Progress is counted in moves out of 80. A game that ends earlier stops short of that
        // total.
        listener.startWork(results.length);

        for (int move=0; move<results.length && !dom.isTerminal(); move++)
        {
            sb.append("<TR>");
            // Re-initialised with its defaults each move, so the control always searches with the
            // same settings.
            ab.init(ab.defaults());
            String action = ab.search(null, dom, null);
            results[move][0] = (Integer) ab.stats().get("Iterations");
            Integer depth = (Integer) ab.stats().get("Depth");
            sb.append("<TD>" + action + "<BR/>its=" + format(results[move][0]) + "<BR/>depth=" + (depth == null ? "---" : depth.toString()) + "<BR/>score=" + ab.rootNode().conciseDescription(dom.getOwner()) + "<BR/><STRONG>" + 100 + "%</STRONG></TD>");

            for (int p=1; p<=maxProcessors; p++)
            {
                // The same params map is reused for every run; only the thread count changes
                // between runs.
                params.put("searchThreadCount", p);
                ps.init(params);
                String paction = ps.search(null, dom, null);
                Integer its = (Integer) ps.stats().get("Iterations");
                results[move][p] = (its == null ? 0 : its);
                Integer depth2 = (Integer) ps.stats().get("Depth");
                // A parallel move that differs from the control's is shown in blue. The percentage
                // is parallel iterations over control iterations using integer division, so
                // 500,000 against 200,000 gives 250%. "DIV!" is shown when the control reported
                // zero.
                sb.append("<TD>" + (paction.equals(action) ? action : "<font color=\"blue\">" + paction + "</font>") + "<BR/>its=" + format(results[move][p]) + "<BR/>depth=" + (depth2 == null ? "---" : depth2.toString()) + "<BR/>score=" + ps.rootNode().conciseDescription(dom.getOwner()) + "<BR/><STRONG>" + (results[move][0] == 0 ? "DIV!" : 100*results[move][p]/results[move][0]) + "%</STRONG></TD>");
            }
            sb.append("</TR>\n");
            DomainUtils.applyAction(dom, action);
            listener.reportProgress(move+1);
        }
        listener.endWork("");
        sb.append("</TABLE>\n");
        return sb.toString();
    }

    /**
     * Groups digits by the default locale; for example, 1234567 becomes "1,234,567" in an English
     * locale.
     */
    private static String format(int its)
    {
        NumberFormat format = NumberFormat.getIntegerInstance();
        return format.format(its);
    }
}

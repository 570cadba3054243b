/*
 * Plays n games from a fresh copy of the initial state to test whether letting the second search
 * play out its principal variation in one turn changes results. Both searches are reset before
 * every game. s1 plays the side firstOrSecond, which alternates between 1 and 2 from game to game,
 * and s2 plays the other side. Progress goes to the listener, and an HTML summary with a Bayesian
 * win ratio and 95% interval is returned.
 */
package aiai.analysis;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.statistics.BayesianStats;
import aiai.core.statistics.ConfidenceIntervals;
import aiai.core.utility.FileUtils;
import aiai.core.utility.WorkerListener;

import search.Search;

public final class PvDoubleMoveTest
{
    private PvDoubleMoveTest()
    {}

    public static final String test(DomainWrapper dw, Search s1, Search s2, WorkerListener listener, int n)
        throws Exception
    {
        StringBuilder sb = new StringBuilder();
        int p1wins = 0, draws = 0;
        int length = 0;
        listener.startWork(n);
        // XOR with 3 swaps 1 and 2, so s1 starts as player 1 and changes side after every game.
        int firstOrSecond = 1;
        for( int i = 0 ; i < n ; i++ )
        {
            s1.init(s1.defaults());
            s2.init(s2.defaults());
            Domain dom1 = dw.initialState().deepCopy();
            while( !dom1.isTerminal() )
            {
                if( dom1.getOwner() == firstOrSecond )
                {
                    String best = s1.search(null, dom1, null);
                    DomainUtils.applyAction(dom1, best);
                    System.out.println("Srch<-" + best + " for " + firstOrSecond);
                }
                else
                {
                    String best = s2.search(null, dom1, null);
                    int[] pv = (int[])s2.stats().get("PV");
                    // With no PV or a single-move PV, s2's chosen move is played as usual.
                    if( pv == null || pv.length <= 1 )
                    {
                        DomainUtils.applyAction(dom1, best);
                        System.out.println("Srch<-" + best + " for " + (firstOrSecond ^ 3));
                    }
                    else
                    {
                        // Consecutive PV moves are applied by index only while s2's side keeps the
                        // turn; the loop stops at a terminal state or once s1's side is to move.
                        for( int mi = 0 ; mi < pv.length && !dom1.isTerminal() && dom1.getOwner() != firstOrSecond ; mi++ )
                        {
                            dom1.applyNthAction(pv[mi]);
                            System.out.println("Srch<-pv[" + mi + "] for " + (firstOrSecond ^ 3));
                        }
                    }
                }
            }
            // A score of exactly 1 for s1's side counts as its win and 0 as a draw; every other
            // result counts as a win for s2.
            if( dom1.mcScore(firstOrSecond) == 1 )
            {
                p1wins++;
            }
            if( dom1.mcScore(firstOrSecond) == 0 )
            {
                draws++;
            }
            length += dom1.historyCount();
            listener.reportProgress(i);
            // Percentages use integer division and are truncated.
            listener.reportProgress("Normal:" + (100 * p1wins / (i + 1)) + "%-Draws:" + (100 * draws / (i + 1))
                + "%-PV:" + (100 * (i + 1 - p1wins - draws) / (i + 1)) + "%");
            // Alternate sides
            firstOrSecond = 3 ^ firstOrSecond;
        }
        // Draws count as half a win: 6 wins and 2 draws in 10 games give (12 + 2) / 20 = 0.7.
        BayesianStats bs = new BayesianStats((2 * p1wins + draws) / (2.0 * n), n);
        sb.append("<HTML><BODY>");
        sb.append("<H1>Bias Calculator</H1>");
        sb.append("<P>").append(s1.toString()).append("(std)").append(" vs ").append(s2.toString()).append("(PV)</P>");
        sb.append("<P>").append(FileUtils.relativeFilename(dw.getFileName())).append(" - ").append(dw.domain().name()).append("</P>");
        sb.append("<TABLE>");
        sb.append("<TR><TH>").append("Search 1 (std) Wins").append("</TH><TD>").append(p1wins).append("</TD></TR>");
        sb.append("<TR><TH>").append("Search 2 (pv) Wins").append("</TH><TD>").append(n-draws-p1wins).append("</TD></TR>");
        sb.append("<TR><TH>").append("Draws").append("</TH><TD>").append(draws).append("</TD></TR>");
        // Integer division truncates the mean length.
        sb.append("<TR><TH>").append("Mean Game Length").append("</TH><TD>").append(length/n).append("</TD></TR>");
        sb.append("<TR><TH>").append("CI").append("</TH><TD>").append("95%").append("</TD></TR>");
        sb.append("<TR><TH>").append("Search 1 win ratio").append("</TH><TD>").append(
            Definitions.twodp.format(bs.w1) + "+/-" + Definitions.twodp.format(bs.range(ConfidenceIntervals.Z95))).append("</TD></TR>");
        sb.append("</TABLE>");
        sb.append("</BODY></HTML>");

        listener.endWork("");
        return sb.toString();
    }
}

package search.util;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.utility.WorkerListener;

import search.node.Node;
import search.node.SolvingNode;

public class NodeFeedback
{
    /**
     * -1 means no heartbeat yet, so the first call always reports.
     */
    private long update_at = -1;
    private final WorkerListener listener;
    private final int searchMaxIterations;
    private final double searchMaxSeconds;
    private final Node rootNode;
    private final Domain domain;
    private final String searchName;

    public NodeFeedback(WorkerListener listener, Domain domain, Node rootNode, int searchMaxIterations, double searchMaxSeconds, String searchName)
    {
        this.listener = listener;
        this.searchMaxIterations = searchMaxIterations;
        this.searchMaxSeconds = searchMaxSeconds;
        this.rootNode = rootNode;
        this.domain = domain;
        this.searchName = searchName;
    }

    public void heartbeat(int iterations, long start_at)
    {
        // If no listener, we're done here.
        if (listener == null)
            return;

        long timestamp = System.currentTimeMillis();

        // No more than one heartbeat per 100ms
        if (update_at != -1 && timestamp <= update_at)
            return;

        // Update the heartbeat listener, depending on one time metric or the other.
        update_at = timestamp + 100;
        // Progress in thousandths, matching startWork(1000); 250 of 1000 iterations gives 250.
        double deltaI = searchMaxIterations>0 ? 1000.0 * iterations/searchMaxIterations : 0;
        // Elapsed milliseconds over the seconds limit is also thousandths; 3000 ms against 6 s
        // gives 500.
        double deltaT = searchMaxSeconds > 0 ? (timestamp-start_at) / searchMaxSeconds : 0;

        // Reports whichever limit is nearer. A limit of 0 disables that measure.
        listener.reportProgress((int) (deltaI>deltaT ? deltaI : deltaT));

        // Weird MCTS speciality: we can't just say which is the best node - this could lead to
        // us taking a hugely poor choice.  If we've seen another node 10 times more often, that
        // renders the others useless.  Thus - most visits AND the best expected score.
        Node mostVisitedHashNode = null;
        Node bestScoreHashNode = null;
        int totalVisits = 0;

        double sum = 0.0;
        double sumsq = 0.0;
        int values = 0;

        // Loop the values we have
        for(int i=0; i<rootNode.numActions(); i++)
        {
            // Get the nth child of the root node
            Node ptr = rootNode.nthChild(i);

            // Children not yet created are null and skipped.
            if (ptr != null)
            {
                // If we have not seen this before, set most visits and best scores to current score.
                if (mostVisitedHashNode == null || ptr.visits() > mostVisitedHashNode.visits())
                    mostVisitedHashNode = ptr;

                // Same thing for best score.
                if (bestScoreHashNode == null || ptr.meanValue() > bestScoreHashNode.meanValue())
                    bestScoreHashNode = ptr;

                // Denominator of the visit percentages below.
                totalVisits += ptr.visits();

                // Keep track of scores for standard deviation
                sum += ptr.meanValue();
                sumsq += ptr.meanValue() * ptr.meanValue();
                values++;
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append(domain.getOwnerName()).append("/").append(searchName).append(" is thinking: ");

        if (bestScoreHashNode != null)
        {
            // "Best " when the top-scoring child is also the most visited. Ties keep the lower
            // index, since only a strictly greater value replaces.
            sb.append(mostVisitedHashNode == bestScoreHashNode ? "Best " : "Best score ");
            sb.append(bestScoreHashNode.n());
            sb.append(". ");
            sb.append(domain.actionDescription(bestScoreHashNode.n()));
            sb.append(' ');
            // 30 of 120 visits prints 25.00.
            sb.append(Definitions.twodp.format(100.0f * bestScoreHashNode.visits() / totalVisits));
            sb.append("% visits, ");
            sb.append(bestScoreHashNode.valueDescription());
        }
        else if (mostVisitedHashNode != null)
        {
            sb.append("Most popular ");
            sb.append(mostVisitedHashNode.n());
            sb.append(". ");
            sb.append(domain.actionDescription(mostVisitedHashNode.n()));
            sb.append(' ');
            sb.append(Definitions.twodp.format(100.0f * mostVisitedHashNode.visits() / totalVisits));
            sb.append("% visits, ");
            sb.append(mostVisitedHashNode.valueDescription());
        }

        if (values>0)
        {
            double mean = sum / values;
            sb.append(", score sd ");
            // Rounding can make mean of squares minus squared mean slightly negative when all
            // means are equal. Clamping to 0 prints 0 rather than NaN.
            sb.append(Definitions.twodp.format(sumsq / values - mean * mean < 0 ? 0 : Math.sqrt(sumsq / values - mean * mean)));
        }

        // Send the message to the listener and return.
        listener.reportProgress(sb.toString());
    }

    public void notifyStart()
    {
        if (listener != null)
           listener.startWork(1000);
    }

    public void notifyEnd(Node bestMove, int iterations, long start_at)
    {
        if (listener == null)
            return;

        long currTime = System.currentTimeMillis();
        // Fractional seconds; the message truncates them to whole seconds.
        double seconds = (currTime-start_at)/1000.0;

        StringBuilder feelGood = new StringBuilder();

        feelGood.append(domain.getOwnerName());

        // Might be null if no moves were found.
        if (bestMove != null)
        {
            feelGood.append(" selected move ");
            feelGood.append(domain.actionDescription(bestMove.n()));

            // Announce whether we solved the game.
            if (rootNode instanceof SolvingNode && ((SolvingNode)rootNode).isKnown())
            {
                SolvingNode best = (SolvingNode)bestMove;
                // Win is checked before loss; any other known result is reported as a draw.
                feelGood.append(". Solved in ").append(iterations).append(" (").append((int) seconds).append("s)- ").append(best.ownerWins() ? "win" : best.ownerLoses() ? "loss" : "draw").append(" for player ").append(bestMove.scoreOwner());
            }
            else
            {
                // 999 iterations in 2.0 s report 500 its/s. At zero seconds the cast of infinity
                // gives Integer.MAX_VALUE.
                feelGood.append(", ").append(iterations).append(" iterations in ").append((int) seconds).append("s (").append((int) ((iterations + 1) / seconds)).append(" its/s) ");
            }
        }
        else // Best move was null
        {
            feelGood.append(" failed to find a good move.");
        }

        listener.endWork(feelGood.toString());
    }
}

package search.util;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.utility.WorkerListener;

import search.node.Node;

public class Feedback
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

    public Feedback(WorkerListener listener, Domain domain, Node rootNode, int searchMaxIterations, double searchMaxSeconds, String searchName)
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

        // No more than one heartbeat per second
        if (update_at != -1 && timestamp <= update_at)
            return;

        // Update the heartbeat listener, depending on one time metric or the other.
        update_at = timestamp + 1000;
        // Progress is in thousandths, matching startWork(1000); 250 of 1000 iterations gives 250.
        double deltaI = searchMaxIterations>0 ? 1000.0 * iterations/searchMaxIterations : 0;
        // Elapsed milliseconds over the seconds limit is also thousandths; 3000 ms against 6 s
        // gives 500.
        double deltaT = searchMaxSeconds >0 ? (timestamp-start_at)/searchMaxSeconds : 0;
        // Reports whichever limit is nearer. A limit of 0 disables that measure, and both at 0
        // report 0.
        listener.reportProgress((int) (deltaI>deltaT ? deltaI : deltaT));

        // Weird MCTS speciality: we can't just say which is the best node - this could lead to
        // us taking a hugely poor choice.  If we've seen another node 10 times more often, that
        // renders the others useless.  Thus - most visits AND the best expected score.
        Node mostVisitedNode = null;
        Node bestScoreNode = null;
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
            if (ptr!=null)
            {
                // If we have not seen this before, set most visits and best scores to current score.
                if (mostVisitedNode == null || ptr.visits()>mostVisitedNode.visits())
                    mostVisitedNode = ptr;

                // Same thing for best score.
                if (bestScoreNode == null || ptr.meanValue() > bestScoreNode.meanValue())
                    bestScoreNode = ptr;

                // Total visits is the denominator of the visit percentages below.
                totalVisits += ptr.visits();

                // Keep track of scores for standard deviation
                sum += ptr.meanValue();
                // Sum of squares gives the population variance as mean of squares minus square of
                // mean.
                sumsq += ptr.meanValue() * ptr.meanValue();
                values++;
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append(domain.getOwnerName()).append("/").append(searchName).append(" is thinking: ");

        if (bestScoreNode!=null)
        {
            // "Best: " when the top-scoring child is also the most visited. Ties on either measure
            // keep the lower index.
            sb.append(mostVisitedNode == bestScoreNode ? "Best: " : "Best score ");
            sb.append(bestScoreNode.n());
            sb.append(". ");
            sb.append(domain.actionDescription(bestScoreNode.n()));
            sb.append(' ');
            // Visit share as a percentage; 30 of 120 visits prints 25.00.
            sb.append(Definitions.twodp.format(100.0f * bestScoreNode.visits() / totalVisits));
            sb.append("% visits, ");
            sb.append(bestScoreNode.valueDescription());
        }
        else if (mostVisitedNode != null)
        {
            sb.append("Most popular ");
            sb.append(mostVisitedNode.n());
            sb.append(". ");
            sb.append(domain.actionDescription(mostVisitedNode.n()));
            sb.append(' ');
            sb.append(Definitions.twodp.format(100.0f * mostVisitedNode.visits() / totalVisits));
            sb.append("% visits, ");
            sb.append(mostVisitedNode.valueDescription());
        }

        if (values>0) {
            double mean = sum / values;
            sb.append(", score sd ");
            // Children with means 0.2 and 0.6 give mean 0.4 and sd 0.2.
            sb.append(Definitions.twodp.format(Math.sqrt(sumsq / values - mean * mean)));
        }

        // Send the message to the listener and return.
        listener.reportProgress(sb.toString());
    }

    public void notifyStart()
    {
        // 1000 units matches the thousandths used by reportProgress.
        if (listener != null)
            listener.startWork(1000);
    }

    public void notifyEnd(Node bestMove, int iterations, long start_at)
    {
        // bestMove must be non-null past here, since its n() is read.
        if (listener == null) return;

        long currTime = System.currentTimeMillis();
        double seconds = (currTime-start_at)/1000.0;

        // We'll go for a 'feel good' message
        StringBuilder feelGood = new StringBuilder();

        feelGood.append(domain.getOwnerName());
        feelGood.append(" selected move ");
        feelGood.append(domain.actionDescription(bestMove.n()));
        // 1000 iterations in 2.0 s report 500 its/s. At zero seconds the cast of infinity gives
        // Integer.MAX_VALUE.
        feelGood.append(", ").append(iterations).append(" iterations in ").append((int)seconds).append("s (").append((int)(iterations / seconds)).append(" its/s) ");

        listener.endWork(feelGood.toString());
    }
}

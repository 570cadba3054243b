/*
 * Runs UCT whose playouts follow a last-good-reply policy: a player replays the move that last won
 * for them in answer to the preceding move, falling back to a uniform random legal move. Replies
 * are learned after each playout from the final scores and are cleared at the start of each
 * search. applyAction records the hash and mover of the move that entered the leaf, so the playout
 * can look up a reply to it.
 */
package search;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.WorkerListener;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import search.book.Book;
import search.node.Node;
import search.util.Feedback;

/* Implementation of Last Good Move */
@ClassDescription(desc = "Last Good Move UCT. Winning responses are stored during playouts, and selected preferentially during the next random playout.")
public class LGM extends UCT
{
    /**
     * Per agent, maps the relative hash of a preceding move to the hash of the reply; it holds one
     * map per agent 1..numAgents, so every mover must fall in that range.
     */
    protected final Map<Long,Map<Long,Long>> goodMoves = new HashMap<>();
    protected Long lastDelta = -1L;
    protected int lastToMove;
    protected static final int MAX_MOVES = 200;
    /**
     * moves and toMove record the playout's move hashes and movers; index 0 holds the move into
     * the leaf, which only serves as the key for the first reply.
     */
    protected final Long[] moves = new Long[MAX_MOVES];
    protected int[] toMove = new int[MAX_MOVES];

    private int activePlayer = -1;


    @Override
    void resetSearch(Domain domain)
    {
        int n = domain.numActions();

        rootNode = newNode(domain.getOwner(), null, 0, n, domain);
        isSearchValid = false;
        activePlayer = domain.getOwner();
        domain.prepareForSearch();
    }

    @Override
    protected String continueSearch(WorkerListener searchListener, Domain newDomain, Book endings) throws Exception
    {
        final Domain domain = newDomain.deepCopy();

        this.listener = searchListener;
        isSearchValid = true;

        int n = domain.numActions();

        feedback = new Feedback(searchListener, domain, rootNode, searchMaxIterations, searchMaxSeconds, this.getClass().getSimpleName());

        // Replies learned in an earlier search are discarded each time a search continues.
        goodMoves.clear();
        for (int i = 1; i <= domain.numAgents(); ++i)
            goodMoves.put((long) i, new HashMap<>()); // Hash agent to hash move to hash move

        if (n == 1 && allowShortcuts)
            return singleActionChoice(domain);

        Node bestMove = buildTree(domain);

        // The chosen child's n() is taken as its action index at the root.
        int bestMoveIndex = bestMove.n();

        return domain.actionDescription(bestMoveIndex);
    }

    @Override
    protected void runSimulation(Domain domState, Node node)
    {
        evaluate(domState, node);
    }

    protected float evaluate(Domain domState, Node node)
    {
        Long moveDelta = lastDelta;
        int mover = lastToMove;
        int moveNo = 0;

        moves[moveNo]       = moveDelta;
        toMove[moveNo++]    = mover;

        // Stops at a terminal state or after 199 playout moves, since slot 0 is already filled and
        // the arrays hold 200.
        while (!domState.isTerminal() && moveNo < MAX_MOVES)
        {
            Long nextDelta;
            boolean canApply = false;

            /* Test last good move of the previous opponent against our moves */
            mover       = domState.getOwner();
            // Looks up the reply this mover stored for the previous move; a stored hash is played
            // only if some current legal move has the same relative hash.
            nextDelta   = goodMoves.get((long) mover).get(moveDelta);

            if (nextDelta != null) {
                long test = nextDelta;
                for (int mv : domState.recommendedMoveOrder(activePlayer, -1, -1, -1))
                    if (domState.relativeActionHash(mv) == test) {
                        canApply = true; domState.applyNthAction(mv); break;
                    }
            }

            if (!canApply) {
                int numActions  = domState.numActions();
                // With no stored reply or no legal match, a move is picked uniformly at random.
                int moveIndex   = numActions == 0 ? -1 : rand.nextInt(numActions);
                nextDelta       = domState.relativeActionHash(moveIndex);
                domState.applyNthAction(moveIndex);
            }

            moveDelta       = nextDelta;
            moves[moveNo]   = moveDelta;
            toMove[moveNo++] = mover;
        }

        // A playout cut off by the move cap is scored by the domain's evaluate before mcScore is
        // read.
        if (!domState.isTerminal())
            domState.evaluate();

        float[] results = new float[domState.numAgents() + 1];

        for (int i = 1; i <= domState.numAgents(); i++)
            results[i] = domState.mcScore(i);

        // Example: moves [h0, h1, h2] with movers agent 1 then agent 2 and final scores +1 and -1:
        // agent 1 stores h1 as its reply to h0 and agent 2 forgets its reply to h1; a score of 0
        // leaves the table unchanged.
        for (int i = 1; i < moveNo; i++) {
            float playerScore = results[toMove[i]];

            if (playerScore > 0) goodMoves.get((long) toMove[i]).put(moves[i - 1], moves[i]);
            else if (playerScore < 0) goodMoves.get((long) toMove[i]).remove(moves[i - 1]);
        }

        return domState.mcScore(node.scoreOwner());
    }

    @Override
    protected void applyAction(Domain domState, int moveIndex)
    {
        this.lastDelta = domState.relativeActionHash(moveIndex);
        this.lastToMove = domState.getOwner();
        domState.applyNthAction(moveIndex);
    }

    @Override
    public EnumSet<SearchTypes> searchTypes()
    {
        return EnumSet.of(SearchTypes.MONTE_CARLO, SearchTypes.LEARNING, SearchTypes.TREE, SearchTypes.EXPERIMENTAL);
    }

}

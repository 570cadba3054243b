package search.test;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.Game;
import aiai.core.utility.ClassDescription;
import aiai.core.world.topology.Topology;

import java.util.Arrays;
import java.util.List;

/**
 * Mirror player - chooses a move which mirrors the opponent's.
 * This is meant to be useful for testing new domains.
 */
@ClassDescription(desc = "Attempts to mirror the opponent's move by rotating through 180 degrees if possible; if not, returns a random move.  Good for testing new games.")
public class Mirror
{
    /**
     * Single generator for every random fallback, so all of this player's random picks share one
     * sequence.
     */
    protected final java.util.Random rand = new java.util.Random();
    protected final boolean quietMode = false;

    /**
     * Finds all valid moves whose key cell is the
     * centre cell, if odd order.
     * @param cellCount - from topology.
     * @param newActions - list of actions from generateActions.
     * @param game - the game, used to check the key cells.
     * @return an array containing indexes of moves which use the centre cell.
     */
    protected static int[] centreMoves(int cellCount,final List<? extends ActionInstance> newActions, Game game)
    {
        // Sized to the full action count because every action could match; trimmed to the matches
        // found at line 48.
        int[] results = new int[newActions.size()];
        int n = 0;
        // Only an odd cell count has a single centre cell. With an even count the result is empty,
        // so choose falls back to a random move.
        if ((cellCount & 0x01) == 0x01)
        {
            // For example, 9 cells give centre 4, the middle of indexes 0 to 8.
            int centre = cellCount/2;
            for(int i=0; i<newActions.size(); i++)
            {
                ActionInstance ai = newActions.get(i);
                if (ai.isKeyCell(game, centre))
                    results[n++] = i;

            }
        }

        return Arrays.copyOf(results, n);
    }

    /**
     * Picks a random entry of list, or any index in [0, fallbackMax) when list is empty.
     * fallbackMax must be positive, or nextInt throws.
     */
    protected int choose(int[] list, int fallbackMax)
    {
        if (list.length>0)
            return list[rand.nextInt(list.length)];

        return rand.nextInt(fallbackMax);
    }

    public String search(DomainWrapper currentNode)
    {
        // Works on a deep copy so nothing done here changes the caller's domain.
        Domain domain = currentNode.domain().deepCopy();

        final long start_at = System.currentTimeMillis();

        final int n = domain.numActions();
        int[] history = currentNode.actionHistory();

        // Assumes the domain is a Game; any other domain throws ClassCastException here.
        Game game = (Game)domain;
        Topology topology = game.topology();

        List<? extends ActionInstance> newActions = domain.generateActions();

        // If this is the first move, try to play in the centre.
        if (history.length == 0)
        {
           if (!quietMode)
               System.out.println("First move - centre or random!");

            int cellCount = topology.cellCount();
            int choice = choose(centreMoves(cellCount, newActions, game), n);

            return selectedMove(domain, choice, start_at);
        }

        // Try to find the previous player's last move.
        Domain  penultimate = currentNode.initialState().deepCopy();
        // Replays every action but the last from the initial state. This rebuilds the position the
        // opponent moved from, where the last history entry is an index into that position's
        // action list.
        for(int i=0; i<history.length-1; i++)
            penultimate.applyNthAction(history[i]);

        // Pick the last played action from the actions available before it was played.
        ActionInstance previous = penultimate.generateActions().get(history[history.length-1]);

        if (previous.isPass())
        {
            // Try to find the same move, or any pass.
            int passIdx = -1;
            for(int i=0; i<newActions.size(); i++)
            {
                ActionInstance ai = newActions.get(i);
                if (ai == previous)
                    return selectedMove(domain, i, start_at);
                else if (ai.isPass())
                    // Might as well pass - but keep looking!
                    passIdx = i;

            }

            if (passIdx >=0)
                return selectedMove(domain, passIdx, start_at);
        }

        // Cells are read from the penultimate position, since previous was generated there.
        int from = previous.fromCell(penultimate);
        int to = previous.toCell(penultimate);

       if (!quietMode)
          System.out.println("Last move: " + previous.notation(penultimate)+", from="+from+", to="+to);

        // One of from or to may still be negative; newCell passes negatives through, so a move
        // with only a to cell can still be matched.
        if (from<0 && to<0)
        {
            // No from or to cells - will not work.
           if (!quietMode)
               System.out.println("No [from] or [to] cells; can't reflect. Returning random move");

            return randomMove(domain, n, start_at);
        }

        int newFrom = newCell(topology, from);
        int newTo = newCell(topology, to);

       if (!quietMode)
           System.out.println("Reflected move: from="+newFrom+" to="+newTo);

        int[] candidates = new int[newActions.size()];
        int counter = 0;

        // Find candidate moves
        for(int i=0; i<newActions.size(); i++)
        {
            ActionInstance ai = newActions.get(i);
            if (!quietMode)
                System.out.println("    Checking: "+ai.notation(game)+", from="+ai.fromCell(game) + ", to="+ai.toCell(game));

            // Both cells must match exactly; a negative cell only matches the same negative value.
            if (ai.fromCell(game) == newFrom && ai.toCell(game) == newTo)
            {
               if (!quietMode)
                   System.out.println("Success!  Found "+ai.notation(game));
               candidates[counter++] = i;
            }
        }

        // If just one, that's the one to go for.
        if (counter == 1)
        {
            if (!quietMode)
                System.out.println("Returning only move: "+newActions.get(candidates[0]).notation(game));
            return selectedMove(domain, candidates[0], start_at);
        }

        // If > 1 move candidates, look for the most similar one.
        if (counter > 1)
        {
           if (!quietMode)
               System.out.println("Multiple moves - looking for best: "+newActions.get(candidates[0]).notation(game));

            // Starting at -1 lets any candidate scoring 0 or more replace it. Ties keep the
            // earlier candidate, since only a strictly higher score wins.
            int bestMatch = -1;
            int bestAi = -1;
            for(int i=0; i<counter; i++)
            {
                int matches = countMatches(previous, newActions.get(candidates[i]));
                if (matches > bestMatch)
                {
                    bestMatch = matches;
                    bestAi = candidates[i];
                }
            }

            if (bestAi >= 0)
                return selectedMove(domain, bestAi, start_at);
        }

        // We could not find a good move.  Just return a random one.
       if (!quietMode)
           System.out.println("Searches failed.  Returning random move.");

        return randomMove(domain, n, start_at);
    }

    private static int countMatches(ActionInstance previous, ActionInstance test)
    {
       // A null previous scores 0 for every candidate.
       if (previous == null)
          return 0;

        return previous.similar(test);
    }

    private String randomMove(Domain domain, int n, long start_at)
    {
        // n is the domain's action count and must be positive.
        int bestMoveIndex = rand.nextInt(n);
        return selectedMove(domain, bestMoveIndex, start_at);
   }

    private static String selectedMove(Domain domain, int bestMoveIndex, long start_at)
    {
        return domain.actionDescription(bestMoveIndex);
    }

    protected int newCell(Topology t, int oldCell)
    {
        // Negative values mean no cell and are returned unchanged.
        if (oldCell < 0)
            return oldCell;

        // Maps index k to cellCount-1-k. With 9 cells, 0 becomes 8, 2 becomes 6, and the centre 4
        // stays put.
        return t.cellCount()-1-oldCell;
    }

    protected String displayName()
    {
        return "Mirror player; copies with 180° rotation.";
    }

    @Override
    public String toString()
    {
        return "Rotation (Half turn)";
    }
}

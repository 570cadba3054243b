package game.st.crosshairs;

import aiai.core.action.ActionInstance;
import aiai.core.utility.FastMaths;
import aiai.core.utility.json.JSONUtilities;

import game.st.crosshairs.actions.PlaneActionImpl;
import game.st.crosshairs.actions.PlaneActions;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/** A heuristic creates a static evaluation function for a game state, as well
 *  as utility methods to help minimax searching of a game tree. */
public class CrosshairsHeuristics 
{
    final CrosshairsMoveOrderStrategy planeOrdering;    // strategy for getting good move ordering
    final int liveWt;           // Weighting value for each live plane
    final int heightWt;         // Weighting value for each height point
    final int cloudWt;          // Weighting value for being in cloud
    final int unblockedWt;      // Not currently used in the evaluation
    final int unattackedWt;     // Reward for planes not under attack
    final int vulnerableWt;     // Weighting for planes open to a single attack
    final int notCrowdedWt;     // Reward for planes with a free front cell
    final int losWt;            // Reward for planes having long uninterrupted firing arc
    final int attackWt;         // Reward for targeting a plane
    final int loMoveCount;      // Subsets based on move list size
    final int hiMoveCount;      // Not currently used
    final boolean allowQuiescence;

    /**
     * Every weight defaults to 10 and hiMoveCount to -1. An unknown planeOrdering name makes
     * Enum.valueOf throw IllegalArgumentException.
     */
    public CrosshairsHeuristics(Object json)
    {
        liveWt = JSONUtilities.findInt(json, "liveWt", 10);
        heightWt = JSONUtilities.findInt(json, "heightWt", 10);
        cloudWt = JSONUtilities.findInt(json, "cloudWt", 10);
        unblockedWt = JSONUtilities.findInt(json, "unblockedWt", 10);
        unattackedWt = JSONUtilities.findInt(json, "unattackedWt", 10);
        vulnerableWt = JSONUtilities.findInt(json, "vulnerableWt", 10);
        notCrowdedWt = JSONUtilities.findInt(json, "notCrowdedWt", 10);
        losWt = JSONUtilities.findInt(json, "losWt", 10);
        attackWt = JSONUtilities.findInt(json, "attackWt", 10);
        planeOrdering = CrosshairsMoveOrderStrategy.valueOf(JSONUtilities.findString(json, "planeOrdering", "RANDOM"));
        allowQuiescence = JSONUtilities.findBoolean(json, "allowQuiescence", false);
        loMoveCount = JSONUtilities.findInt(json, "loMoveCount", 10);
        hiMoveCount = JSONUtilities.findInt(json, "hiMoveCount", -1);
    }

    /** Make a static evaluation of the game, returning a score for each player
     *  (indexed by player number). */ 
    public int[] calcHeuristics(CrosshairsGame game)
    {
        // Indexed by piece index, the same index as game.pieces. A board value is that index plus
        // one.
        int[] planeCaptures = new int[game.pieceCount*7]; 
        // Owners run 1..numPlayers, so index 0 is never scored.
        int[] scores = new int[game.numPlayers+1];
        // Counts, for each cell, how many on-board planes have it among their first two cells
        // ahead. This includes the plane being scored.
        int[] reachable = new int[game.board.length];

        Plane p, active;

        // Count which cells can be reached from current plane positions
        for(int i=0; i<game.pieces.length; ++i)
        {
            p = game.pieces[i];
            if (p != null && p.location >= 0)
            {
                int[] ahead = game.topology().radials()[p.location][p.direction];
                for(int r=0; r < 2 && r < ahead.length; ++r)
                    reachable[ahead[r]]++;
            }
        }

        // Score each plane's position, free cells and firing arc.
        for(Plane l_active : game.pieces)
        {
            active = l_active;
            if (active == null)
                continue;

            // Planes not on the board
            if (active.location < 0)
            {
                // Off-board planes get only liveWt here, but they also count as unattacked below.
                scores[active.owner] += liveWt;        // Pieces still alive
                continue;
            }

            scores[active.owner] += liveWt;        // Pieces still alive
            scores[active.owner] += active.height * heightWt;    // Height points

            if (game.isCloud[active.location])
            {
                scores[active.owner] += cloudWt;    // In the cloud
            }

            // Cells with only one or two routes out
            int[] ahead = game.topology().radials()[active.location][active.direction];

            // A board value of 0 means the cell is empty.
            if (ahead.length >= 1 && game.board[ahead[0]] == 0)
            {   // First cell free, but may be in a crowd
                // The scored plane already adds 1 to its own first cell, so <= 1 means no other
                // plane can reach it.
                if (reachable[ahead[0]] <= 1)   // No other pieces can reach
                    scores[active.owner] += notCrowdedWt;

                // A plane with two free cells ahead can earn notCrowdedWt twice.
                if (ahead.length >= 2 && game.board[ahead[1]] == 0)
                {   // Both first and second free, but maybe not really two routes
                    if (reachable[ahead[1]] <= 1)   // No other pieces can reach
                        scores[active.owner] += notCrowdedWt;
                }
            }


            // Length of firing arc
            int cell = -1;
            // The arc stops at the first occupied or cloud cell. The cell where it stops is not
            // counted, and cell keeps that value for the target test below.
            int losCount = 0;
            for(int r=0; r < ahead.length; ++r)
            {   cell = ahead[r];
                if (game.board[cell] != 0 || game.isCloud[cell])
                     break;

                 losCount++;
            }

            scores[active.owner] += losWt * losCount;    // Line of Sight

            // cell is -1 only when there are no cells ahead. If the arc ran to the edge, cell is
            // the last empty one, so the test fails.
            if (cell>=0 && game.board[cell] != 0)
            {   // We found a plane in the firing arc
                int target = game.board[cell]-1;
                // Own planes in the arc give no reward and are not marked as attacked.
                if (game.pieces[target].owner != active.owner)
                {
                    planeCaptures[target]++;
                    scores[active.owner] += attackWt;
                }
            }

        }

        for(int i=0; i<game.pieces.length; ++i)
        {
            p = game.pieces[i];
            if (p == null)
                continue;

            // One attacker scores vulnerableWt. Two or more score nothing. With defaults, a
            // height-2 plane with two uncontested free cells, a 3-cell arc and no attacker scores
            // 10+20+10+10+30+10 = 90.
            if (p.location < 0 || planeCaptures[i]==0)
                scores[p.owner] += unattackedWt;    // Plane not under attack.
            else
            if (planeCaptures[i] == 1)
                scores[p.owner] += vulnerableWt;

        }
        return scores;
    }

    /** Null moves are not allowed in this game */
    public void nullMove(CrosshairsGame game)
    {
    }

    /** Test whether the game is in a quiescent position */
    public boolean isStable(CrosshairsGame game)
    {
        // With quiescence enabled, a position is unstable only while a plane is diving
        // (divingPlane >= 0).
        if (allowQuiescence)
            if (game.divingPlane<0)
                return true;
            else
                return false;
        else
            return true;
    }

    /**
     * Returns indices into the list from generateActions, in the order to search them, possibly
     * only a subset.
     */
    public int[] recommendedMoveOrder(CrosshairsGame game)
    {
        List<ActionInstance> actions = game.generateActions();
        int numActions = actions.size();

        // The whole list is ordered when moves are few, when the strategy uses all moves, or while
        // a plane is diving.
        if (numActions <= loMoveCount || planeOrdering.isAll || game.divingPlane>=0)
        {   // Order moves according to strategy
            if (planeOrdering.isRandom)                         // Randomly sorted ...
                return FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions); // You probably don't want to do this. 
            else
                return FastMaths.priorityOrdering(actions);     // Priority ordered
        }
        
        switch(planeOrdering)
        {
        case RANDOM:
        case PRIORITY:
            // These strategies use all moves, so are handled above
            throw new UnsupportedOperationException("This should be unreachable code");
        case RANDOM_SUBSET: // Only certain moves are randomly allowed for loMoveCount >= min move count
            // This is reached only when numActions > loMoveCount, so copyOf truncates to
            // loMoveCount random indices.
            return Arrays.copyOf(FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions), loMoveCount);
        case LOWEST_PLANE:
        {   // Only certain priority ordered moves are allowed, depending on move list size
            // Note: if numActions>loMoveCount then we still allow PASS moves and the like
            int[] ordered = FastMaths.priorityOrdering(actions);
            int pid = -1;
            int lo = 0;
            // The mover's planes occupy pieceCount consecutive slots in game.pieces, starting at
            // (mover-1)*pieceCount.
            int offset = (game.mover-1)*game.pieceCount;
            for(int i=0; i < game.pieceCount; ++i)
            {   // Find a lowest piece ...
                if (game.pieces[i+offset]==null)
                    continue;

                // Ties keep the earliest lowest plane. If the mover has no planes, pid stays -1
                // and only passes are kept.
                if (pid<0 || game.pieces[i+offset].height < lo)
                {
                    pid = i+offset;
                    lo = game.pieces[pid].height;
                }
            }

            int[] results = new int[actions.size()];
            int rslt = 0;
            for(int move : ordered)
            {
                ActionInstance ai = actions.get(move);
                if (ai.isPass())
                {
                    results[rslt++] = move;
                }else{
                    // Every non-pass action must be a PlaneActionImpl.
                    PlaneActionImpl pa = (PlaneActionImpl)actions.get(move);
                    if (pa.planeId==pid && pa.actionType!=PlaneActions.CRASH)
                    {
                        results[rslt++] = move;
                    }
                }
            }
            if (rslt>0)
                return Arrays.copyOf(results, rslt);
            // If nothing qualifies, this falls through to a random permutation of every move.
            break;
        }
        case STRIPED_SUBSET:
        {   // Choose a well spaced subset
            int[] ordered = FastMaths.priorityOrdering(actions);
            // loMoveCount must be at least 2, or this divides by zero. Example: 25 actions with
            // loMoveCount 10 gives spacing 24/9 = 2, so indices 0,2,...,16 and then 24.
            int spacing = (numActions-1)/(loMoveCount-1);
            int[] results = new int[loMoveCount];
            int i = 0;
            for(i=0; i < loMoveCount-1; ++i)
            {
                results[i] = ordered[i*spacing];
            }
            results[i] = ordered[ordered.length-1]; // Make sure we get the last one
            return results;
        }
        default:
            break;
        }
        
        // No moves chosen by the strategy
        return FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions);
    }

}

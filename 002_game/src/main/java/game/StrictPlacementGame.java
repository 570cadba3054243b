package game;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.ReflectionHelper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Placement game whose actions are the still-empty live cells; placed cells are dropped from the
 * list of empties.
 */
public abstract class StrictPlacementGame extends BaseGame  {
    /**
     * The first numEmpties slots hold the live cells still unfilled. popEmpties does not keep
     * their order.
     */
    protected int[] empties;
    private int numEmpties;
    /**
     * cell() is an index into empties, not a cell id. toCell reads the current empties, so the
     * result is only valid until that slot is popped or overwritten.
     */
    public static final class AddFromEmpty extends Add {

        public AddFromEmpty(long relativeHash, int cell) {
            super(relativeHash, cell);
        }

        @Override
        public int toCell(Domain domain) {
            StrictPlacementGame game = (StrictPlacementGame)domain;
            return game.empties[cell()];
        }
    }

    public StrictPlacementGame() {}

    @Override
    public void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);
        empties = new int[topology.cellCount()];
        numEmpties = 0;
        for (int cell : topology.liveCells())
            empties[numEmpties++] = cell;
        phashes[0] = phashes[1]^phashes[2]; //this is just a convention
        hash = phashes[mover];
        /**
         * Hash caching? Ideally you just use hashes and relative hashed actions...
         */
    }

    public StrictPlacementGame(StrictPlacementGame other) {
        super(other);
        // The copy has length numEmpties, so it has no spare room beyond the current empties.
        this.empties = Arrays.copyOf(other.empties, other.numEmpties);
        this.numEmpties = other.numEmpties;
        /**
         * Hash caching? Ideally you just use hashes and relative hashed actions...
         */
    }


    @Override
    public List<ActionInstance> generateActions() {
        // The list is cached until applyNthAction clears it.
        if (!actions.isEmpty()) return actions;
        for (int eidx=0; eidx < numEmpties; ++eidx) {
            // This XOR places the mover's piece on the cell and swaps the player hash from the
            // mover to the next player. Hash after the move = hash ^ relhash.
            long relhash = hashes[mover][empties[eidx]]^phashes[mover]^phashes[peekNextPlayer()];
            actions.add(new AddFromEmpty(relhash, eidx));
        }
        return actions;
    }

    @Override
    public void applyNthAction(int nthAction) {
        // Indices 0..numEmpties-1 are placements. Any other index is a special move.
        if (nthAction >= 0 && nthAction < numEmpties) {
            // The cell is popped first, so applyActionForCell already sees it removed from
            // empties.
            int cell = popEmpties(nthAction);
            int save = mover;
            long saveH = hash;
            applyActionForCell(cell);
            // If the subclass left the hash unchanged, the default placement hash is applied. It
            // uses the saved mover because applyActionForCell may change mover.
            if (saveH==hash) hash ^= hashes[save][cell]^phashes[save]^phashes[mover];
        }
        else {
            long temp = hash;
            specialMoveForIndex(nthAction);
            // Special moves must update the hash themselves. An unchanged hash is taken as a sign
            // that they did not.
            if (temp == hash) throw new UnsupportedOperationException(this.getClass().getSimpleName()+ " must implement hashing for special moves");
        }
        ++histCount;

        // Clearing the cache makes the next generateActions rebuild from the updated empties.
        actions.clear();
    }

    @Override
    public void applyActionOrIndex(int idx, ActionInstance ai) {
        applyNthAction(idx);
    }

    @Override
    public void applyAction(ActionInstance ai) {
        // Only index-based application is supported. applyActionOrIndex ignores the instance.
        throw new UnsupportedOperationException(this.getClass().getSimpleName()+" does not support ActionInstances efficiently.  Call applyNthAction directly.");
    }

    /**
     * Authors do not need to call super() or increment the history count or safely handle iteration -- apply a particular
     * cell to the current mover
     * You do HAVE to recalculate any caches in the actual game (itemAt, etc)
     * You do NOT to recalculate hash if you want a baseline hashspace
     * @param cell
     */
    public abstract void applyActionForCell(int cell);

    /**
     * This is the only case where implementers are *absolutely* required to calculate their own hashes
     * n is outside the range of empty-cell indices
     */
    public void specialMoveForIndex(int specialMoveIndex) {
        throw new UnsupportedOperationException("Action "+specialMoveIndex+" cannot be applied to the current state. " +
                "Authors should override specialMoveForIndex(int n) and numActions() if you need extra moves: "+ ReflectionHelper.dumpDomain(this));
    }

    @Override
    public int randomPlayout() {
        // The mover changes during the playout, so the starting player is kept for scoring.
        int instigator = mover;
        if (debug) {
            while (numEmpties > 0) {
                // The debug path picks the smallest empty cell at or above a random start,
                // wrapping to the smallest overall. With empties {2,5,9}, start 6 gives 9 and
                // start 10 gives 2.
                int start = ThreadLocalRandom.current().nextInt(topology.cellCount());
                //find nearest unfilled cell
                int cell = topology.cellCount();
                int min  = topology.cellCount();
                for (int eidx=0; eidx < numEmpties; ++eidx) {
                    int test = empties[eidx];
                    if (test >= start) cell = Math.min(test, cell);
                    min = Math.min(test, min);
                }
                if (cell == topology.cellCount()) cell = min;

                int emptyIndex = findInEmpties(cell);
                if (emptyIndex < 0) {
                    System.out.println("Error: start="+topology.cellCount()+", empties="+Arrays.toString(Arrays.copyOf(empties, numEmpties)));
                    // If the cell is not found, the process ends.
                    System.exit(0);
                }
                popEmpties(emptyIndex);
                applyActionForCell(cell);
                if (winner != 0) break;
                ++histCount;
            }
        }
        else {
            // Each index 0..numEmpties-1 is visited once, so each empty cell is filled at most
            // once. empties is not rearranged while numEmpties counts down.
            int[] scramble = FastMaths.randomPermutation(ThreadLocalRandom.current(), numEmpties);
            for (int idx : scramble) {
                --numEmpties;
                applyActionForCell(empties[idx]);
                // The winning placement is not added to histCount.
                if (winner != 0) break;
                ++histCount;
            }
        }
        if (winner == 0) winner = -1;
        return mcScore(instigator);
    }

    @Override
    public int numActions() {
        // A terminal state reports no actions even if empties remain.
        return isTerminal() ? 0 : numEmpties;
    }

    //once UI shows (in some fashion) a list of empties to the user, decide on one of them
    public int peekEmpties(int idx) { return empties[idx]; }
    /**
     * Removal takes constant time by moving the last entry into the hole. With [3,7,9],
     * popEmpties(0) returns 3 and leaves [9,7]. Indices of previously generated actions shift.
     */
    public int popEmpties(int idx) {
        int cell = empties[idx];
        empties[idx] = empties[--numEmpties];
        return cell;
    }
    /**
     * The search runs downward from index min(cell, numEmpties-1), then through the remaining
     * higher slots. Each slot is checked once, and the result is -1 if the cell is absent.
     */
    public int findInEmpties(int cell) {
        for (int i = Math.min(cell, numEmpties-1); i >= 0; --i)
            if (empties[i] == cell) return i;
        for (int i = numEmpties-1; i > Math.min(cell, numEmpties-1); --i)
            if (empties[i] == cell) return i;
        return -1;
    }
    /**
     * There is no bounds check, so numEmpties must stay within the array length.
     */
    public void pushEmpties(int value) { empties[numEmpties++] = value; }
    public int numEmpties() { return numEmpties; }
    /**
     * Only the count is reset. Old values stay in the slots.
     */
    public void clearEmpties() {
        numEmpties = 0;
    }

    @Override
    public long relativeActionHash(int n) {
        if (n >=0 && n < numEmpties) {
            int cell = peekEmpties(n);
            // This matches the default hash update in applyNthAction.
            return hashes[mover][cell]^phashes[mover]^phashes[peekNextPlayer()];
        }
        return super.relativeActionHash(n);
    }

    @Override
    public void nullMove() { defaultNullMove(); }
}

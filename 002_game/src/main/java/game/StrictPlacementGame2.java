package game;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.ReflectionHelper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Placement game whose actions are the still-empty live cells; placed cells are dropped from the
 * list of empties. Uses one shared Add action per cell.
 */
public abstract class StrictPlacementGame2 extends BaseGame {
    /**
     * Indexed by cell id, so each Add stays valid when popEmpties reorders empties. The same
     * objects are returned in every state and every copy.
     */
    Add[] allPossibleAdds;
    protected int[] empties;
    private int numEmpties;

    public StrictPlacementGame2() {}

    @Override
    public void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);
        empties = new int[topology.cellCount()];
        numEmpties = 0;
        for (int cell : topology.liveCells())
            empties[numEmpties++] = cell;
        phashes[0] = phashes[1]^phashes[2]; //this is just a convention
        hash = phashes[mover];
        allPossibleAdds = new Add[topology.cellCount()];
        for (int cell=0; cell < topology.cellCount(); ++cell) allPossibleAdds[cell] = new Add(cell);
    }

    public StrictPlacementGame2(StrictPlacementGame2 other) {
        super(other);
        // A full-length copy keeps room for pushEmpties up to the cell count.
        this.empties = Arrays.copyOf(other.empties, other.empties.length);
        this.numEmpties = other.numEmpties;
        this.allPossibleAdds = other.allPossibleAdds; //shared between copies
        /**
         * Hash caching? Ideally you just use hashes and relative hashed actions...
         */
    }


    @Override
    public List<ActionInstance> generateActions() {
        // The list is cached until applyNthAction clears it.
        if (!actions.isEmpty()) return actions;
        for (int eidx=0; eidx < numEmpties; ++eidx)
            actions.add(allPossibleAdds[empties[eidx]]);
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
            // Special moves must update the hash themselves. An unchanged hash is treated as
            // missing hashing.
            if (temp == hash) throw new UnsupportedOperationException(this.getClass().getSimpleName()+ " must implement hashing for special move "+nthAction+"(numEmpties="+numEmpties+")");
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
        // Each index is visited once, so each empty cell is filled at most once. empties is not
        // rearranged while numEmpties counts down.
        int[] scramble = FastMaths.randomPermutation(ThreadLocalRandom.current(), numEmpties);
        for (int idx : scramble) {
            --numEmpties;
            applyActionForCell(empties[idx]);
            if (winner != 0) break;
            ++histCount;
        }
        if (winner == 0) winner = -1;
        return mcScore(instigator);
    }

    @Override
    public int numActions() {
        return isTerminal() ? 0 : numEmpties;
    }

    //once UI shows (in some fashion) a list of empties to the user, decide on one of them
    public int peekEmpties(int idx) { return empties[idx]; }
    /**
     * Removal takes constant time by moving the last entry into the hole, so the order of empties
     * changes.
     */
    public int popEmpties(int idx) {
        int cell = empties[idx];
        empties[idx] = empties[--numEmpties];
        return cell;
    }
    /**
     * The search runs downward from min(cell, numEmpties-1), then through the higher slots. The
     * result is -1 if the cell is absent.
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
    public void clearEmpties() {
        numEmpties = 0;
    }

    @Override
    public long relativeActionHash(int n) {
        if (n >=0 && n < numEmpties) {
            int cell = peekEmpties(n);
            return hashes[mover][cell]^phashes[mover]^phashes[peekNextPlayer()];
        }
        return super.relativeActionHash(n);
    }

    @Override
    public void nullMove() { defaultNullMove(); }
}

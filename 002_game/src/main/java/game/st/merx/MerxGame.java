/*
 * Runs the game of Merx on a board array in which each cell holds either a token orientation or,
 * once its token has moved away, a negative claim code. init seeds random orientations.
 * generateActions lists each capture in which one of the mover's sides meets a weaker or equal
 * opposing side. applyAction moves the token, leaves a claim behind and credits its profit. Two
 * passes in a row end the game on total profit. generateActions reuses a non-empty actions list,
 * so that list must be emptied whenever the mover changes, as nullMove does.
 */
package game.st.merx;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.ForcedPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class MerxGame extends BaseGame {

    /**
     * The game of Merx.
     *
     * Each token has an allegiance and a strength on each of its 8 sides.
     *
     * The goal is to collect the most profit from claimed cells.
     */

    private static final int[][] ALLEIGANCE = {
            {1, 1, 1, 2, 2, 2, 2, 1},
            {1, 1, 2, 2, 2, 2, 1, 1},
            {1, 2, 2, 2, 2, 1, 1, 1},
            {2, 2, 2, 2, 1, 1, 1, 1},
            {2, 2, 2, 1, 1, 1, 1, 2},
            {2, 2, 1, 1, 1, 1, 2, 2},
            {2, 1, 1, 1, 1, 2, 2, 2},
            {1, 1, 1, 1, 2, 2, 2, 2}
    };

    /**
     * Indexed [orientation][side] like the allegiance table. In both tables each row is row 0
     * rotated left by the orientation, so orientation r gives side d the base values of side (d +
     * r) % 8; for example, STRENGTH[1][0] = STRENGTH[0][1] = 3.
     */
    private static final int[][] STRENGTH = {
            {2, 3, 4, 1, 2, 3, 4, 1},
            {3, 4, 1, 2, 3, 4, 1, 2},
            {4, 1, 2, 3, 4, 1, 2, 3},
            {1, 2, 3, 4, 1, 2, 3, 4},
            {2, 3, 4, 1, 2, 3, 4, 1},
            {3, 4, 1, 2, 3, 4, 1, 2},
            {4, 1, 2, 3, 4, 1, 2, 3},
            {1, 2, 3, 4, 1, 2, 3, 4}
    };

    // Opposite of each direction
    private static final int[] OPP = {4, 5, 6, 7, 0, 1, 2, 3};

    /**
     * Because owner << 3 is at least 8 for players 1 and 2, a claim code is never zero and cannot
     * collide with orientation 0. For example, player 1 claiming profit 3 stores -(8 | 3) = -11.
     */
    protected int[] board; // cell id to token direction, or -(owner * 8 + profit) once claimed
    /**
     * Indexed by player number with slot 0 unused; it sums profit, not cells.
     */
    protected int[] ownedCount; // total profit per player
    /**
     * Counts consecutive passes; any real move resets it to zero.
     */
    protected int passCount;

    public MerxGame() {

    }

    @Override
    public void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);
        int numCells = topology.cellCount();
        board = new int[numCells];
        // Seeding from seed makes the starting orientations repeatable for a given seed, and each
        // cell gets one of the 8 orientations.
        Random r = new Random(seed);
        for (int i = 0; i < board.length; i++) {
            board[i] = r.nextInt(8);
        }
        // Sized numPlayers + 1 so that players index it directly from 1.
        ownedCount = new int[numPlayers + 1];
        passCount = 0;
    }

    public MerxGame(MerxGame target) {
        super(target);
        // The arrays are copied so that moves on the copy leave the source board and scores
        // untouched.
        board = Arrays.copyOf(target.board, target.board.length);
        ownedCount = Arrays.copyOf(target.ownedCount, target.ownedCount.length);
        passCount = target.passCount;
    }

    @Override
    public String stateDescription() {
        if (winner != 0) {
            return super.stateDescription();
        }
        // mover ^ 3 maps 1 to 2 and 2 to 1, so this shows the mover's profit against the
        // opponent's in a two-player game.
        return getOwnerName() + " to move (" + ownedCount[mover] + " vs " + ownedCount[mover ^ 3] + ")";
    }

    @Override
    public List<ActionInstance> generateActions() {
        // Returns the list already built for this position; it is rebuilt only after actions has
        // been emptied.
        if (actions.size() > 0) {
            return actions;
        }

        for (int cell = 0; cell < board.length; cell++) {
            int mVal = board[cell];
            // Claimed cells hold no token, so they can neither attack nor be captured.
            if (mVal < 0) {
                continue;
            }
            for (int d = 0; d < 8; d++) {
                // Only sides showing the mover's allegiance may attack.
                if (ALLEIGANCE[mVal][d] != mover) {
                    continue;
                }
                // A negative neighbour means side d faces the board edge.
                int ncell = topology.adjacencies()[cell][d];
                if (ncell < 0) {
                    continue;
                }
                int nVal = board[ncell];
                // The target must be an unclaimed token whose facing side OPP[d] does not belong
                // to the mover.
                if (nVal < 0 || ALLEIGANCE[nVal][OPP[d]] == mover) {
                    continue;
                }
                int strength = STRENGTH[mVal][d];
                int nStrength = STRENGTH[nVal][OPP[d]];
                // Ties go to the attacker. Example: mover 1 with orientation 0 attacks along side
                // 0 (strength 2) a neighbour with orientation 7, whose side 4 has allegiance 2 and
                // strength 1. The attack succeeds and yields 8 moves, each with profit 1.
                if (strength >= nStrength) {
                    // One action is made for each final orientation of the moved token.
                    for (int endD = 0; endD < 8; endD++) {
                        // Updates the position hash incrementally. It removes orientation mVal and
                        // adds the claim code at cell, removes nVal and adds endD at ncell, and
                        // XORs in phashes[0].
                        long relhash = hashes[mVal][cell] ^ hashes[mover << 3 | nStrength][cell]
                                ^ hashes[nVal][ncell] ^ hashes[endD][ncell] ^ phashes[0];
                        // The captured side's strength becomes the profit.
                        ActionInstance ai = new MerxAction(relhash, cell, ncell, nStrength, endD);
                        actions.add(ai);
                    }
                }
            }
        }
        // With no capture available, the mover must pass.
        if (actions.size() == 0) {
            actions.add(new ForcedPass(phashes[0]));
        }
        return actions;
    }

    @Override
    public void applyAction(ActionInstance ai) {
        if (ai.isPass()) {
            passCount++;
            // The second consecutive pass ends the game. The larger total profit wins, and a tie
            // sets winner to -1.
            if (passCount > 1) {
                if (ownedCount[1] > ownedCount[2]) {
                    this.winner = 1;
                } else if (ownedCount[2] > ownedCount[1]) {
                    this.winner = 2;
                } else {
                    this.winner = -1;
                }
            }
        } else {
            MerxAction ma = (MerxAction) ai;
            passCount = 0;
            // Moves the token to the captured cell in its chosen orientation and replaces the
            // origin with the claim code, the same value the move hash used.
            board[ma.getTo()] = ma.direction;
            board[ma.getFrom()] = -(mover << 3 | ma.profit);
            ownedCount[mover] += ma.profit;
        }

        // The claim and profit are credited to mover before the turn passes, so this call must
        // stay last.
        advancePlayer();

    }

    @Override
    public MerxGame deepCopy() {
        return new MerxGame(this);
    }

    @Override
    public List<Skin> skins() {
        List<Skin> skins = super.skins();
        skins.add(new MerxSkin());
        skins.add(new FlagSkin());
        return skins;
    }

    @Override
    public List<DrawableItem> drawables(Object resolver) {
        List<DrawableItem> results = super.drawables(resolver);
        for (int cell = 0; cell < board.length; cell++) {
            // Tokens are drawn by orientation, and claims are decoded back into owner and profit
            // for the flag.
            if (board[cell] >= 0) {
                results.add(new DrawableItem(cell, MerxSkin.key(board[cell])));
            } else {
                int val = -board[cell];
                // The low three bits hold the profit and the rest hold the owner; for example, 11
                // gives profit 3 and owner 1.
                int size = val & 7;
                int owner = val >> 3;
                results.add(new DrawableItem(cell, FlagSkin.key(owner, size)));
            }
        }

        if (debug) {
            // The debug dump prints the top row first and shows each token as its 8 sides, each an
            // allegiance letter followed by a strength.
            for (int y = topology.dimensions()[1] - 1; y >= 0; y--) {
                for (int x = 0; x < topology.dimensions()[0]; x++) {
                    int cell = topology.calcCellId(x, y);
                    int value = board[cell];
                    if (value >= 0) {
                        System.out.print("[");
                        for (int d = 0; d < 8; d++) {
                            System.out.print(ALLEIGANCE[value][d] == 1 ? "w" : "b");
                            System.out.print(STRENGTH[value][d]);
                            System.out.print(",");
                        }
                        System.out.print("] ");
                    } else {
                        int val = -board[cell];
                        int size = val & 7;
                        int owner = val >> 3;
                        System.out.print((owner == 1 ? "        = white+" + size + " =        " : "        = black+" + size + " =        "));
                    }
                }
                System.out.println();
            }
        }
        return results;
    }



    @Override
    public int[] getOwnedPieceCounts() {
        int[] count = new int[numPlayers + 1];
        for (int cell = 0; cell < board.length; cell++) {
            // Counts cells, not profit. Slot 0 counts every unclaimed token, and each claim adds
            // one to its owner's slot.
            if (board[cell] >= 0) {
                count[0]++;
            } else {
                int val = -board[cell];
                int owner = val >> 3;
                count[owner]++;
            }
        }
        return count;
    }

    @Override
    public void initHashes() {
        // The first dimension must cover the orientation indices 0..7 and the claim values
        // (owner << 3 | profit) used in move hashes.
        initHashes(8 * (numPlayers + 1), topology.cellCount(), numPlayers + 1);
    }

	@Override
	public void nullMove() {
		// Passes the turn without moving. The hash gets the same phashes[0] toggle as a move, and
		// the cached list is cleared so the next call regenerates actions for the new mover.
		advancePlayer();
        hash ^= phashes[0];
		histCount++;
		actions.clear();
	}
}

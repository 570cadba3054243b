/*
 * Implements Go on a GroupGame board. init reads the rules from JSON, places any handicap stones
 * for Black and sizes the hash history. generateActions lists the legal placements, keeping only
 * those that are not suicide and do not repeat a position under the ko rule, then adds a pass.
 * applyNthAction plays the chosen action through applyAction and XORs the action's hash change
 * into the running hash. Territory scoring runs numSimulations random playouts, each on a copy of
 * the game, and averages the stones plus one-point eyes each side holds, with komi added for
 * White. The actions list is shared state: it stays cached until applyNthAction clears it, and the
 * probe methods briefly mark a board cell as -1.
 */
package game.go;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.ForcedPass;
import aiai.core.action.standard.VoluntaryPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import game.GroupGame;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import world.piece.skin.GoStoneSkin;

public class GoGame extends GroupGame {
    /**
     * NO_KO never rejects a repeat, KO compares only with the position two plies back, and SUPERKO
     * compares with every recorded position.
     */
    protected enum KO_TYPE {NO_KO, KO, SUPERKO};
    /**
     * TERRITORY scores by playouts after two passes. CAPTURE is won by reaching capturesRequired,
     * or by the higher capture count after two passes. Under NOPASS passing loses, and under NOGO
     * either capturing or passing loses.
     */
    protected enum WIN_TYPE {TERRITORY, CAPTURE, NOPASS, NOGO};

    /**
     * Indexed first by board width and then by handicap count, each entry lists the cells that get
     * Black stones. Rows 0 and 1 are empty because init only places stones when the handicap is
     * above 1; for example, 9x9 with handicap 3 gives c3, g3 and g7.
     */
    private static final String[][][] HANDICAPS = {
            null,
            null,
            null,
            {
                {},
                {}
            },
            null,
            {  // 5x5
                {},
                {},
                {"b2", "d4"},
                {"b2", "d2", "d4"},
                {"b2", "b4", "d2", "d4"},
            },
            null,
            {  // 7x7
                {},
                {},
                {"b2", "f6"},
                {"b2", "f2", "f6"},
                {"b2", "b6", "f2", "f6"},
                {"b2", "b6", "f2", "f6", "d4"},
            },
            null,
            {  // 9x9
                {},
                {},
                {"c3", "g7"},
                {"c3", "g3", "g7"},
                {"c3", "g3", "c7", "g7"},
                {"c3", "g3", "c7", "g7", "e5"},
            },
            null,
            {  // 11x11
                {},
                {},
                {"c3", "i9"},
                {"c3", "i3", "i9"},
                {"c3", "i3", "c9", "i9"},
                {"c3", "i3", "c9", "i9", "f6"},
                {"c3", "c6", "c9", "i3", "i6", "i9"},
                {"c3", "c6", "c9", "f6", "i3", "i6", "i9"},
                {"c3", "c6", "c9", "f3", "f9", "i3", "i6", "i9"},
                {"c3", "c6", "c9", "f3", "f6", "f9", "i3", "i6", "i9"},
            },
            null,
            {  // 13x13
                {},
                {},
                {"c3", "k10"},
                {"c3", "k3", "k10"},
                {"c3", "k3", "c10", "k10"},
                {"c3", "k3", "c10", "k10", "g7"},
                {"c3", "c7", "c10", "k3", "k7", "k10"},
                {"c3", "c7", "c10", "g7", "k3", "k7", "k10"},
                {"c3", "c7", "c10", "g3", "g10", "k3", "k7", "k10"},
                {"c3", "c7", "c10", "g3", "g7", "g10", "k3", "k7", "k10"},
            },
            null,
            {  // 15x15
                    {},
                    {},
                    {"d4", "l12"},
                    {"d4", "l4", "l12"},
                    {"d4", "l4", "d12", "l12"},
                    {"d4", "l4", "d12", "l12", "h8"},
                    {"d4", "d8", "d12", "l4", "l8", "l12"},
                    {"d4", "d8", "d12", "h8", "l4", "l8", "l12"},
                    {"d4", "d8", "d12", "h4", "h12", "l4", "l8", "l12"},
                    {"d4", "d8", "d12", "h4", "h8", "h12", "l4", "l8", "l12"},
            },
            null,
            null,
            null,
            {  // 19x19
                    {},
                    {},
                    {"d4", "p16"},
                    {"d4", "p4", "p16"},
                    {"d4", "p4", "d16", "p16"},
                    {"d4", "p4", "d16", "p16", "j10"},
                    {"d4", "d10", "d16", "p4", "p10", "p16"},
                    {"d4", "d10", "d16", "j10", "p4", "p10", "p16"},
                    {"d4", "d10", "d16", "j4", "j16", "p4", "p10", "p16"},
                    {"d4", "d10", "d16", "j4", "j10", "j16", "p4", "p10", "p16"}
            },

    };

    /**
     * Added to White's (player 2) score at the start of each scoring playout; the default is 5.5.
     */
    protected double komi;
    /**
     * Holds the board hash after each applied action, indexed by histCount; it doubles in size
     * when full.
     */
    protected long[] hashHistory;
    /**
     * Number of playouts that countScores averages; if this is zero, the averages become NaN
     * because of 0.0/0.
     */
    protected int numSimulations;  // should maybe be private?
    protected int handicap;

    protected WIN_TYPE winCondition;
    protected KO_TYPE koType;
    /**
     * Stones captured, indexed by player (1 or 2); slot 0 is never written.
     */
    protected int[] captureCount;
    /**
     * With the default of -1 any capture already meets the threshold, because counts start at 0.
     */
    protected int capturesRequired;
    /**
     * Score text built by winnerFromScores and shown by stateDescription once the game is
     * terminal.
     */
    protected String finalResult;

    public GoGame() {
    }


    /**
     * The arrays are cloned, so playouts on the copy cannot change this game's history or capture
     * counts.
     */
    public GoGame(GoGame other) {
        super(other);
        this.komi = other.komi;
        hashHistory = other.hashHistory.clone();
        winCondition = other.winCondition;
        koType = other.koType;
        captureCount = other.captureCount.clone();
        capturesRequired = other.capturesRequired;
        numSimulations = other.numSimulations;
        finalResult = other.finalResult;
        handicap = other.handicap;
    }

    @Override
    public void init(Object game, Object json) throws FactoryException {
        // Must run first, because topology and board are used by the handicap placement below.
        super.init(game, json);
        komi = JSONUtilities.findDouble(json, "komi", 5.5);
        // The value is upper-cased so JSON values are case-insensitive; an unknown name makes
        // valueOf throw IllegalArgumentException.
        winCondition = WIN_TYPE.valueOf(JSONUtilities.findString(json, "winCondition", "TERRITORY").toUpperCase());
        koType = KO_TYPE.valueOf(JSONUtilities.findString(json, "koType", "KO").toUpperCase());
        capturesRequired = JSONUtilities.findInt(json, "capturesRequired", -1);
        // Size 3 lets player numbers 1 and 2 index the array directly.
        captureCount = new int[3];
        numSimulations = JSONUtilities.findInt(json, "numSimulations", 1);

        handicap = JSONUtilities.findInt(json, "handicap", 0);

        if (handicap > 1) {
            // A table row count of handicap or less means that count is not listed; e.g. 9x9 has
            // rows 0 to 5, so a handicap of 6 throws.
            if (HANDICAPS[topology.dimensions()[0]].length <= handicap) {
                throw new IllegalArgumentException("Board size is too small for this handicap");
            }
            for (String cellName:HANDICAPS[topology.dimensions()[0]][handicap]) {
                int cell = topology.descriptionToCell(cellName).cellId;
                // Handicap stones are Black and are merged into groups; White then moves first
                // because mover is set to 2.
                board[cell] = 1;
                merge(cell);
            }
            mover = 2;
        }

        // The starting capacity is the board size; updateHashHistory grows it as moves accumulate.
        hashHistory = new long[board.length];
    }

    @Override
    public List<ActionInstance> generateActions()
    {
        // The list is returned unchanged until applyNthAction clears it, so repeated calls within
        // one turn do no rescanning.
        if (actions.size() > 0)
            return actions;

        for(int cell = 0; cell < board.length; cell++) {
            if (board[cell] == 0) {
                // A placement is kept only if it has an empty neighbour, joins a friendly group
                // that keeps a liberty, or removes an enemy group's last liberty, so suicide is
                // never offered.
                if (cellHasLiberties(cell) || cellHasFriendWithLiberties(cell) || cellCanCapture(cell)) {
                    long relHash = calcHash(cell);
                    // XORing the move's change into the current hash gives the hash of the
                    // resulting position, which is what the ko history stores.
                    long absHash = hash ^ relHash;
                    if (!isKoViolation(absHash))
                        actions.add(new Add(relHash, cell));
                }   //TODO: detect eye filling?
            }
        }

        // Only territory games offer a voluntary pass; in the other modes a pass appears only as a
        // ForcedPass when no placement is legal.
        if (winCondition == WIN_TYPE.TERRITORY) {
            long hashForPass = hashForPass();
            actions.add(new VoluntaryPass(hashForPass));
        }

        if (actions.size() == 0) {
            long hashForPass = hashForPass();
            actions.add(new ForcedPass(hashForPass));
        }
        return actions;
    }

    protected boolean isKoViolation(long newHash)
    {
        switch (koType) {
            case NO_KO:
                return false;
            case KO:
                // The latest entry is histCount-1, the current position, so entry histCount-2 is
                // the position before the opponent's last move; retaking a ko recreates it. E.g.
                // with histCount 6, the check is against entry 4.
                if (histCount >= 5 && newHash == hashHistory[histCount - 2]) {
                        return true;
                }
                break;
            case SUPERKO:
                // This scan is linear in the game length on every candidate move.
                for (int i=0; i<histCount; i++) {
                    if (hashHistory[i] == newHash) {
                        return true;
                    }
                }
        }
        return false;
    }

    /**
     * Builds the XOR change for placing mover's stone at cell: it adds the stone, toggles
     * phashes[0] as hashForPass also does, and swaps the current pass-count term for hashes[0][0],
     * since a placement resets consecutivePasses to 0.
     */
    protected long calcHash(int cell)
    {
        long newHash = hashes[mover][cell];
        newHash ^= phashes[0];
        newHash ^= hashes[0][consecutivePasses];
        newHash ^= hashes[0][0]; //remove any pass hash that may have been added eg. for board full

        //TODO: this might register false positives for ko
        //because it doens't consider which player made a move
        board[cell] = -1; //have to do this cheeck on an empty cell.
        for(int d:libertyDirections) {
            int ncell = topology.adjacencies()[cell][d];
            if (ncell < 0) {
                continue;
            }
            // mover ^ 3 maps 1 to 2 and 2 to 1, giving the opponent.
            if (board[ncell] == (mover ^ 3)) { //TODO: and group has single liberty at 'cell', optimise this?
                int[] caps = getCapturesIfNoLiberties(ncell);
                for(int c:caps) {
                    // Each stone the move would capture is XORed out of the hash.
                    newHash ^= hashes[mover ^ 3][c];
                }
            }
        }
        board[cell] = 0;
        return newHash;
    }


    /**
     * Uses the same -1 marker as calcHash and stops at the first adjacent enemy group left with no
     * liberties.
     */
    protected boolean cellCanCapture(int cell)
    {
        board[cell] = -1;
        boolean canCapture = false;
        for(int d:libertyDirections) {
            int ncell = topology.adjacencies()[cell][d];
            if (ncell < 0) {
                continue;
            }
            if (board[ncell] == (mover ^ 3)) {
                canCapture = !cellGroupHasLiberties(ncell);
            }
            if (canCapture)
                break;
        }
        board[cell] = 0;
        return canCapture;
    }

    /**
     * Returns true if any adjacent group of the mover still has a liberty once this cell is
     * filled, using the same -1 marker.
     */
    protected boolean cellHasFriendWithLiberties(int cell)
    {
        board[cell] = -1;
        boolean hasLiberties = false;
        for(int d:libertyDirections) {
            int ncell = topology.adjacencies()[cell][d];
            if (ncell < 0) {
                continue;
            }
            if (board[ncell] == mover) {
                hasLiberties = cellGroupHasLiberties(ncell);
            }
            if (hasLiberties)
                break;
        }
        board[cell] = 0;
        return hasLiberties;
    }

    /**
     * Writes at histCount without incrementing it, so the caller must increment afterwards; e.g.
     * an 81-entry array grows to 162 when histCount reaches 81.
     */
    private void updateHashHistory(long newhash)
    {
        if(histCount >= hashHistory.length) {
            hashHistory = Arrays.copyOf(hashHistory, histCount << 1);
        }
        hashHistory[histCount] = newhash;
    }

    @Override
    public void applyNthAction(int n)
    {
        // Makes sure the actions list exists so that index n refers to the same list the caller
        // saw.
        generateActions();
        ActionInstance ai = actions.get(n);
        try {
            applyAction(ai);

            long temp = ai.relativeHash(null);
            // A relative hash of -1 is treated as no change to the hash.
            if (temp != -1) {
                hash ^= temp;
            }

            // The history records the position after the move, which is what isKoViolation
            // compares against.
            updateHashHistory(hash);
            histCount++;

            // Clearing forces generateActions to rebuild the list for the next player.
            actions.clear();
        } catch (Exception e) {
            System.out.println(stateDebug());
            e.printStackTrace();
            // If the action throws, the state is printed and winner is set to -4.
            winner = -4;
        }
    }

    protected long hashForPass()
    {
        // Replaces the term for the current pass count with the term for one more pass and toggles
        // phashes[0]; e.g. the first pass swaps term 0 for term 1.
        return hashes[0][consecutivePasses] ^ hashes[0][consecutivePasses + 1] ^ phashes[0];
    }

    @Override
    public void applyAction(ActionInstance ai)
    {
        if (!ai.isPass()) {
            int cell = ai.toCell(this);
            board[cell] = mover;
            // The new stone is merged before captures are checked, so the adjacent enemy groups
            // see this cell as occupied.
            merge(cell);  //TODO: will this merge too early? should this be done at end of turn somehow?

            for(int d:libertyDirections) {
                int ncell = topology.adjacencies()[cell][d];
                if (ncell < 0) continue;
                if (board[ncell] == (mover ^ 3)
                        && !cellGroupHasLiberties(ncell))  //TODO: don't do this every time a stone is added
                {
                    captureCount[mover] += captureGroup(ncell);
                    // Under NOGO the player who captures loses at once; under CAPTURE the mover
                    // wins as soon as its total reaches capturesRequired.
                    if (WIN_TYPE.NOGO == winCondition) {
                        winner = mover ^ 3;
                    } else if (WIN_TYPE.CAPTURE == winCondition && captureCount[mover] >= capturesRequired) {
                        winner = mover;
                    }
                }
            }
            consecutivePasses = 0;
            advancePlayer();
            return;
        }

        //ai was a pass
        switch(winCondition){
            case TERRITORY:
                consecutivePasses += 1;
                // Two consecutive passes end the game; the player is not advanced, so mover stays
                // at the final passer.
                if (consecutivePasses >= 2){
                    double[] scores = countScores(false);
                    winnerFromScores(scores);
                    return;
                }
                advancePlayer();
                break;
            case CAPTURE:
                consecutivePasses += 1;
                if (consecutivePasses >= 2){
                    winnerFromScores(captureCount);
                    return;
                }
                advancePlayer();
                break;
            case NOPASS:
            case NOGO:
                winner = mover ^ 3; //winner is the player who didn't pass
                return;
        }
    }

    /**
     * Ties set winner to -1, otherwise the higher side wins; e.g. White 40.5 against Black 40
     * gives winner 2.
     */
    private void winnerFromScores(double[] scores) {
        if (scores[2] == scores[1]) {
            winner = -1;
        } else {
            if (scores[2] > scores[1]) {
                winner = 2;
            } else {
                winner = 1;
            }
        }
        finalResult = getPlayerName(1) + ": " + scores[1] + ", " + getPlayerName(2) + ": " + scores[2];
    }

    /**
     * Same decision as the double version, applied to integer capture counts.
     */
    private void winnerFromScores(int[] scores) {
        if (scores[2] == scores[1]) {
            winner = -1;
        } else {
            if (scores[2] > scores[1]) {
                winner = 2;
            } else {
                winner = 1;
            }
        }
        finalResult = getPlayerName(1) + ": " + scores[1] + ", " + getPlayerName(2) + ": " + scores[2];
    }

    /**
     * Each playout runs on a fresh copy, so this game's board and groups are left untouched; the
     * totals are then divided to give per-side averages.
     */
    private double[] countScores(boolean showPlayout)
    {
        double[] cumulative = new double[3];

        for (int i = 0; i < numSimulations; i++) { //TODO: multithreading?? have to copy clones into array at least
            GoGame copy = new GoGame(this);
            double[] scores = copy.scoringPlayout();
            //TODO: figure out how to display the different outcomes
            cumulative[2] += scores[2];
            cumulative[1] += scores[1];
        }
        cumulative[2] /= numSimulations;
        cumulative[1] /= numSimulations;
        return cumulative;
    }

    private double[] scoringPlayout()
    {
        // Index 2 is White, which starts with komi; index 0 collects neutral points and is never
        // read.
        double[] score = new double[]{0,0,komi};
        Set<Long> superKo = new HashSet<>();
        int stepCounter = 0;
        int passesInPlayout = 0;
        playout:
        while(maxMovesInPlayout < 0 || stepCounter++ < maxMovesInPlayout) {
            // Scanning in wraparound order from a random cell picks the first acceptable move
            // after that point, which is what makes each playout random.
            int start = ThreadLocalRandom.current().nextInt(board.length);
            boolean didSomething = false;
            step:
            for (int offset = 0; offset < board.length; offset++) {
                int cell = (start + offset) % board.length;
                if (board[cell] == 0) {
                    if (cellHasLiberties(cell) || cellHasFriendWithLiberties(cell) || cellCanCapture(cell)) {
                        long newHash = calcHash(cell);
                        // Besides the game's own ko rule, positions repeated within this playout
                        // are rejected through the local set.
                        if (!isKoViolation(newHash) && !superKo.contains(newHash)) {
                            superKo.add(newHash);
                            int[] ns = topology.neighbours()[cell];
                            // The first neighbour is checked before the full loop as a quick way
                            // to rule out cells that cannot be eyes.
                            if (board[ns[0]] == mover) {
                                int g = cellGroups[ns[0]];
                                boolean isEye = true;
                                for (int n : ns) {
                                    isEye &= board[n] == mover && cellGroups[n] == g;
                                }
                                // never fill a single-group eye of the mover
                                if (isEye) {
                                    continue;
                                }
                            }
                            didSomething = true;
                            board[cell] = mover;
                            //TODO: will this merge too early? should this be done at end of turn somehow?
                            merge(cell);

                            for (int d : libertyDirections) {
                                int ncell = topology.adjacencies()[cell][d];
                                if (ncell < 0) continue;
                                if (board[ncell] == (mover ^ 3)
                                        && !cellGroupHasLiberties(ncell))  //TODO: don't do this every time a stone is added
                                {
                                    captureCount[mover] += captureGroup(ncell);
                                }
                            }
                            break;
                        }
                    }
                }
            }
            // A turn with no placement counts as a pass; two in a row end the playout.
            if (!didSomething) {
                passesInPlayout += 1;
                if (passesInPlayout >= 2){
                    break;
                }
            } else {
                passesInPlayout = 0;
            }
            advancePlayer();
        }
        // Stones score for their owner, and each empty cell scores for the player who surrounds it
        // alone, or as neutral (0) if no one does.
        for (int cell = 0; cell < board.length; cell++) {
            switch(board[cell]) {
                case 1:
                    score[1] += 1;
                    break;
                case 2:
                    score[2] += 1;
                    break;
                default:
                    int owner = singleSpaceEyeOwner(cell);
                    score[owner] += 1;
            }

        }
        return score;
    }

    /**
     * The first on-board neighbour sets the candidate owner, and any empty or different neighbour
     * returns 0; e.g. neighbours 1,1,1 give 1, neighbours 1,2 give 0. Off-board directions are
     * skipped, so edge points need fewer stones.
     */
    private int singleSpaceEyeOwner(int cell) {
        int friend = -1;
        for(int d:libertyDirections) {
            int lcell = topology.adjacencies()[cell][d];
            if (lcell >= 0) {
                if (friend == -1){
                    friend = board[lcell];
                }
                if (friend == 0  || friend != board[lcell]) {
                    return 0;
                }
            }
        }
        return friend;
    }

    @Override
    protected int randomPlayout()
    {
        // For territory games outside debug mode, the playout is replaced by averaged scoring from
        // the current position; the score is taken for the player who was to move on entry.
        if (!debug && WIN_TYPE.TERRITORY == winCondition) {
            int instigator = mover;
            double[] scores = countScores(false);
            winnerFromScores(scores);
            return mcScore(instigator);
        } else {
            return super.randomPlayout();
        }
    }

    @Override
    public GoGame deepCopy()
    {
        return new GoGame(this);
    }

    @Override
    public List<Skin> skins()
    {
        List<Skin> skins = super.skins();
        skins.add(new GoStoneSkin());
        return skins;
    }

    /**
     * Maps player 1 to colour index 2 and player 2 to index 1 for GoStoneSkin keys; empty cells
     * are skipped, so entry 0 is never used.
     */
    private static final int[] PLAYER_TO_PIECE_COL = new int[] {-1, 2, 1};
    @Override
    public List<DrawableItem> drawables(Object display)
    {
        List<DrawableItem> results = super.drawables(display);
        for(int cell = 0, len = topology.cellCount(); cell < len; cell++) {
            int owner = board[cell];
            if (owner != 0) {
                results.add(new DrawableItem(cell, GoStoneSkin.key(PLAYER_TO_PIECE_COL[owner])));
            }
        }
        return results;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        return super.countPieces(board);
    }

    /**
     * Prints rows from top to bottom, each cell as its symbol, group id and group size.
     */
    private void debugState()  //TODO: is there something generic for this?
    {
        String[] symbols = new String[]{"-", "B", "W"};
        for(int y = topology.dimensions()[1] - 1; y >= 0; y--) {
            for (int x = 0; x < topology.dimensions()[1]; x++) {
                int cell = topology.calcCellId(x, y);
                System.out.print(symbols[board[cell]] + "g" + cellGroups[cell] + "#" + (board[cell] != 0 ? groupCounts[cellGroups[cell]] : 0) + "    ");
            }
            System.out.println();
        }
    }

    @Override
    public String getPlayerName(int playerId)
    {
        if (playerId == 1) {
            return "Black";
        } else if (playerId == 2) {
            return "White";
        }
        return super.getPlayerName(playerId);
    }

    @Override
    public String stateDescription() {
        if (isTerminal()) {
            return super.stateDescription() + ".  " + finalResult;
        }
        // Runs countScores, so each call on a non-terminal state costs numSimulations playouts.
        double[] scores = countScores(true);
        return getOwnerName() + " to move. Estimated scores w=" + scores[2] + ", b=" + scores[1];
    }

    @Override
    public void nullMove() {
        defaultNullMove();
        //TODO: unmake action method to might be even better?
    }
}

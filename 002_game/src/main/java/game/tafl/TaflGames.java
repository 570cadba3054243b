/*
 * Plays the Tafl family of board games for a minimax search. init reads rule options and starting
 * cells from JSON. generateActions lists sliding moves for the side to move. applyAction moves a
 * piece, removes captured pieces and sets the winner. calcHeuristics scores a position per player.
 * Position state lives in board, whose cells hold a piece type and a slot in the matching piece
 * array, and every board change is mirrored in the XOR hash; copies clone board and the piece
 * arrays but share the rule and weight tables.
 */
package game.tafl;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.ForcedPass;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Implements Tafl games, including Hnefatafl, Bridgetv, Tablut, Tawlbwrdd, Brandubh, Nyi Tablut, etc.
 */
public final class TaflGames extends BaseGame implements MinimaxGame{

    // King is always moved first.
    static final int KING_ID = 1;
    // All guards next
    static final int GUARD_ID = 2;
    // All defenders next
    static final int DEFENDER_ID = 3;
    // All attackers last
    static final int ATTACKER_ID = 4;
    
    // Bit representation of pieces:
    // Types are represented by Xxxx_ID as given above (0-4)
    // first six bits represent the corresponding entry into the type array:
    // TTxxxxxx
    private static final int TYPE_SHIFT = 6;
    // bitmask for type array index for ttxxxxxx:
    private static final int IDX_MASK = 0x3F;
    
    // The following is not simply "infinity" because any wins must be further valued by depth.
    // It is just designed to dominate all other static evaluation features:
    private static final int DELAYED_WIN_WT = 1000000;
    // Bit set only for attacker pieces (ATTACKER_ID << TYPE_SHIFT):
    private static final int ATTACKER_MASK = 0x100;
    
    private int[] canCaptureWith;
    private int[] blocksMovement;
    private int[] illegalDestinations;
    private int centreCell;
    /**
     * Per-cell bonus for the king's location, indexed by cell id and filled in init from
     * escapeCondition and mode; calcHeuristics multiplies it by kingPosWt.
     */
    private int[] kingLocationWeights;
    private int kingPosWt;
    private int kingMobilityWt;
    private int kingLibertyWt;
    private int defenderLosWt;
    private int defenderPieceWt;
    private int attackerPieceWt;
    
    /**
     * With CORNER escape, 1 selects a distance weighting for the king and any other value a
     * row/column weighting; 2 also turns on the partitioning in recommendedMoveOrder.
     */
    private int mode;
    /**
     * Added to the attacker's score so that the starting position scores equal for both sides.
     */
    private int attackerCompensation;

    /**
     * Player ids of the two roles, each 1 or 2, set in init from attackerStarts.
     */
    private int defender;
    private int attacker;
    private boolean kingCanCapture;
    private boolean crossCentre;
    private boolean captureAgainstCentre;
    private boolean custodialCaptureWithEdge;

    private MoveRange moveRange;
    private EscapeCondition escapeCondition;
    private KingCapture kingCapture;
    /**
     * One entry per cell: 0 when empty, otherwise (type << TYPE_SHIFT) | slot, where slot is the
     * piece's index in its type's array (0 for the king).
     */
    private int[] board;


    /**
     * Cells of the living pieces of each type; a piece's slot must equal the low six bits of its
     * board value, so a type can hold at most 64 pieces.
     */
    private int[] attackers;
    private int[] defenders;
    private int[] guards;
    private int king;

    /**
     * Set in init to Integer.MAX_VALUE for MoveRange.ANY and 1 for MoveRange.ONE.
     */
    private int pieceRange;

    public TaflGames() {
    }

    @Override
    public TaflGames deepCopy() {
        return new TaflGames(this);
    }

    /**
     * Clones the mutable position arrays, while the rule fields and weight tables are shared by
     * reference, so nothing may write into those tables after init.
     */
    public TaflGames(TaflGames that) {
        super(that);
        this.board = that.board.clone();
        this.attackers = that.attackers.clone();
        this.defenders = that.defenders.clone();
        this.guards = that.guards.clone();
        this.king = that.king;
        this.pieceRange = that.pieceRange;
        this.canCaptureWith = that.canCaptureWith;
        this.blocksMovement = that.blocksMovement;
        this.illegalDestinations = that.illegalDestinations;
        this.centreCell = that.centreCell;
        this.custodialCaptureWithEdge = that.custodialCaptureWithEdge;
        this.defender = that.defender;
        this.attacker = that.attacker;
        this.kingCanCapture = that.kingCanCapture;
        this.crossCentre = that.crossCentre;
        this.moveRange = that.moveRange;
        this.escapeCondition = that.escapeCondition;
        this.kingCapture = that.kingCapture;
        this.captureAgainstCentre = that.captureAgainstCentre;
        this.kingLocationWeights = that.kingLocationWeights;
        this.kingPosWt = that.kingPosWt;
        this.kingMobilityWt = that.kingMobilityWt;
        this.kingLibertyWt = that.kingLibertyWt;
        this.defenderLosWt = that.defenderLosWt;
        this.defenderPieceWt = that.defenderPieceWt;
        this.attackerPieceWt = that.attackerPieceWt;
        this.mode = that.mode;
        this.attackerCompensation = that.attackerCompensation;
    }

    /**
     * Reads rules, places pieces while XORing each into hash, derives the king weights and finally
     * records the starting score imbalance; the weight table must be filled before calcHeuristics
     * is called at the end.
     */
    @Override
    public void init(Object resolver, Object json) throws FactoryException {

        // Rule options are read before super.init:
        custodialCaptureWithEdge = JSONUtilities.findBoolean(json, "custodialCaptureWithEdge", false);
        kingCanCapture = JSONUtilities.findBoolean(json, "kingCanCapture", true);
        crossCentre = JSONUtilities.findBoolean(json, "crossCentre", false);
        captureAgainstCentre = JSONUtilities.findBoolean(json, "captureAgainstCentre", true);
        moveRange = MoveRange.toMoveRange(JSONUtilities.findString(json, "moveRange", MoveRange.ANY.toString()));
        escapeCondition = EscapeCondition.toEscapeCondition(JSONUtilities.findString(json, "escapeCondition", EscapeCondition.CORNER.toString()));
        kingCapture = KingCapture.toKingCapture(JSONUtilities.findString(json, "kingCapture", KingCapture.TRAP.toString()));

        super.init(resolver, json);

        // The attacker takes id 1 when attackerStarts is true (the default), otherwise id 2.
        boolean attackerStarts = JSONUtilities.findBoolean(json, "attackerStarts", true);
        if (attackerStarts) {
            attacker = 1;
            defender = 2;
        }
        else {
            attacker = 2;
            defender = 1;
        }
        
        board = new int[topology.cellCount()];

        // Putting king on centre if not otherwise specified.
        // Assuming board is square.
        centreCell = board.length / 2;        
        String kingCell = JSONUtilities.findString(json, "king", topology.cellToDescription(centreCell));
        king = topology.descriptionToCell(kingCell).cellId;
        // The king's board value is 1 << 6 = 64 with slot 0; its cell is tracked in king rather
        // than in an array.
        board[king] = KING_ID << TYPE_SHIFT;
        hash ^= hashes[KING_ID][king];

        guards = getPieceCells(json, "guard", GUARD_ID);
        defenders = getPieceCells(json, "defender", DEFENDER_ID);
        attackers = getPieceCells(json, "attacker", ATTACKER_ID);

        // MoveRange.RANDOM throws, so init fails for that option.
        switch (moveRange) {
        case ANY:
            pieceRange = Integer.MAX_VALUE;
            break;
        case ONE:
            pieceRange = 1;
            break;
        case RANDOM:
            throw new UnsupportedOperationException("Random not yet supported!");
        }
        kingPosWt = JSONUtilities.findInt(json, "kingPosWt", 1);
        kingMobilityWt = JSONUtilities.findInt(json, "kingMobilityWt", 1);
        kingLibertyWt = JSONUtilities.findInt(json, "kingLibertyWt", 1);
        defenderLosWt = JSONUtilities.findInt(json, "defenderLosWt", 1);
        defenderPieceWt = JSONUtilities.findInt(json, "defenderPieceWt", 1);
        attackerPieceWt = JSONUtilities.findInt(json, "attackerPieceWt", 1);
        mode = JSONUtilities.findInt(json, "mode", 1);

        kingLocationWeights = new int[board.length];
        switch (escapeCondition) {
            // Chebyshev distance from the centre: with centre (5,5), cell (2,7) gets max(3, 2) =
            // 3.
            case EDGE:
                int[] cent = topology.getCell(centreCell).gridPos;
                for (int cell = 0; cell < board.length; cell++) {
                    int[] coords = topology.getCell(cell).gridPos;
                    kingLocationWeights[cell] = Math.max(Math.abs(coords[0] - cent[0]), Math.abs(coords[1] - cent[1]));
                }
                break;
            case CORNER:
                cent = topology.getCell(centreCell).gridPos;
                for (int cell = 0; cell < board.length; cell++) {
                    int[] coords = topology.getCell(cell).gridPos;
                    final int dx = Math.abs(coords[0] - cent[0]);
                    final int dy = Math.abs(coords[1] - cent[1]);
                    if (mode == 1) {
                        // Manhattan distance: with centre (5,5), cell (2,7) gets 3 + 2 = 5.
                        kingLocationWeights[cell] = Math.abs(coords[0] - cent[0]) + Math.abs(coords[1] - cent[1]);
                    } else {
                        // Otherwise only the centre's row and column score: with centre (5,5) the
                        // centre cell gets 10, other cells on its row or column 5, the rest 0.
                        if (dx == 0 && dy == 0) kingLocationWeights[cell] = 2 * cent[0];
                        else if (dx == 0 || dy == 0) kingLocationWeights[cell] = cent[0];
                        else kingLocationWeights[cell] = 0;
                    }
                }
                break;
            case COPENHAGEN:
                throw new UnsupportedOperationException("Copenhagen rules not yet supported!");
        }
        
        // attackerCompensation is still 0 here, so scores are raw; if the defender scores 40 and
        // the attacker 24, compensation is 16 and later attacker scores are lifted by 16.
        int[] scores = calcHeuristics();
        attackerCompensation = scores[defender] - scores[attacker];                            
    }

    /**
     * Places each listed cell's piece on board with slot i and XORs it into hash, returning the
     * cells in listing order.
     */
    private int[] getPieceCells(Object json, String key, int id) {
        String[] cellnames = JSONUtilities.findStringArray(json, key);
        final int[] results = new int[cellnames.length];
        for (int i = 0; i < cellnames.length; i++) {
            int cell = topology.descriptionToCell(cellnames[i]).cellId;
            results[i] = cell;
            board[cell] = (id << TYPE_SHIFT) | i; //index to storage
            hash ^= hashes[id][cell];
        }
        return results;
    }

    @Override
    public List<ActionInstance> generateActions() {
        
        // The list is reused until it is cleared, as nullMove does, so it must be emptied whenever
        // the position changes.
        if (!actions.isEmpty()) return actions;
        
        if (mover == attacker) {
            generateMoves(attackers, false);
        } else {
            // King is always preferred:
            generateMoves(king, true);
            generateMoves(guards, false);
            generateMoves(defenders, false);        
        }
        // A side with no legal move gets a single ForcedPass, and applying a pass hands the win to
        // the other player.
        if (actions.isEmpty()) {
            actions.add(new ForcedPass(-1L));
        }
        
        return actions;
    }

    private final void generateMoves(int[] pieces, boolean isKing) {
        for (int piece : pieces) {
            generateMoves(piece, isKing);
        }
    }

    /**
     * Walks each ray outward from pieceCell, stopping at the first occupied cell; a cell rejected
     * by canEnterCell does not stop the walk, so a piece may slide over it to cells beyond.
     */
    private final void generateMoves(int pieceCell, boolean isKing) {
        
        // For each of the 4 directions
        // scan outward.
        for (int[] ray : topology.radials()[pieceCell]) {
            for (int cell : ray) {                
                // Only the king may pass the centre, unless crossCentre is set.
                if (!crossCentre && !isKing && cell == centreCell) break;

                // Blocked by any piece.
                if (board[cell] != 0) break;

                // Lateral restrictions on jumping onto hostile squares concerns
                // attackers and defenders, but NOT the king.
                if (isKing || canEnterCell(cell)) {
                    actions.add(new Translate(pieceCell, cell));
                } 
            }
        }
    }

    /**
     * Non-king pieces may not land on the centre and, unless escape is to any edge, not on cells
     * with two or fewer neighbours.
     */
    private final boolean canEnterCell(int cell) {
        return cell != centreCell
                && (escapeCondition == EscapeCondition.EDGE
                || topology.neighbours()[cell].length > 2);
    }

    @Override
    public void applyAction(ActionInstance ai) {
        
        if (ai.isPass()) {
            // mover ^ 3 maps 1 to 2 and 2 to 1, so the passing side loses.
            winner = mover ^ 3;
        } else {            
            int from = ai.fromCell(this);
            int val = board[from];
            // Unsigned shift drops the slot bits: value (4 << 6) | 3 = 259 gives type 4 and,
            // below, idx 3.
            int type = val >>> TYPE_SHIFT;
            board[from] = 0;
            hash ^= hashes[type][from];
            int to = ai.toCell(this);
            // The whole value, slot included, moves with the piece, so its array entry can be
            // updated by idx.
            board[to] = val;
            hash ^= hashes[type][to];
            int idx = val & IDX_MASK;
            // The king checks for escape before capturing; guards only update their position and
            // never trigger captures.
            switch (type) {
                case KING_ID:
                    king = to;
                    checkEscapeVictory();
                    if (kingCanCapture) {
                        checkCaptures(to);
                    }
                    break;
                case ATTACKER_ID:
                    attackers[idx] = to;
                    checkCaptures(to);
                    break;
                case DEFENDER_ID:
                    defenders[idx] = to;
                    checkCaptures(to);
                    break;
                case GUARD_ID:
                    guards[idx] = to;
                    break;
            }
        }
        
        // A draw is declared only when no one has won, a move limit is set (above 0) and histCount
        // has passed it.
        if (winner == 0 && maxMoves > 0 && histCount > maxMoves) {
            winner = -1; // draw
        }
        advancePlayer();
        // Toggled once per ply, as in nullMove.
        hash ^= phashes[0];        
    }

    /**
     * EDGE: a cell with fewer than four neighbours lies on the border; CORNER: exactly two
     * neighbours marks a corner.
     */
    private void checkEscapeVictory() {
        switch (escapeCondition) {
        case EDGE:
            if (topology.neighbours()[king].length < 4) winner = defender;
            break;
        case CORNER:
            if (topology.neighbours()[king].length == 2) winner = defender;
            break;
        case COPENHAGEN:
            throw new UnsupportedOperationException("TODO");
        }        
    }          
    
    @Override
    public String getPlayerName(int playerId) {
        if (playerId == attacker) {
            return "Attacker(red)";
        } else if (playerId == defender) {
            return "Defender(white)";
        } else {
            return super.getPlayerName(playerId);
        }
    }
    
    /**
     * Runs before advancePlayer, so mover is still the side that just moved; for each ray from the
     * landing cell, ray[0] is the possible victim and ray[1] the cell beyond it.
     */
    private void checkCaptures(int to) {
        // Looking for 2 consecutive hostile pieces
        // in each ray:
        for (int[] ray : topology.radials()[to]) {
            if (ray.length == 0) continue;
            
            int victimCell = ray[0];
            int victimCellVal = board[victimCell];
            int victimType = victimCellVal >>> TYPE_SHIFT;
            int victimIdx = victimCellVal & IDX_MASK;
            
            // A one-cell ray means the victim sits on the border with nothing beyond; it is
            // skipped unless the victim is the king or custodialCaptureWithEdge lets the edge act
            // as the far captor.
            if (ray.length == 1 && victimType != KING_ID && !custodialCaptureWithEdge) continue;
            if (board[victimCell] == 0) continue;
            
            // Empty cells were skipped above; guard victims have no case here and are left in
            // place.
            switch (victimType) {
                case KING_ID:
                    // The king is tested only after an attacker move.
                    if (mover == attacker) {
                        checkKingCapture(victimCell);
                    }
                    break;
                case ATTACKER_ID:
                    if (mover == defender 
                            && (ray.length == 1
                            || board[ray[1]] >>> TYPE_SHIFT == DEFENDER_ID
                            || (kingCanCapture && board[ray[1]] >>> TYPE_SHIFT == KING_ID)
                            || isHostileSquare(ray[1]))) {
                        // Removal keeps arrays dense: with 5 attackers and victim slot 1,
                        // attackers[1] takes attackers[4], that piece's board value is rewritten
                        // with slot 1, and the array shrinks to 4; the moved piece's hash is
                        // unchanged since its cell and type are.
                        board[victimCell] = 0;
                        hash ^= hashes[victimType][victimCell];
                        if (victimIdx != attackers.length - 1) {
                            attackers[victimIdx] = attackers[attackers.length - 1];
                            board[attackers[victimIdx]] = victimCellVal;
                        }
                        attackers = Arrays.copyOf(attackers, attackers.length - 1);
                    }
                    break;
                case DEFENDER_ID:
                    if (mover == attacker
                            && (ray.length == 1
                            || board[ray[1]] >>> TYPE_SHIFT == ATTACKER_ID
                            || isHostileSquare(ray[1]))) {
                        // Same swap-with-last removal as for attackers.
                        board[victimCell] = 0;
                        hash ^= hashes[victimType][victimCell];
                        if (victimIdx != defenders.length - 1) {
                            defenders[victimIdx] = defenders[defenders.length - 1];
                            board[defenders[victimIdx]] = victimCellVal;
                        }
                        defenders = Arrays.copyOf(defenders, defenders.length - 1);
                    }
                    break;
            }
        }
    }
 
    /**
     * TRAP and NESTOR need every neighbour to be an attacker or hostile, so a king on the border
     * needs fewer captors; CUSTODY needs either adjacency pair 0/2 or 1/3 to be.
     */
    private void checkKingCapture(int cell) {
        switch (kingCapture) {
        case TRAP:
        case NESTOR:
            boolean isCaptured = true;
            for (int test : topology.neighbours()[cell]) {
                isCaptured &= isAttackerOrHostile(test);
            }
            if (isCaptured) winner = attacker;
            break;
        case CUSTODY:
            int[] adj = topology.adjacencies()[cell];
            isCaptured = false;
            // these are negative if beyond board
            isCaptured |= isAttackerOrHostile(adj[0]) && isAttackerOrHostile(adj[2]);
            isCaptured |= isAttackerOrHostile(adj[1]) && isAttackerOrHostile(adj[3]);
            if (isCaptured) winner = attacker;
            break;
        }
    }
    
    /**
     * Negative cells, used for positions beyond the board, never count.
     */
    private boolean isAttackerOrHostile(int cell) {
        return cell >= 0 && ((board[cell] >> TYPE_SHIFT) == ATTACKER_ID || isHostileSquare(cell));
    }
    
    /**
     * The centre is hostile whenever captureAgainstCentre is set, whatever stands on it;
     * two-neighbour cells are hostile unless escape is to any edge.
     */
    private boolean isHostileSquare(int cell) {
        return 
            (cell == centreCell && captureAgainstCentre)
            || (escapeCondition != EscapeCondition.EDGE 
                && topology.neighbours()[cell].length == 2);
    }
    
    @Override
    public List<Skin> skins() {                
        List<Skin> skins = super.skins();
        skins.add(new TaflManSkin());    
        return skins;
    }
    
    @Override 
    public String stateDescription() {
        return super.stateDescription();
    }   
    

    @Override 
    public List<DrawableItem> drawables(Object resolver) {        
        // Adds one drawable per piece, keyed by its type for TaflManSkin.
        List<DrawableItem> drawables = super.drawables(resolver);
        drawables.add(new DrawableItem(king, TaflManSkin.key(KING_ID)));
        for (int cell : defenders) {
            drawables.add(new DrawableItem(cell, TaflManSkin.key(DEFENDER_ID)));            
        }
        for (int cell : guards) {
            drawables.add(new DrawableItem(cell, TaflManSkin.key(GUARD_ID)));            
        }
        for (int cell : attackers) {
            drawables.add(new DrawableItem(cell, TaflManSkin.key(ATTACKER_ID)));            
        }
        return drawables;
    }

    // Override because defender player is actually composite:
    @Override
    public int[] getOwnedPieceCounts() {
        // Indexed by player id: e.g. the king plus 12 defenders and no guards gives the defender
        // 13.
        final int[] count = new int[numPlayers + 1];
        count[defender] = 1;
        count[defender] += defenders.length;
        count[defender] += guards.length;
        count[attacker] += attackers.length;
        return count;
    }

    @Override
    public void initHashes(int pieceDim, int boardDim, int playerDim) {
        Random r = HashGenerator.classRng(getClass());
        // Five rows cover type ids 0 to 4, matching hashes[type][cell] lookups; pieceDim is
        // ignored.
        hashes = HashGenerator.hashArray2D(r, 5, boardDim);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        chashes = HashGenerator.hashArray1D(r, playerDim + 2);
    }

    
    /**
     * Defender score sums king location, reach, escape lines and liberties plus defender count;
     * attacker score is attacker count plus compensation.
     */
    @Override
    public int[] calcHeuristics() {
        
        // Scores are indexed by player id; init records the starting
        // imbalance between the two sides in attackerCompensation.
        final int[] scores = new int[3];        
        scores[defender] += kingPosWt * kingLocationWeights[king];

        int count = 0;
        int edges = 0;
        int corners = 0;
        for (int[] ray : topology.radials()[king]) {
            for (int cell : ray) {
                // Each ray stops at the first occupied cell, so count is the number of cells the
                // king can reach in one move.
                if (board[cell] != 0) break;
                count++;
                // Reachable cells with three neighbours count as edges and with two as corners.
                if (topology.neighbours()[cell].length == 3) edges++;
                if (topology.neighbours()[cell].length == 2) corners++;
            }
        }

        scores[defender] += kingMobilityWt * count;
        scores[defender] += defenderLosWt * (edges + corners);
        switch (escapeCondition) {
            case CORNER:
                // More than one reachable escape cell adds DELAYED_WIN_WT, outweighing every other
                // term.
                if (corners > 1) scores[defender] += DELAYED_WIN_WT;
                break;
            case EDGE:
                if (edges > 1) scores[defender] += DELAYED_WIN_WT;
                break;
            case COPENHAGEN:
                throw new UnsupportedOperationException("Copenhagen rules not supported yet");
        }

        int libCt = 0;
        for (int c : topology.neighbours()[king]) {
            if (board[c] == 0) libCt++;
        }
        scores[defender] += kingLibertyWt * libCt;
        // Guards add nothing to the score.
        scores[defender] += defenderPieceWt * defenders.length;
        scores[attacker] += attackerPieceWt * attackers.length;
        scores[attacker] += attackerCompensation;
        
        return scores;
    
    }    


    /**
     * Passes the turn without moving, updating hash and history like applyAction, and clears the
     * cached actions so the new mover's moves are generated fresh.
     */
    @Override
    public void nullMove() {
        advancePlayer();
        hash ^= phashes[0];
        histCount++;
        actions.clear();
    }

    @Override
    public boolean isStable() {
        return true;
    }

    @Override
    public boolean isHeuristic() {
        return true;
    }

    /**
     * In mode 2, moves landing next to an enemy piece are tried first.
     */
    @Override 
    public int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits) {
        // Mode 2 partitions the base order in place: moves next to an enemy go to the front, moves
        // judged bad to the back.
        int[] order = super.recommendedMoveOrder(searchPlayer, maxDepth, currentDepth, numVisits);
        
        if (mode == 2) {
            int top = 0;
            int bot = order.length;
            // A bad move is swapped to slot bot and pos is decremented so the swapped-in move is
            // checked next; the loop ends at bot so the tail is not revisited. Example: [a, b, c]
            // with only b good becomes [b, a, c].
            for (int pos = 0; pos < bot; pos++) {
                ActionInstance ai = actions.get(order[pos]);
                if (isPossiblyGoodMove(ai)) {
                    int temp = order[top];
                    order[top] = order[pos];
                    order[pos] = temp;
                    top++;
                }
                else if (isPossiblyBadMove(ai)) {
                    bot--;
                    int temp = order[bot];
                    order[bot] = order[pos];
                    order[pos] = temp;
                    pos--;
                }
            }            
            return order;
        } else {
            return order;
        }        
    }

    private boolean isPossiblyBadMove(ActionInstance ai) {
        // No move is currently treated as bad.
        return false;
    }

    /**
     * Checks the landing cell's neighbours on the current board, before the move is made.
     */
    private boolean isPossiblyGoodMove(ActionInstance ai) {        
        int to = ai.toCell(this);            
        for (int ncell : topology.neighbours()[to]) {
            if (isEnemyAt(ncell)) return true;
        }        
        return false;
    }

    private boolean isEnemyAt(int cell) {
        // Attacker values have type 4, and 4 << 6 = 0x100, so this bit alone tells attackers from
        // king, guards and defenders; e.g. for a defender mover a value of 256 is an enemy.
        boolean cellContainsAttacker = (board[cell] & ATTACKER_MASK) != 0;
        boolean moverIsAttacker = mover == attacker;
        return board[cell] != 0 && cellContainsAttacker != moverIsAttacker;
    }
    

    @Override
    public void prepareForSearch() {
        if (!debug) return;
    }

    @Override
    public void reify() {
        // No-op because manual deepcopying
    }
}

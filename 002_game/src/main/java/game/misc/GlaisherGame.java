/*
 * Runs a two-player stacking game on a six-direction board. Each cell holds one signed integer:
 * the sign gives the owner and the magnitude gives the stack height. Unless a start section is
 * given, play opens with a stacking phase of six-high stacks. After that, plies alternate between
 * a split, where the mover hands out a whole stack along one direction, and an add of a single
 * piece; only an add passes the turn. init fills SPLITS with the legal split shapes for each
 * height and CONNECTIONS with the board sides. checkConnections floods between opposite sides to
 * find a win, and every action carries an XOR hash delta built with cellHash's row indexing.
 */
package game.misc;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.action.standard.AbstractActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.ForcedPass;
import aiai.core.domain.Domain;
import aiai.core.graphics.AgentColour;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Region;
import aiai.core.world.topology.Topology;

import game.BaseGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import world.piece.skin.RoundCounterSkin;

public class GlaisherGame extends BaseGame
{
    /**
     * One array of cell ids for each direction index d, taken from the named region for the side
     * between direction d and the next direction. checkConnections treats entries d and d+3 as
     * opposite sides.
     */
    int[][] CONNECTIONS;

    /**
     * A split ply. cell is the origin stack, d the direction, and split the ascending step counts,
     * each of which is also the number of pieces dropped at that step. dests holds the landing
     * cell for each split entry, in the same order.
     */
    private static final class SplitMove extends AbstractActionInstance
    {
        final int cell;
        final int d;
        final int[] split;
        final int[] dests;
        
        public SplitMove(long relhash, int piece, int d, int[] split, int[] dests)
        {
            super(relhash);
            this.cell = piece;
            this.d = d;
            this.split = split;
            this.dests = dests;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends Domain> int fromCell(T resolver)
        {
            return cell;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends Domain> int toCell(T resolver)
        {
            // Walks as many steps as the last, largest split entry, so the result is the farthest
            // landing cell; for split [1,5] that is five steps out. addIfLegal never builds a
            // SplitMove whose walk leaves the board.
            int pos = cell;
            Topology t  = ((GlaisherGame)resolver).topology();
            for(int i=0; i<split[split.length-1]; i++) {
                pos = t.adjacencies()[pos][d];
            }
                       
            return pos;
        }
        
        @Override
        @SuppressWarnings("unchecked")
        public <T extends Domain> String notation(T resolver)
        {
            // Builds text made of the origin's description, then " split 1-2-3 ", then the
            // direction name.
            StringBuilder sb = new StringBuilder();
            Topology t  = ((GlaisherGame)resolver).topology();
            sb.append(t.cellToDescription(cell));
            sb.append(" split ");
            for(int i=0; i<split.length; i++) {
                if(i>0) {
                    sb.append('-');
                }
                sb.append(split[i]);
            }
            sb.append(' ');
            sb.append(t.directionName(d));
            return sb.toString();
        }
        
        @Override
        public ActionDisplayType displayType()
        {
            return ActionDisplayType.TRANSLATE;
        }
     
    }

    /**
     * SPLITS[h] lists each strictly ascending sequence of positive parts that sums to h, with at
     * least two parts and a last part no greater than MAX_STEP. Heights 0, 1 and 2 get empty
     * lists, so stacks that low offer no split.
     */
    private int[][][] SPLITS = new int[MAX_HEIGHT+1][][];
    
    /**
     * number of initial stacks still to be placed
     */
    int stack = 0;
    
    /**
     * Caps the last and largest part of a split, which is also the farthest step, and sets the
     * length of the scratch sequence in recursiveSplits.
     */
    private static final int MAX_STEP = 10;
    
    /**
     * the highest stack which can be split
     */
    private static final int MAX_HEIGHT = 55;

    public GlaisherGame() { }
    
    @Override
    public void init(Object resolver, Object json) throws FactoryException
    {
        super.init(resolver,json);
        int cellCount = topology.cellCount();
        // board is allocated here, before processMglStartSection runs and before the stacking
        // phase begins.
        board = new int[cellCount];
        
        // Precomputes the split table for every height from 0 to MAX_HEIGHT; generateActions
        // indexes it directly by stack height.
        for(int i=0; i<=MAX_HEIGHT; i++) {
            SPLITS[i] = recursiveSplits(i);
        }
        
        // good for debugging??
        System.out.println("Glaisher - SPLITS");
        System.out.println(Arrays.deepToString(SPLITS));
        
        CONNECTIONS = new int[topology.numDirections()][];
        for(int d1=0; d1<CONNECTIONS.length; d1++) {
            // d2 is the next direction round; with six directions, d1=5 gives d2=0.
            int d2 = (d1 + 1 + CONNECTIONS.length) % CONNECTIONS.length;
            String label = topology.directionName(d1) + "-" + topology.directionName(d2) + "-side";
            Region region = topology.namedRegions().get(label);
            CONNECTIONS[d1] = region.cellIds;
        }
        
        // good for debugging??
        System.out.println("Glaisher - CONNECTIONS");
        System.out.println(Arrays.deepToString(CONNECTIONS));
        
        processMglStartSection(json);
        
        // With no start key, six stacking Adds come first. Each places a stack of six and passes
        // the turn, so each player places three.
        if(!JSONUtilities.containsKey(json, "start")) {
            stack = 6;
        }
    }
    
    /**
     * Puts a six-high stack on each named cell: positive for owner 1, negative for any other
     * owner. Names that resolve to a negative id are skipped.
     */
    @Override
    public void setPiecesForOwner(int owner, String... posns)
    {
        for(String cellName : posns) {
            int cellId = topology.descriptionToCell(cellName).cellId;
            if(cellId >= 0) {
                board[cellId] = (owner == 1 ? 6 : -6);
            }
        }
    }

    /**
     * Each first part stays below half the height, so the remainder is larger than it. For height
     * 6 this yields [1,5], [1,2,3] and [2,4]; [3,3] is left out because parts must rise strictly.
     */
    private int[][] recursiveSplits(int height)
    {
        List<int[]> splits = new ArrayList<int[]>();
        int[] split = new int[MAX_STEP];
        
        for(int bite = 1; bite<((double)height)/2; bite++) {
            split[0] = bite;
            split(splits,1,split,height-bite);
        }
        return splits.toArray(new int[0][]);
    }

    /**
     * Extends the scratch sequence at position depth using the remaining height. A remainder no
     * larger than the previous part ends the branch, which also stops at zero. A remainder of
     * MAX_STEP or less closes the sequence as its last part, and the loop still tries every larger
     * next part so longer sequences are found too.
     */
    private void split(List<int[]> splits, int depth, int[] split, int height)
    {
        if(height<=split[depth-1]) {
            // filter - only generate a strictly ascending sequence
            return;
        }
        
        if(depth>=split.length) {
            // no room for further steps
            return;
        }
        
        if(height <= MAX_STEP) {
            // terminal case
            split[depth] = height;
            // The scratch array is overwritten by later iterations, so each finished sequence is
            // copied out at its true length.
            splits.add(Arrays.copyOf(split, depth+1));
        }
        for(int bite = split[depth-1]+1; bite<=height; bite++) {
            split[depth] = bite;
            split(splits,depth+1,split,height-bite);
        }
    }

    // - - - - - - - - - - - - - - - - - - - -
    // State Data
    
    /**
     * owner = sign
     * height = abs
     */
    int[] board;
    
    // - - - - - - - - - - - - - - - - - - - -
    // Abstract Method Implementations
    
    public GlaisherGame(GlaisherGame target)
    {
        // The board is copied because moves change it, while SPLITS and CONNECTIONS are shared
        // because only init writes them.
        super(target);
        board = Arrays.copyOf(target.board, target.board.length);
        SPLITS = target.SPLITS;
        CONNECTIONS = target.CONNECTIONS;
        stack = target.stack;
    }
    
    @Override
    public String getPlayerName(int playerId)
    {
        return AgentColour.forIndex(playerId+2).displayName;
    }
    
    @Override
    public String stateDescription()
    {
        if(isTerminal()) {
            return super.stateDescription();
        }
        // Even history counts are split plies and odd ones are add plies, the same parity
        // generateActions uses.
        if((histCount&1)==0) {
            return getOwnerName() + " to split a stack";
        } else {
            return getOwnerName() + " to add a piece";
        }
    }
    
    @Override
    public List<ActionInstance> generateActions()
    {
        if(actions.size() > 0) {
            // previously generated
            return actions;
        }
        
        // While stack is positive the parity is ignored and only Adds onto empty cells are
        // offered.
        boolean isSplitMove = (histCount&1)==0;
        for(int cell : topology.liveCells()) {
            if(stack>0) {
                if(board[cell] == 0) {
                    // Row 11+mover is the hash of a six-high stack for mover (6*2+mover-1), and
                    // row 1+mover below is a single piece (1*2+mover-1). Both match cellHash, and
                    // both also XOR in phashes[0].
                    long relhash = hashes[11+mover][cell] ^ phashes[0];
                    actions.add(new Add(relhash,cell));
                }
            } else {
                if(board[cell] == 0) {
                    if(!isSplitMove) {
                        long relhash = hashes[1+mover][cell] ^ phashes[0];
                        actions.add(new Add(relhash,cell));
                    }
                } else if(isSplitMove) {
                    int owner = cellOwner(cell);
                    if(owner==mover) {
                        // we can split out
                        int height = cellHeight(cell);
                        // Every own stack is tried in all six directions with every split of its
                        // height; addIfLegal keeps only the legal ones.
                        for(int d=0; d<6; d++) {
                            for(int[] split : SPLITS[height]) {
                                addIfLegal(cell,d,split);
                            }
                        }
                    }
                }
            }
        }
        // When nothing is playable, a ForcedPass is the only action, and applying it gives the win
        // to the opponent.
        if(actions.size()==0) {
            actions.add(new ForcedPass(phashes[0]));
        }
        return actions;
    }

    @SuppressWarnings("boxing")
    private void addIfLegal(final int cell, final int d, final int[] split)
    {
        // The hash delta first removes the origin stack. The walk then goes one step at a time
        // along d up to the largest part, recording a landing whenever the step count equals the
        // next part. For [1,5], the landings are 1 and 5 steps out, and cells 2 to 4 are passed
        // over whatever they hold.
        long nhash = cellHash(cell);
        int[] dests = new int[split.length];
        int pos = cell;
        for(int splitIdx=0, nsteps=1; splitIdx<split.length && nsteps<=split[split.length-1]; nsteps++) {
            pos = topology.adjacencies()[pos][d];
            // Stepping off the board at any point rejects the whole split.
            if(pos<0) return;
            // A landing is refused only when the stack there is taller than the pieces dropped and
            // not owned by the mover. Empty cells, own stacks and enemy stacks no taller are all
            // allowed.
            if(nsteps==split[splitIdx]) {
                // split here
                if(cellHeight(pos)>nsteps && cellOwner(pos)!=mover) {
                    return;
                }
                // hashes
                // first nullify existing state
                if(board[pos]!=0) {
                    // An occupied landing cell loses its old hash and gains that of a mover stack
                    // of its old height plus nsteps, using cellHash's row formula for two players.
                    nhash ^= cellHash(pos);
                }
                // now set new state
                nhash ^= hashes[(nsteps + cellHeight(pos))*2 + mover - 1][pos];
                
                // applyAction pairs dests[i] with split[i], so landings are stored in split order.
                dests[splitIdx] = pos;
                
                splitIdx++;
            }
        }

        actions.add(new SplitMove(nhash,cell,d,split,dests));
    }

    @Override
    public void applyAction(ActionInstance ai)
    {
        // Kept so that the connection check credits the player who just moved.
        final int thisPlayer = mover;
        
        if(ai.isPass()) {
            // Passing loses; ^3 turns 1 into 2 and 2 into 1.
            winner = mover^3;
        } else {
            if(ai instanceof Add) {
                int cell = ((Add)ai).cell();
                if(stack>0) {
                    // stacking phase
                    board[cell] = (mover == 1 ? 6 : -6);
                    stack--;
                } else {
                    // normal add
                    board[cell] = (mover == 1 ? 1 : -1);
                    // A single piece placed in normal play can complete a chain, so the check
                    // follows every normal add.
                    checkConnections(thisPlayer);   
                }
                // Only an Add passes the turn; after a split the same player goes on to make the
                // add ply.
                mover ^= 3;
            } else {
                // split move
                SplitMove sm = (SplitMove)ai;
                for(int i=0; i<sm.split.length; i++) {
                    int cell = sm.dests[i];
                    // Each landing gains split[i] pieces and takes the mover's sign, so enemy
                    // pieces there change owner. For example, an enemy 2 receiving 3 becomes a
                    // mover stack of 5.
                    int newheight = cellHeight(cell)+sm.split[i];
                    board[cell] = (mover==1 ? newheight : -newheight);
                }
                // The parts sum to the stack's height, so the origin is left empty.
                board[sm.cell] = 0;
                
                checkConnections(thisPlayer);
            }
        }
    }


    /**
     * For each of the three side pairs, floods out from side d through cells owned by mover until
     * a pass adds nothing. thisPlayer wins if any cell of the opposite side d+3 gets marked.
     */
    private void checkConnections(final int thisPlayer)
    {
        // check for enough moves played
        
        if(histCount<8) {
            // No connection is looked for before eight plies of history.
            return;
        }
        
        // check for connections
        
        for(int d=0; d<3; d++) {
            boolean changes = true;
            // Side cells start marked whatever they hold, but only marked cells owned by mover
            // spread the mark to their neighbours.
            boolean[] connected = new boolean[board.length];
            for(int cell : CONNECTIONS[d]) {
                connected[cell] = true;
            }
            while(changes) {
                changes = false;
                for(int cell=0; cell<board.length; cell++) {
                    if(connected[cell] && cellOwner(cell)==mover) {
                        for(int ncell : topology.neighbours()[cell]) {
                            if(!connected[ncell] && cellOwner(ncell) == mover) {
                                connected[ncell]=true;
                                changes=true;
                            }
                        }
                    }
                }
            }
            for(int cell : CONNECTIONS[d+3]) {
                if(connected[cell]) {
                    // connected
                    winner = thisPlayer;
                    return;
                }
            }
        }
    }
    
    @Override
    public GlaisherGame deepCopy()
    {
        return new GlaisherGame(this);
    }
    
    
    @Override
    public List<Skin> skins()
    {
        List<Skin> skins = super.skins();
        skins.add(new RoundCounterSkin());
        return skins;
    }
    
    @Override
    public List<DrawableItem> drawables(Object resolver)
    {
        List<DrawableItem> results = super.drawables(resolver);
        for(int cell : topology.liveCells()) {
            if(board[cell]!=0) {
                // Draws one counter per occupied live cell, keyed by its height and owner.
                results.add(new DrawableItem(cell,RoundCounterSkin.key(cellHeight(cell),cellOwner(cell))));
            }
        }
        return results;
    }

    @Override
    public int[] getOwnedPieceCounts()
    {
        // Counts occupied cells for each owner, so a stack counts once whatever its height; index
        // 0 stays zero.
        int[] count = new int[numPlayers+1];
        for(int cell : topology.liveCells()) {
            if(board[cell]!=0) {
                count[cellOwner(cell)]++;
            }
        }
        return count;
    }

    /**
     * @param cell
     * @return 0,1..numplayers
     */
    private int cellOwner(int cell)
    {
        // Negative values belong to player 2, positive values to player 1, and zero is empty.
        return (board[cell]<0 ? 2 : (board[cell]>0 ? 1 : 0));
    }
    
    private int cellHeight(int cell)
    {
        return Math.abs(board[cell]);
    }
    
    private long cellHash(int cell)
    {
        // Empty cells use row 0; otherwise the row is height*numPlayers+owner-1. With two players,
        // a single piece of player 1 is row 2 and a six-high stack of player 2 is row 13.
        int cellHeight = cellHeight(cell);
        if(cellHeight==0) {
            return hashes[0][cell];
        }
        int cellOwner = cellOwner(cell);
        return hashes[cellHeight*numPlayers+cellOwner-1][cell];
    }

    @Override
    public void initHashes()
    {
        // With two players this gives 112 rows. The highest row cellHash can reach, 55*2+2-1=111,
        // is the last of them.
        initHashes(numPlayers*(MAX_HEIGHT+1),topology.cellCount(),numPlayers+1);
    }
    
    @Override
    public void nullMove()
    {
        // previous player gets another turn
        mover = mover^3;
        // Hands the turn back without touching the board. It toggles phashes[0], bumps histCount
        // (which also flips the split/add parity) and drops the cached actions so they are
        // rebuilt.
        hash ^= phashes[0];
        histCount++;
        actions.clear();
    }

}

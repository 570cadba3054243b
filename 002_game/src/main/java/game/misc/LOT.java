/*
 * Runs a three-in-a-row game on a grid with eight directions. Pieces live in four 64-bit
 * bitboards, a bottom and a top layer for each colour, with one bit per cell at column plus row
 * times eight. A normal ply puts a bottom piece on an empty cell from the empties list. If the
 * mover then has three bottom pieces in a row, promotionCell is set and the same player must make
 * a Promotion: one of the three pieces becomes a top piece and the other two cells return to
 * empties. Three top pieces in a row win, a full board with nothing pending is a draw, and the
 * player on ply one may swap sides instead of placing.
 */
package game.misc;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.action.standard.AbstractActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.SwapSides;
import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.world.topology.Topology;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import world.piece.skin.ScaledDiscsSkin;

@SuppressWarnings("boxing")
public class LOT extends BaseGame
{
    /**
     * promotion is the cell that ends up with a top piece, and remove1 and remove2 are the two
     * cells cleared. Each line found yields one Promotion per choice of raised cell.
     */
    private static final class Promotion extends AbstractActionInstance
    {
        final int promotion;
        final int remove1;
        final int remove2;
        
        public Promotion(long relhash, int promotion, int remove1, int remove2)
        {
            super(relhash);
            this.promotion = promotion;
            this.remove1 = remove1;
            this.remove2 = remove2;
        }

        @Override
        public int fromCell(Domain resolver)
        {
            return -1;
        }

        @Override
        public int toCell(Domain resolver)
        {
            // promotions are from nowhere to cell
            return promotion;
        }

        /**
         * Null or any other action type scores Integer.MIN_VALUE. Otherwise the base score drops
         * by one for each of the three cells that differs, so a promotion matching in no cell
         * loses three.
         */
        @Override
        public int similar(ActionInstance ai)
        {
            if(ai==null) return Integer.MIN_VALUE;
            if(!(ai instanceof Promotion)) return Integer.MIN_VALUE;
            Promotion p = (Promotion)ai;
            int diff = super.similar(ai);
            if(p.promotion != this.promotion) diff -= 1;
            if(p.remove1 != this.remove1) diff -= 1;
            if(p.remove2 != this.remove2) diff -= 1;
            return diff;
        }
        
        @Override
        public String notation(Domain resolver)
        {
            // Writes the promoted cell, then each removed cell, joined by x.
            Topology t = ((LOT)resolver).topology();
            return t.cellToDescription(this.promotion) + 
                    'x' + t.cellToDescription(this.remove1) + 
                    'x' + t.cellToDescription(this.remove2);
        }
        
        @Override
        public ActionDisplayType displayType()
        {
            return ActionDisplayType.MODIFY;
        }

        @Override
        public int[] keyCells(Domain resolver)
        {
            return new int[] { promotion, remove1, remove2 };
        }
    }

    /**
     * Stores an index into empties rather than a cell id. toCell and applyAction both look the
     * cell up through the empties array.
     */
    private static final class AddFromEmpty extends Add
    {
        public AddFromEmpty(long relhash, int cell)
        {
            super(relhash, cell);
        }

        @Override
        public int toCell(Domain resolver)
        {
            LOT lot = (LOT)resolver;
            return lot.empties[cell()];
        }
    }

    /**
     * setCellAt treats any layer value other than BOTTOM as the top layer.
     */
    private static final int BOTTOM = 1;
    private static final int TOP = 2;
    
    static final int[] opp;
    
    static {
        // Maps each direction to the one four places on; opp[4] keeps its default 0.
        // generateActions reads only indices 0 to 3.
        opp = new int[8];
        opp[0]=4; opp[1]=5; opp[2]=6; opp[3]=7; opp[5]=1; opp[6]=2; opp[7]=3;
    }
    
    private static final int SIZE = 7;
    /**
     * Bits per row. With at most seven columns, bit 7 of every row stays clear, so a shift by one
     * cannot join the end of one row to the start of the next.
     */
    private static final int ROW_OFFSET = 8;
    
    /**
     * Base boards hold single pieces and top boards hold promoted ones. A promoted cell carries
     * only its top bit, because a promotion clears the cell before setting it.
     */
    protected long wboardbase = 0;
    protected long wboardtop = 0;
    protected long bboardbase = 0;
    protected long bboardtop = 0;
    
    /**
     * The cell whose placement completed a bottom line, or -1. While it is set, only Promotions
     * are generated and the turn stays with the mover.
     */
    protected int promotionCell = -1;
    
    /**
     * The first numEmpties entries are the empty cells. A placement moves its cell to the slot
     * just past that prefix.
     */
    protected int[] empties;
    protected int numEmpties;

    public LOT() { }
    
    @Override
    public void init(Object resolver, Object json) throws FactoryException
    {
        super.init(resolver,json);
        int numCells = topology.cellCount();
        // At the start every cell is empty, so the entries are the ids in order.
        empties = new int[numCells];
        for(int i=0; i<numCells; i++) {
            empties[i] = i;
        }
        numEmpties = numCells;
    }
    
    public LOT(LOT target)
    {
        super(target);
        // empties is copied because placements reorder it; the bitboards are plain longs.
        empties = Arrays.copyOf(target.empties, target.empties.length);
        numEmpties = target.numEmpties;
        wboardbase = target.wboardbase;
        wboardtop = target.wboardtop;
        bboardbase = target.bboardbase;
        bboardtop = target.bboardtop;
        promotionCell = target.promotionCell;
    }
    
    @Override
    public Map<String, Object> mglDefaults()
    {
        Map<String, Object> defaults = super.mglDefaults();
        defaults.put("size", 5);
        return defaults;
    }

    /**
     * The bit index is gridPos[0] + gridPos[1]*ROW_OFFSET; for example, gridPos (2,3) gives bit
     * 26.
     */
    private static long flagForCell(int cellId, Topology topology)
    {
        int[] coords = topology.getCell(cellId).gridPos;
        return 1L<<(coords[0]+coords[1]*ROW_OFFSET);
    }
    
    /**
     * Only sets one bit and never clears the other layer or colour, so a cell that is changing
     * must be cleared first, as the promotion does.
     */
    public void setCellAt(int cellId, int who, int layer)
    {
        long flag = flagForCell(cellId, topology);
        
        if(layer==BOTTOM) {
            if(who==1) {
                wboardbase |= flag;
            } else {
                bboardbase |= flag;
            }
        } else {
            if(who==1) {
                wboardtop |= flag;
            } else {
                bboardtop |= flag;
            }
        }
    }

    public int getHeight(int cellId)
    {
        long flag = flagForCell(cellId, topology);
        // A top bit in either colour means height 2; otherwise a base bit means 1.
        if((flag&bboardtop)>0 || (flag&wboardtop)>0) return 2;
        if((flag&bboardbase)>0 || (flag&wboardbase)>0) return 1;
        return 0;
    }

    public int getOwner(int cellId)
    {
        long flag = flagForCell(cellId, topology);
        
        if((flag&wboardbase)>0 || (flag&wboardtop)>0) {
            return 1;
        }
        if((flag&bboardbase)>0 || (flag&bboardtop)>0) {
            return 2;
        }
        return 0;
    }

    public void clearCellAt(int cellId)
    {
        // The inverted flag clears this cell's bit from all four boards.
        long mask = (~flagForCell(cellId,topology));
        wboardbase &= mask;
        bboardbase &= mask;
        wboardtop &= mask;
        bboardtop &= mask;
    }

    /**
     * Shifting by 1, ROW_OFFSET, ROW_OFFSET-1 and ROW_OFFSET+1 lines each bit up with the cells
     * one and two places back in four directions. For example, with bits 0, 1 and 2 set,
     * bits&(bits<<1)&(bits<<2) keeps bit 2, so the test is true.
     */
    private static final boolean lineTest(long bits)
    {
        // all four directions involved
        // horizontal
        long htest = bits&(bits<<1)&(bits<<2);
        if(htest > 0) return true;
        // vertical
        long vtest = bits&(bits<<ROW_OFFSET)&(bits<<(2*ROW_OFFSET));
        if(vtest > 0) return true;
        // ldiag
        long ldiag = bits&(bits<<(ROW_OFFSET-1))&(bits<<(2*(ROW_OFFSET-1)));
        if(ldiag > 0) return true;
        // rdiag
        long rdiag = bits&(bits<<(ROW_OFFSET+1))&(bits<<(2*(ROW_OFFSET+1)));
        if(rdiag > 0) return true;
        return false;
    }

    // - - - - - - - - - - - - - - - - - - - -
    // Abstract Method Implementations
    
    @Override
    public boolean isTerminal()
    {
        // a win, or a full board with no promotion pending (a draw)
        if(winner==0 && numEmpties==0 && promotionCell<0) winner = -1;
        // This also writes -1 into winner for a draw, so calling isTerminal can change the state.
        return winner != 0;
    }

    @Override
    public List<ActionInstance> generateActions()
    {
        if(actions.size()>0) {
            // previously generated
            return actions;
        }
        // Only lines through promotionCell are offered, each made of three bottom pieces owned by
        // mover; each line gives three Promotions.
        if(promotionCell>=0) {
            // next action is to promote...
            // lines starting at the new piece
            for(int direction = 0; direction<8; direction++) {
                int c1 = topology.adjacencies()[promotionCell][direction];
                // c2 is two steps out in the same direction; c1 is checked for the off-board value
                // before it is used as an index.
                int c2 = c1<0 ? -1 : topology.adjacencies()[c1][direction];
                
                if(c1>=0 && getOwner(c1)==mover && getHeight(c1)==1 &&
                   c2>=0 && getOwner(c2)==mover && getHeight(c2)==1) {
                    // Rows mover and mover+2 hold the mover's bottom and top pieces. The base hash
                    // removes all three bottom pieces, and each variant adds the top piece on its
                    // chosen cell.
                    long baseHash = hashes[mover][c1]^hashes[mover][c2]^hashes[mover][promotionCell];
                    // all possible promotions...
                    long promoHash = baseHash^hashes[mover+2][promotionCell];
                    actions.add(new Promotion(promoHash,promotionCell,c1,c2));
                    long r1hash = baseHash^hashes[mover+2][c1];
                    actions.add(new Promotion(r1hash,c1,promotionCell,c2));
                    long r2hash = baseHash^hashes[mover+2][c2];
                    actions.add(new Promotion(r2hash,c2,promotionCell,c1));
                }
            }
            // lines with the new piece in the middle
            for(int direction = 0; direction<4; direction++) {
                // The piece sits in the middle here. Directions 0 to 3 with their opposites cover
                // each such line once, since 4 to 7 would only swap c1 and c2.
                int c1 = topology.adjacencies()[promotionCell][direction];
                int c2 = topology.adjacencies()[promotionCell][opp[direction]];
                if(c1>=0 && getOwner(c1)==mover && getHeight(c1)==1 &&
                   c2>=0 && getOwner(c2)==mover && getHeight(c2)==1) {
                    long baseHash = hashes[mover][c1]^hashes[mover][c2]^hashes[mover][promotionCell];
                    // all possible promotions...
                    long promoHash = baseHash^hashes[mover+2][promotionCell];
                    actions.add(new Promotion(promoHash,promotionCell,c1,c2));
                    long r1hash = baseHash^hashes[mover+2][c1];
                    actions.add(new Promotion(r1hash,c1,promotionCell,c2));
                    long r2hash = baseHash^hashes[mover+2][c2];
                    actions.add(new Promotion(r2hash,c2,promotionCell,c1));
                }
            }
            
        } else {
            for(int i=0; i<numEmpties; i++) {
                // The action keeps the index i, while the hash comes from nextHash for the cell at
                // that index.
                long relhash = nextHash(-1,empties[i],true);
                actions.add(new AddFromEmpty(relhash,i));
            }
            // swap on second move
            if(histCount==1) {
                // On ply one the first piece sits at empties[numEmpties], just past the empty
                // prefix, and the hash moves it from the mover's row to the opponent's.
                long relhash = hashes[mover][empties[numEmpties]] ^ hashes[mover^3][empties[numEmpties]];
                actions.add(new SwapSides(relhash,empties[numEmpties]));
            }
        }
        return actions;
    }
    
    @Override
    public String stateDescription()
    {
        if(isTerminal()) {
            return super.stateDescription();
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append( mover==1 ? "White to " : "Black to ");
        if(histCount==1) {
            sb.append("move or swap");
        } else {
            if(promotionCell>=0) {
                sb.append("promote and remove");
            } else {
                sb.append("move");
            }
        }
        return sb.toString();
    }

    @Override
    public void applyAction(ActionInstance ai)
    {
        if(ai instanceof SwapSides) {
            // Exchanging the colour boards recolours every piece on the board.
            long temp = wboardbase;
            wboardbase = bboardbase;
            bboardbase = temp;
            
            temp = wboardtop;
            wboardtop = bboardtop;
            bboardtop = temp;
        } else if(ai instanceof Promotion) {
            // after the promotion play continues normally
            Promotion p = (Promotion)ai;
            // All three cells are cleared before the raised cell gets its top bit, and the two
            // removed cells rejoin the empty prefix.
            clearCellAt(p.promotion);
            clearCellAt(p.remove1);
            empties[numEmpties++] = p.remove1;
            clearCellAt(p.remove2);
            empties[numEmpties++] = p.remove2;
            
            setCellAt(p.promotion, mover, TOP);
           
            // A top line counts only from history 19 on, and only the mover's top board is tested.
            if(histCount>=19 && lineTest(mover==1 ? wboardtop : bboardtop)) {
                winner = mover;
            }
            
            promotionCell = -1;
        } else {
            int idx = ((AddFromEmpty)ai).cell();
            // Swaps the chosen entry with the last empty one and shrinks the prefix. With empties
            // [a,b,c] and numEmpties 3, choosing index 0 gives [c,b,a] and numEmpties 2, so a now
            // sits just past the prefix.
            int cell = empties[idx];
            empties[idx] = empties[--numEmpties];
            empties[numEmpties] = cell;
            
            setCellAt(cell, mover, BOTTOM);
            
            // From history 4 on, a mover bottom line anywhere on the board makes this cell the
            // promotion cell.
            if(histCount>=4 && lineTest(mover==1 ? wboardbase : bboardbase)) {
                promotionCell = cell;
            }
        }
        
        // While a promotion is pending the turn is not advanced, so the same player makes it next.
        if(promotionCell<0) {
            advancePlayer();
        }
    }

    @Override
    public LOT deepCopy()
    {
        return new LOT(this);
    }

    @Override
    public List<Skin> skins()
    {
        List<Skin> skins = super.skins();
        skins.add(new ScaledDiscsSkin());
        return skins;
    }
    
    @Override
    public List<DrawableItem> drawables(Object resolver)
    {
        List<DrawableItem> results = super.drawables(resolver);
        for(int cell : topology.liveCells()) {
            int owner = getOwner(cell);
            int level = getHeight(cell);
            if(owner>0) {
                // Bottom pieces use key level 0 and top pieces use level 1.
                results.add(new DrawableItem(cell,ScaledDiscsSkin.key(level-1, owner)));
            }
        }
        return results;
    }
    
    @Override
    public int[] getOwnedPieceCounts()
    {
        // Counts occupied cells for each owner; a top piece counts once.
        int[] count = new int[numPlayers+1];
        for(int cell : topology.liveCells()) {
            int owner = getOwner(cell);
            if(owner>0) {
                count[owner]++;
            }
        }
        return count;
    }

    @Override
    public void initHashes()
    {
        // hash codes per explicit state (ie promotion) of the cells 
        initHashes(numPlayers+3,topology.cellCount(),numPlayers+1);
    }
    
    @Override
    public void nullMove()
    {
        // promotion clears... nulling also
        promotionCell = -1;
        defaultNullMove();
    }

}

/*
 * Holds a board game state in which two players move shared god pieces and their men. Each cell of
 * board holds 0 for empty, 1 or 2 for a man, DEAD, or one god flag from Constants. A turn begins
 * with a choice phase, in which the mover may move or select any god not yet used this turn. The
 * god on lastEndCell then drives the following actions until a sacrifice move sets priestCell
 * equal to lastEndCell, which reopens the choice. A voluntary pass ends the turn, and a forced
 * pass with no god used makes the mover lose.
 */
package game.st.geniusloci;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.ForcedPass;
import aiai.core.action.standard.VoluntaryPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

@SuppressWarnings("unused")
public class GeniusLociGame extends BaseGame
{
    /**
     * Reported to the game description through mglDefaults as "size".
     */
    private static final int    SIZE          = 4;  //  Variant geometry

    private static final int    DEAD          = -1; //  Not on board

    protected int[]             board;

    /**
     * OR of the flags of the gods used this turn; 0 marks the start of a turn.
     */
    protected int               activatedGods;

    /**
     * Indexed by each god's index and updated whenever that god moves.
     */
    int[]                       godCells;         // cells occupied by activable pieces

    /**
     * -1 until a sacrifice move; when it equals lastEndCell the mover may choose another god or
     * pass.
     */
    int                         priestCell;

    /**
     * Cell where the last god move ended, or -1 at the start of a turn.
     */
    int                         lastEndCell;

    public GeniusLociGame()
    {
    }

    /**
     * Initialise the game state.
     */
    @Override
    public void init(Object resolver, Object json) throws FactoryException
    {
        super.init(resolver, json);

        int numCells = topology.cellCount();
        board = new int[numCells];

        for (int cell = 0, num = numCells; cell < num; ++cell)
        {
            if (topology.deadCells()[cell])
                board[cell] = DEAD;
        }
        priestCell = -1;
        activatedGods = 0;
        lastEndCell = -1;

        // The five god cells are shuffled with a Random seeded from seed, so the same seed gives
        // the same god placement.
        godCells = new int[]{12,17,22,32,37};
        // shuffle the god placement from the seed
        Random rand = new Random(seed);
        FastMaths.scramble(rand,godCells);
        for(Gods god:Gods.values()) board[godCells[god.index]] = god.flag;

        // Sixteen black (2) and sixteen white (1) start cells; none is one of the five god cells,
        // so no god is overwritten.
        final int[] blackCells = { 3, 5,10,
            13,15,18,23,24,26,27,28,31,36,39,
            42,44 };
        final int[] whiteCells = { 4, 6,
            9,11,16,19,20,21,25,29,30,33,35,38,43,
            45 };
        for (int cell:blackCells) board[cell] = 2;
        for (int cell:whiteCells) board[cell] = 1;
    }

    public  GeniusLociGame(GeniusLociGame target)
    {
        super(target);
        // Arrays are copied so a copy and its source never share board or godCells.
        board = Arrays.copyOf(target.board,target.board.length);
        godCells = Arrays.copyOf(target.godCells,target.godCells.length);
        activatedGods = target.activatedGods;
        priestCell = target.priestCell;
        lastEndCell = target.lastEndCell;
    }

    @Override
    public GeniusLociGame deepCopy()
    {
        return new GeniusLociGame(this);
    }

    @Override
    public Map<String, Object> mglDefaults()
    {
        Map<String, Object> defaults = super.mglDefaults();
        defaults.put("size", Integer.valueOf(SIZE));
        return defaults;
    }

    @Override
    public boolean isTerminal()
    {
        // Fills the action list before reading winner; any nonzero winner counts as terminal.
        generateActions();
        if (winner != 0)
            return true;
        return false;
    }

    @Override
    public String stateDescription()
    {
    	if (isTerminal())
    	{
            // A winner outside 1 and 2 gets the wrath message.
            if( (winner < 0) || (winner > 2) )
                return "Humanity is destroyed by the wrath of the gods.";
            else
            	if (winner == 0)
            		return "Draw";
            	else
                    return winner==1?"White won":"Black won";
    	}
    	// The three later branches match the phases generateActions chooses between.
    	if (activatedGods == 0)
    	{
    		return mover==1?"White to move/select a god":"Black to move/select a god";
    	}
    	if (lastEndCell == priestCell)
    	{
    		return mover==1?"White to move/select a god or pass":"Black to move/select a god or pass";
    	}
    	
        // Mid-turn: names the god standing on lastEndCell.
        return (mover==1?"White":"Black") + " must sacrifice to " + Gods.flagToGod(board[lastEndCell]).displayName;
    }

    public boolean isFriend(int cell)
    {
        if (cell < 0) return false;
        if (board[cell] == mover)
            return true;
        return false;
    }

    public boolean isMan(int cell)
    {
        if (cell < 0) return false;
        int test = board[cell];
        // Checked first because -1 & 3 is 3, which would otherwise count a dead cell as a man.
        if (test == DEAD)
            return false;
        // White 1 and black 2 give a nonzero result; god flags 4 to 64 give 0.
        if ((test & 3) > 0)
            return true;
        return false;
    }

    public boolean isEnemy(int cell)
    {
        if (cell < 0) return false;
        int test = board[cell];
        if (test == DEAD)
            return false;
        // mover ^ 3 maps 1 to 2 and 2 to 1.
        if (test == (mover ^ 3))
            return true;
        return false;
    }

    /**
     * Populate the actions list with available actions. Do not
     * consider terminality.
     */
    @Override
    public List<ActionInstance> generateActions()
    {
    	// Returns the list already built while it is non-empty, so repeated calls do not add
    	// duplicates.
    	if (actions.size() > 0)
    		return actions;
        
    	actions.clear();
    	
    	if (activatedGods == 0 || lastEndCell == priestCell)
    	{
            // Doubling from FLAG_SCYLLA to FLAG_PULSOR visits all five gods; each god not used
            // this turn may add its move or select actions.
            for (int flag = Constants.FLAG_SCYLLA; flag <= Constants.FLAG_PULSOR; flag <<= 1)
            {
                if ((activatedGods & flag) == 0)
                    Gods.flagToGod(flag).moveOrSelect(this,priestCell);
            }
            // A pass is offered only after at least one god has been used this turn.
            if (activatedGods != 0)
            {
                actions.add(new VoluntaryPass(nextPlayerHash()));
            }
            if (actions.size()==0)
            {
                // Reached only if no god added an action; applyAction makes the mover lose if no
                // god was used this turn.
                actions.add(new ForcedPass(nextPlayerHash()));
            }
    	}
    	else  // No choice
    	{
    		// No choice here: the god on lastEndCell adds whatever actions its activation allows.
    		Gods god = Gods.flagToGod(board[lastEndCell]);
    		god.activate(this,priestCell);
    	}
    	return actions;
    }
    
    private void applyAction(int from, int to)
    {
    	// Sacrifice phase: the piece moves, and setting priestCell and lastEndCell to the same
    	// cell reopens the choice phase.
    	if ((activatedGods != 0) && (lastEndCell != priestCell))
    	{
            // Deposit sacrifice
            board[to] = board[from];
            board[from] = 0;
            lastEndCell = to;
            priestCell = to;
    	}
    	else
    	{
            if (from < 0)  // a pass
            {
                // Only ForcedPass can arrive with activatedGods at 0, because VoluntaryPass is
                // added only after a god has been used.
                if (activatedGods == 0) // forced pass -> mover loses
                {
                    winner = (mover ^ 3);
                }
                else  // voluntary
                {
                    activatedGods = 0;
                    lastEndCell = -1;
                    priestCell = -1;
                    
                    // The only place the player changes; moves and sacrifices keep the same mover.
                    advancePlayer();
                }
            }
    		else // normal move/select
            {
                final int godFlag = board[from];
                // board[from] is a single god flag here, since this branch runs only in the choice
                // phase.
                final int godIndex = Gods.flagToIndex(godFlag);
                board[to] = board[from];
                // from equal to to is a select in place, so the piece must not be cleared.
                if (from != to) board[from] = 0;
                activatedGods |= godFlag;
                lastEndCell = to;
                godCells[godIndex] = to;
            }
    	}
    }

    @Override
    public void applyAction(ActionInstance ai)
    {
    	// Passes are sent on as from = -1, to = -1.
    	if (ai.isPass())
    		applyAction(-1,-1);
    	else
    		applyAction(((GeniusLociAction)ai).getFrom(),((GeniusLociAction)ai).getTo());
    }

    @Override
    public List<Skin> skins()
    {
        List<Skin> skins = super.skins();
        skins.add(new Man());
        skins.add(new HighPriest());
        skins.add(new Scylla());
        skins.add(new Charybdis());
        skins.add(new Tractor());
        skins.add(new Pulsor());
        skins.add(new Saltator());
        return skins;
    }

    @Override
    public List<DrawableItem> drawables(Object resolver)
    {
        List<DrawableItem> results = super.drawables(resolver);
        for(int cell = 0; cell < board.length; ++cell)
        {
            String key = null;
            // Men map to "Man#1" or "Man#2" and gods to their class name; the other values draw
            // nothing.
            switch(board[cell])
            {
                case 0:  
                	break;
                case 1: 
                	key = Man.class.getSimpleName() + "#1"; 
                	break;
                case 2: 
                	key = Man.class.getSimpleName() + "#2"; 
                	break;
                case Constants.FLAG_SCYLLA: 
                	key = Scylla.class.getSimpleName();
                	break;
                case Constants.FLAG_CHARYBDIS: 
                	key = Charybdis.class.getSimpleName();
                	break;
                case Constants.FLAG_SALTATOR: 
                	key = Saltator.class.getSimpleName();
                	break;
                case Constants.FLAG_TRACTOR: 
                	key = Tractor.class.getSimpleName();
                	break;
                case Constants.FLAG_PULSOR: 
                	key = Pulsor.class.getSimpleName();
                	break;
            }
            if (key != null)
            {
	            // The priest cell overrides any piece key with "HighPriest#" plus the mover; among
	            // the other gods, the one on lastEndCell gets "/a" and other gods used this turn
	            // get "x", as in "Scyllax".
	            if (cell == priestCell)
	            {
	            	key = HighPriest.class.getSimpleName() + ("#"+mover);
	            }
	            else
	            {
	            	if (!isMan(cell))
	            	{
	            		if (cell == lastEndCell)
	            			key = key + "/a";
		            	else
		            		if ((activatedGods & board[cell]) != 0)
		            			key = key + "x";
	            	}
	            }
            }
            if (key != null)
            	results.add(new DrawableItem(cell,key));
        }
        return results;
    }

    @Override
    public int[] getOwnedPieceCounts()
    {
    	// index 0 counts gods, then one entry per player
        int[] count = new int[numPlayers+1];
        for(int cell = 0; cell < board.length; ++cell)
        {
            switch(board[cell])
            {
                case 0:  break;
                case 1: ++count[1]; break;
                case 2: ++count[2]; break;
                case Constants.FLAG_SCYLLA: 
                case Constants.FLAG_CHARYBDIS: 
                case Constants.FLAG_SALTATOR: 
                case Constants.FLAG_TRACTOR: 
                case Constants.FLAG_PULSOR: 
                	++count[0]; 
                	break;
                // DEAD (-1) falls here and is not counted.
                default:  // assume dead
                	break;
            }
        }
        return count;
    }

    @Override
    public void nullMove()
    {
        // Clears the turn state so the next player starts a fresh choice phase.
        activatedGods = 0;
        lastEndCell = -1;
        priestCell = -1;
        
    	defaultNullMove();
    }

}

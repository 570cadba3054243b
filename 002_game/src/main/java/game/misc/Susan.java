/*
 * Plays a game in which the mover either places a stone on an empty live cell or slides one of
 * their own stones to an empty neighbouring cell. After each move, test gives the game to the
 * opponent of any stone whose neighbours are all occupied, so surrounding an enemy stone wins and
 * filling your own stone's last empty neighbour loses. slides counts slides since the last
 * placement, and six of them with no winner end the game as a draw. The board size defaults to 19.
 */
package game.misc;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.Translate;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import world.piece.skin.GoStoneSkin;

public class Susan extends BaseGame
{
    /**
     * Owner for each cell id: 0 for empty, 1 or 2 for a player's stone.
     */
    protected int[] board;
    /**
     * Slides since the last placement; each placement resets it to zero.
     */
    protected int slides;

    public Susan()
    {
    }
    
    @Override
    public void init(final Object resolver, final Object json) throws FactoryException
    {
        super.init(resolver, json);
        
        final int numCells = topology.cellCount();
        board = new int[numCells];

        // board is sized and zeroed before the start section is read, and slides starts at zero
        // for the first move.
        processMglStartSection(json);
        
        slides = 0;
    }
    
    /**
     * Resolves each cell name through the topology and overwrites that cell's owner; a repeated
     * name just rewrites the same cell.
     */
    @Override
    public void setPiecesForOwner(final int owner, final String ... posns)
    {
        for (final String cellName : posns)
        {
            final int cellId = topology.descriptionToCell(cellName).cellId;
            board[cellId] = owner;
        }
    }

    public Susan(final Susan target)
    {
        super(target);
        
        // board copy
        this.board = Arrays.copyOf(target.board, target.board.length);
        
        this.slides = target.slides;
    }

    @Override
    public Map<String, Object> mglDefaults()
    {
        final Map<String, Object> defaults = super.mglDefaults();
        defaults.put("size", 19);
        
        return defaults;
    }
    
    @Override
    public List<ActionInstance> generateActions()
    {
        if (actions.size() > 0)
            return actions;

        for (int cell : topology.liveCells())
        {
            final int val = board[cell];
            if (val == 0)
            {
                // Placements pass -1 as the source cell to nextHash.
                final long relHash = nextHash(-1, cell, true);
                final ActionInstance add = new Add(relHash, cell);
                actions.add(add);
            }
            else if (val == mover)
            {
                final int[][] adj = topology.neighbours();
                for (final int ncell : adj[cell])
                {
                    if (board[ncell] == 0)
                    {
                        final long relHash = nextHash(cell, ncell, true);
                        final ActionInstance translate = new Translate(relHash, cell, ncell);
                        actions.add(translate);
                    }
                }
            }
        }

        return actions;
    }

    @Override
    public void applyAction(final ActionInstance ai)
    {
        if (ai instanceof Add)
        {
            final int to = ((Add)ai).cell();
            slides = 0;
            
            board[to] = mover;
            
            // The placed stone is tested first, so a placement that fills its own last empty
            // neighbour makes the opponent the winner, and the later tests then return early
            // without overwriting that result.
            test(to);
            
            final int[] neighbours = topology.neighbours()[to];
            for (final int ncell : neighbours)
            {
                test(ncell);
            }
        }
        else
        {
            final Translate action = (Translate)ai;
            ++slides;
            
            board[action.getTo()] = mover;
            board[action.getFrom()] = 0;
            
            // The moved stone is not tested because the cell it left is now an empty neighbour of
            // it; the vacated cell is skipped because it is empty.
            final int[] neighbours = topology.neighbours()[action.getTo()];
            for (final int ncell : neighbours)
            {
                if (ncell != action.getFrom())
                {
                    test(ncell);
                }
            }
        }
        
        advancePlayer();
        
        // Checked after advancePlayer. For example, after six slides in a row with no surrounded
        // stone, winner becomes -1 for a draw, while a win found on the sixth slide still stands.
        if ((winner == 0) && (slides >= 6))
        {
            winner = -1;
        }
    }
    
    /**
     * Returns early when the opponent of mover is already the winner, for a negative id or for an
     * empty cell. Otherwise a stone with no empty neighbour gives the win to the other side from
     * its owner; for example, a surrounded stone of player 2 sets winner to 1. It must run before
     * advancePlayer, while mover is still the side that moved.
     */
    private void test(final int cell)
    {
        if (winner == (mover ^ 3))
            return;
        if (cell < 0)
            return;
        
        final int owner = board[cell];
        
        if (owner == 0)
            return;

        final int[] neighbours = topology.neighbours()[cell];
        for (final int ncell : neighbours)
        {                
            if (board[ncell] == 0)
                return;
        }

        winner = (owner ^ 3);
    }
    
    @Override
    public Susan deepCopy()
    {
        return new Susan(this);
    }
    
    @Override
    public List<DrawableItem> drawables(final Object resolver)
    {
        final List<DrawableItem> results = super.drawables(resolver);
        
        // add in stones for both players
        final int numCells = topology.cellCount();
        // Cells holding 1 or 2 get a stone keyed by that owner; any other value draws nothing.
        for (int cell=0; cell<numCells; ++cell)
        {
            switch (board[cell])
            {
                case 1:
                case 2:
                    // fall-through
                    results.add(new DrawableItem(cell, GoStoneSkin.key(board[cell])));                
            }
        }

        return results;
    }
    
    @Override
    public int[] getOwnedPieceCounts()
    {
        return super.countPieces(board);
    }
    
    @Override
    public List<Skin> skins()
    {
        final List<Skin> skins = super.skins();
        skins.add(new GoStoneSkin());
        return skins;
    }
    
    @Override
    public void nullMove()
    {
        defaultNullMove();
    }
}

/*
 * Plays a placement game on the configured topology in which every turn after the first has two
 * stages: the mover places a stone on an empty cell, then turns one opponent stone into their own.
 * The stage comes from the parity of histCount, and generateActions and nullMove use the same
 * test, so the turn passes only after the opening placement and after each conversion. After a
 * placement or conversion, checkWin looks for a 2x2 block around the changed cell. A ForcedPass
 * instead ends the game as a draw.
 */
package game.misc;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.ChangeOwner;
import aiai.core.action.standard.ForcedPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.BaseGame;

import java.util.List;

import world.piece.skin.DiscSkin;

public class SquareVsSquare extends BaseGame
{
    // state
    int[] board;
    
    public SquareVsSquare()
    {
    }

    @Override
    public SquareVsSquare deepCopy()
    {
        return new SquareVsSquare(this);
    }

    /**
     * board is cloned so that moves made on the copy leave the source unchanged.
     */
    public SquareVsSquare(final SquareVsSquare that)
    {
        super(that);
        this.board = that.board.clone();
    }
    
    @Override
    public void init(final Object resolver, final Object json) throws FactoryException
    {
        super.init(resolver, json);
        board = new int[topology.cellCount()];
    }
    
    @Override
    public List<ActionInstance> generateActions()
    {
        if (!actions.isEmpty())
        {
            return actions;
        }

        // histCount 0 is the opening placement, odd counts are placements and even nonzero counts
        // are conversions; for example, histCount 3 places a stone and histCount 4 converts one.
        final boolean isFlip = (histCount != 0) && ((histCount & 0x01) == 0x00);
        if (isFlip)
        {
            for (int cell = 0; cell < board.length; ++cell)
            {
                // mover ^ 3 is the opponent, so only the opponent's stones can be converted.
                if (board[cell] == (mover ^ 3))
                {
                    actions.add(new ChangeOwner(-1L, cell, mover));
                }
            }
        }
        else
        {
            for (int cell = 0; cell < board.length; ++cell)
            {
                if (board[cell] == 0)
                {
                    actions.add(new Add(-1L, cell));
                }
            }
        }
        // No empty cell in a placement stage, or no opponent stone in a conversion stage, produces
        // one ForcedPass.
        if (actions.isEmpty())
        {
            actions.add(new ForcedPass(-1L));
        }
        return actions;
    }

    @Override
    public void applyAction(final ActionInstance ai)
    {
        switch (ai.idx())
        {
            // After the opening move a placement keeps the turn, so the same player then converts
            // a stone.
            case Add.IDX:
                board[ai.toCell(this)] = mover;
                checkWin(ai.toCell(this));
                if (histCount == 0) // always advance in 0th turn
                {
                    advancePlayer();
                }
                break;
            case ForcedPass.IDX:
                // A forced pass ends the game as a draw and leaves mover unchanged.
                winner = -1;
                break;
            case ChangeOwner.IDX:
                board[ai.toCell(this)] = mover;
                checkWin(ai.toCell(this));
                advancePlayer();
                break;
        }
    }
    
    /**
     * The changed cell already belongs to mover, so each tested triple completes a 2x2 block with
     * it. Neighbours with a negative id lie off the board and count as empty.
     */
    private void checkWin(final int cell)
    {
        // check the cell, particularly the 4 opposite pairs of
        // neighbouring cells.
        // e.g.           0 1 2
        // Looks like >>  7 X 3
        //                6 5 4
        // to win under square-vs-square rules
        // it's either
        //           N-NE-E = 1-2-3 i.e. a group
        // or        E-SE-S
        // or        S-SW-W
        // or        W-NW-N
        final int[] adj = topology.adjacencies()[cell];
        final int NW = (adj[0] < 0) ? 0 : board[adj[0]];
        final int N =  (adj[1] < 0) ? 0 : board[adj[1]];
        final int NE = (adj[2] < 0) ? 0 : board[adj[2]];
        final int E =  (adj[3] < 0) ? 0 : board[adj[3]];
        final int SE = (adj[4] < 0) ? 0 : board[adj[4]];
        final int S =  (adj[5] < 0) ? 0 : board[adj[5]];
        final int SW = (adj[6] < 0) ? 0 : board[adj[6]];
        final int W =  (adj[7] < 0) ? 0 : board[adj[7]];
        if ( (N == mover) && (NE == mover) && (E == mover) ||
             (E == mover) && (SE == mover) && (S == mover) ||
             (S == mover) && (SW == mover) && (W == mover) ||
             (W == mover) && (NW == mover) && (N == mover) )
        {
            winner = mover;
        }
    }

    @Override
    public List<Skin> skins()
    {
        final List<Skin> skins = super.skins();
        skins.add(new DiscSkin());
        return skins;
    }
    
    /**
     * Any player other than 1 is named Blue.
     */
    @Override
    public String getPlayerName(final int player)
    {
        return (player == 1) ? "Red(p1)" : "Blue(p2)";
    }
    
    @Override
    public List<DrawableItem> drawables(final Object resolver)
    {
        final List<DrawableItem> results = super.drawables(resolver);

        for (int cell=0; cell < board.length; ++cell)
        {
            final int owner = board[cell];
            if (owner != 0)
            {
                results.add(new DrawableItem(cell, DiscSkin.key(owner)));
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
    public void nullMove()
    {
        // Matches applyAction by handing over on the first turn and on flip turns.
        final boolean isFlip = (histCount != 0) && ((histCount & 0x01) == 0x00);
        if (isFlip || histCount == 0)
        {
            advancePlayer();
        }
        // histCount is advanced here so that the next generateActions sees the following stage.
        ++histCount;
        actions.clear();
    }
}

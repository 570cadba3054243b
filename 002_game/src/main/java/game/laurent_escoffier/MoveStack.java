package game.laurent_escoffier;

import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

/**
 * Moves the top pieces of one stack onto another stack.
 */
public class MoveStack extends Translate
{
    final int count;

    /**
     * Constructor
     * 
     * @param fromCell Column of the stack the pieces are taken from.
     * @param toCell Column of the stack the pieces are put on.
     * @param count Number of pieces moved from the top of the source stack.
     */
    public MoveStack(final int fromCell, final int toCell,final int count) {
        super(-1L, fromCell, toCell);
        this.count = count;
    }
    
    @Override
    public int fromCell(final Domain resolver) {
        final TwentySevenGame game = (TwentySevenGame) resolver;
        final int trueCell = getFrom();
        final int maxHeight = StackUtils.height(game.board[trueCell]);
        final int virtualCell = trueCell + (game.board.length*(maxHeight-this.count));
        return virtualCell;
    }
    
    @Override
    public int toCell(final Domain resolver) 
    {
        final TwentySevenGame game = (TwentySevenGame) resolver;

        final int trueCell = getTo();
        final int currentHeight = StackUtils.height(game.board[trueCell]);
        final int virtualCell = trueCell + (game.board.length*(currentHeight-1));
        return virtualCell;
    }
    
    @Override
    public int[] keyCells(final Domain resolver) {
        final TwentySevenGame game = (TwentySevenGame) resolver;
        final int[] cells = new int[28];

        cells[0] = fromCell(resolver);
        for (int i = 0; i < TwentySevenBoard.PIECE_CT; i++)
        {
            cells[i + 1] = getTo() + (i * game.board.length);
        }
        return cells;
    }

    /**
     * @return Human-friendly representation of the action. This is not a "serialization"
     *     string, and must not be used for restoring this object to reality. 
     */
    @Override
    public String notation(final Domain resolver)
    {
        final Topology t = ((Game) resolver).topology();
        return t.cellToDescription(getFrom())+"-"+t.cellToDescription(getTo())+" x "+this.count;
    }
    
}
